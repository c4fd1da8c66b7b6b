/*
 * Pairs a ScoreListBean page with a total score kept as a String, so callers must parse it if they
 * need a number.
 */
package com.zenvenor.imperius.bean;

public class ScorePageBean {
    private ScoreListBean page;

    public ScoreListBean getPage() {
        return page;
    }

    public void setPage(ScoreListBean page) {
        this.page = page;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    private String totalScore;
}
