/*
 * Holds an order's product lines in orderGoodsList, each one a Goods.GoodsItem.
 */
package com.zenvenor.imperius.bean;

import java.util.ArrayList;

public class OrderInfoBean {
    private ArrayList<Goods.GoodsItem> orderGoodsList;

    public ArrayList<Goods.GoodsItem> getOrderGoodsList() {
        return orderGoodsList;
    }
}
