/*
 * Supplies grid cells for goods items, each showing the item's name and an image loaded
 * asynchronously from its src URL. Cell views are inflated once and reused through a holder kept
 * in their tag.
 */
package com.zenvenor.imperius.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.Goods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 主页菜单
 */
public class MainGridViewAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<Goods.GoodsItem> list;
    /**
     * Reassigned at the start of every getView, so it only refers to the cell being bound.
     */
    private ListItemView listItemView;

    public MainGridViewAdapter(Context context, ArrayList<Goods.GoodsItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Goods.GoodsItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All cells share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = LayoutInflater.from(context).inflate(R.layout.main_grid_item,
                    null);
            listItemView.name = (TextView) convertView
                    .findViewById(R.id.name);
            listItemView.pic = (ImageView) convertView
                    .findViewById(R.id.pic);

            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        Goods.GoodsItem pro = list.get(
                position);
        listItemView.name.setText(pro.getName());
        // Universal Image Loader fetches and caches the picture off the main thread. Its singleton
        // must have been configured with init before this call, or displayImage throws.
        ImageLoader.getInstance().displayImage(pro.getSrc(), listItemView.pic);

        return convertView;
    }

    // ListItem View类
    public class ListItemView {
        private TextView name;
        private ImageView pic;
    }
}
