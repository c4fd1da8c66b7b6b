/*
 * Serializable profile of one agency member, so it can be put into an Intent or Bundle. id and
 * sGrade are ints, and all other fields, including totalCount and totalMan, are strings. Setters
 * exist only for nick, aliasName, phone, job, province and city; the rest are read-only.
 */
package com.zenvenor.imperius.bean;

import java.io.Serializable;

public class MyAgencyItem implements Serializable {
    private int id;
    private String nick;
    private String headImage;
    private String grade;
    /**
     * A separate int field alongside the text field grade; its getter is spelled getsGrade.
     */
    private int sGrade;
    private String aliasName;
    private String phone;
    private String job;
    private String province;
    private String city;
    /**
     * Kept as text, so any arithmetic on it needs parsing first.
     */
    private String totalCount;
    private String totalMan;

    public int getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getGrade() {
        return grade;
    }

    public int getsGrade() {
        return sGrade;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public String getTotalMan() {
        return totalMan;
    }
}
