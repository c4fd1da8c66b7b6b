/*
 * Holds one entry's id, name, grade, creation time, tel, content and images, exposed only through
 * getters. Every field is a primitive or a String, so Serializable works for the whole object with
 * no extra code.
 */
package com.zenvenor.imperius.bean;

import java.io.Serializable;

/**
 * A grade application awaiting or after approval.
 */
public class ShenpiListItem implements Serializable {
    private int id;
    private String name;
    private String grade;
    private long createDate;
    private String tel;
    private String content;
    /**
     * A single String; this class does not split it into separate pictures.
     */
    private String images;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGrade() {
        return grade;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getTel() {
        return tel;
    }

    public String getContent() {
        return content;
    }

    public String getImages() {
        return images;
    }
}
