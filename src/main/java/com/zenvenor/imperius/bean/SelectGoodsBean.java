/*
 * Pairs a list of Goods.GoodsItem entries with a total stock figure kept as a String; both are
 * only read here, through getters.
 */
package com.zenvenor.imperius.bean;

import java.util.ArrayList;

public class SelectGoodsBean {
    private ArrayList<Goods.GoodsItem> goodsList;
    private String totalStock;

    public ArrayList<Goods.GoodsItem> getGoodsList() {
        return goodsList;
    }

    public String getTotalStock() {
        return totalStock;
    }
}
