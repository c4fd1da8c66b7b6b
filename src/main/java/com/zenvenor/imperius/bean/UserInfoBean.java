/*
 * Holds user profile fields as Strings, a count included, so numbers arrive as text; nick has no
 * accessors here.
 */
package com.zenvenor.imperius.bean;

public class UserInfoBean  {
    private String manCount;
    private String headImage;
    private String sGrade;
    private String grade;
    private String nick;

    public String getManCount() {
        return manCount;
    }

    public void setManCount(String manCount) {
        this.manCount = manCount;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    /**
     * The accessor keeps the lowercase s after get and set, following the field name sGrade as it
     * stands.
     */
    public String getsGrade() {
        return sGrade;
    }

    public void setsGrade(String sGrade) {
        this.sGrade = sGrade;
    }
    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
