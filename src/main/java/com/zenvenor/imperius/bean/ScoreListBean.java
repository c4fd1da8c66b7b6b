/*
 * Wraps the results list of ScoreListItem entries behind a read-only getter.
 */
package com.zenvenor.imperius.bean;

import java.util.ArrayList;

public class ScoreListBean {
    private ArrayList<ScoreListItem> results;

    public ArrayList<ScoreListItem> getResults() {
        return results;
    }
}
