/*
 * Wraps a single product detail, a Goods.GoodsItem, in its goods field.
 */
package com.zenvenor.imperius.bean;

public class GoodsInfo {
    private Goods.GoodsItem goods;

    public Goods.GoodsItem getGoods() {
        return goods;
    }
}
