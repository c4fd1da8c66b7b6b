/*
 * Pairs the current user's own entry, mySelf, with a list of other MyAgencyItem entries in
 * resultList.
 */
package com.zenvenor.imperius.bean;

import java.util.ArrayList;

public class MyAgencyBean {
    private MyAgencyItem mySelf;
    private ArrayList<MyAgencyItem> resultList;

    public MyAgencyItem getMySelf() {
        return mySelf;
    }

    public ArrayList<MyAgencyItem> getResultList() {
        return resultList;
    }
}
