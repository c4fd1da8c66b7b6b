/*
 * Wraps the list of express companies in its expressList field.
 */
package com.zenvenor.imperius.bean;

import java.util.ArrayList;

public class ExpressListBean {
    private ArrayList<Express> expressList;

    public ArrayList<Express> getExpressList() {
        return expressList;
    }
}
