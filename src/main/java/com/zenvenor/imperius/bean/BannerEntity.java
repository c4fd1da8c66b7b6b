/*
 * Wraps the banner list that MainFragment reads from the banner reply's data with Gson, under the
 * key advimglist.
 */
package com.zenvenor.imperius.bean;

import java.util.ArrayList;

public class BannerEntity {
    private ArrayList<BannerItem> advimglist;
    public void setAdvimglist(ArrayList<BannerItem> advimglist) {
        this.advimglist = advimglist;
    }
    public ArrayList<BannerItem> getAdvimglist() {
        return advimglist;
    }
}
