package com.zenvenor.imperius.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Goods {
    private int pageTotal;
    private ArrayList<GoodsItem> resultList;

    public int getPageTotal() {
        return pageTotal;
    }

    public ArrayList<GoodsItem> getResultList() {
        return resultList;
    }

    /**
     * A product. In stock lists goodsId names the product and stock the amount held; count is the
     * amount picked on the client (or an order line's amount); imageUrl (comma-separated) and
     * content (HTML) come with the product detail.
     */
    public static class GoodsItem implements Serializable {
        private int id;
        private int goodsId;
        private String name;
        private String src;
        private double price;
        private int stock;
        private int count;
        private String imageUrl;
        private String content;

        public int getId() {
            return id;
        }

        public int getGoodsId() {
            return goodsId;
        }

        public String getName() {
            return name;
        }

        public String getSrc() {
            return src;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getStock() {
            return stock;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getContent() {
            return content;
        }
    }
}
