/*
 * Holds a list of Goods.GoodsItem in a Serializable wrapper; serializing it works only if the
 * list's items are serializable too.
 */
package com.zenvenor.imperius.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class IntentGoods implements Serializable {
    public void setList(ArrayList<Goods.GoodsItem> list) {
        this.list = list;
    }

    private ArrayList<Goods.GoodsItem> list;

    public ArrayList<Goods.GoodsItem> getList() {
        return list;
    }
}
