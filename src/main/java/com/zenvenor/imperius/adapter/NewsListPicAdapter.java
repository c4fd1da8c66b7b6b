/*
 * Grid of news images with one cell per string in the array. Each string is treated as an image
 * URI and loaded into its cell by Universal Image Loader. The root of item_news_pic must be an
 * ImageView.
 */
package com.zenvenor.imperius.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvenor.imperius.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图文资讯的图片格子，每个地址一格
 */
public class NewsListPicAdapter extends BaseAdapter {

    private Context context;
    /**
     * The array length sets the cell count; the array is held by reference, not copied.
     */
    private String[] list;

    public NewsListPicAdapter(Context context, String[] list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public String getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The grid is passed as parent but the view is not attached to it, so the grid's
            // layout params apply to the cell.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_pic, parent, false);
        }
        // A recycled cell gets the new position's URI, and the image is loaded asynchronously.
        ImageLoader.getInstance().displayImage(list[position], (ImageView) convertView);
        return convertView;
    }
}
