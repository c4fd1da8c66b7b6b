package com.zenvenor.imperius.bean;

/**
 * A banner: its picture and the id of the news article it opens.
 */
public class BannerItem {
    private int id;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
