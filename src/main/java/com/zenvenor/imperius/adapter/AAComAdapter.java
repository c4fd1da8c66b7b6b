/*
 * Generic list adapter in which every row comes from one layout through AAViewHolder, which reuses
 * recycled rows. Subclasses fill a row in convert with the item at that position. Items are read
 * directly from the public mDatas list.
 */
package com.zenvenor.imperius.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：行布局由 layoutId 给出，子类在 convert 里填充一行。
 */
public abstract class AAComAdapter<T> extends BaseAdapter {

    private Context context;
    private int layoutId;
    /**
     * Callers may replace the list, then call notifyDataSetChanged.
     */
    public List<T> mDatas;

    public AAComAdapter(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is null for a new row; otherwise it is a recycled row whose tag already
        // holds its holder.
        AAViewHolder holder = AAViewHolder.get(context, convertView, parent, layoutId);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * Runs for every row shown, recycled rows included, so it must set every view in the row.
     */
    public abstract void convert(AAViewHolder holder, T t);
}
