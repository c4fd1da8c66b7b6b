/*
 * Database row for the logged-in user, mapped by xUtils annotations to table app_user with one
 * column per field. id is the primary key with autoGen false, so the value set on the object is
 * used as the key rather than one generated by the database. Setters exist only for phone, nick,
 * groupName and topGroupName; the other fields are filled by the mapping.
 */
package com.zenvenor.imperius.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The logged-in user, kept in the database. The id is the server's.
 */
@Table(name = "app_user")
public class AppUser {
    @Column(name = "id", isId = true, autoGen = false)
    private int id;
    @Column(name = "phone")
    private String phone;
    @Column(name = "nick")
    private String nick;
    @Column(name = "headImage")
    private String headImage;
    @Column(name = "pcode")
    private String pcode;
    @Column(name = "recode")
    private String recode;
    /**
     * sGrade is an int column and grade a separate text column; its getter is spelled getsGrade.
     */
    @Column(name = "sGrade")
    private int sGrade;
    @Column(name = "grade")
    private String grade;
    @Column(name = "groupName")
    private String groupName;
    @Column(name = "topGroupName")
    private String topGroupName;
    @Column(name = "manCount")
    private String manCount;

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getPcode() {
        return pcode;
    }

    public String getRecode() {
        return recode;
    }

    public int getsGrade() {
        return sGrade;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getTopGroupName() {
        return topGroupName;
    }

    public void setTopGroupName(String topGroupName) {
        this.topGroupName = topGroupName;
    }

    public String getManCount() {
        return manCount;
    }
}
