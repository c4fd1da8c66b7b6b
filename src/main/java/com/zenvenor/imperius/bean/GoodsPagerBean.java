/*
 * Models one row of the goods list: a banner row carrying a BannerItem list, or a goods row
 * carrying one Goods.GoodsItem, with isBanner telling which. MainFragment sets only the field that
 * matches the flag, so the other stays null.
 */
package com.zenvenor.imperius.bean;

import java.util.List;

public class GoodsPagerBean {
    private boolean isBanner;

    public boolean isBanner() {
        return isBanner;
    }

    public void setBanner(boolean banner) {
        isBanner = banner;
    }

    private List<BannerItem> bannerItemList;

    public List<BannerItem> getBannerItemList() {
        return bannerItemList;
    }

    public void setBannerItemList(List<BannerItem> bannerItemList) {
        this.bannerItemList = bannerItemList;
    }

    private Goods.GoodsItem goodsItem;

    public Goods.GoodsItem getGoodsItem() {
        return goodsItem;
    }

    public void setGoodsItem(Goods.GoodsItem goodsItem) {
        this.goodsItem = goodsItem;
    }
}
