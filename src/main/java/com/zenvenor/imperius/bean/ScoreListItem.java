/*
 * One score entry with a remark, a long creation time and the score held as a String rather than a
 * number.
 */
package com.zenvenor.imperius.bean;

public class ScoreListItem {
    private String remark;
    private long create_date;
    private String score;

    public String getRemark() {
        return remark;
    }

    public long getCreate_date() {
        return create_date;
    }

    public String getScore() {
        return score;
    }
}
