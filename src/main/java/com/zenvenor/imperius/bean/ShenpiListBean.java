/*
 * Wraps the results list of ShenpiListItem entries behind a read-only getter.
 */
package com.zenvenor.imperius.bean;

import java.util.ArrayList;

public class ShenpiListBean {
    private ArrayList<ShenpiListItem> results;

    public ArrayList<ShenpiListItem> getResults() {
        return results;
    }
}
