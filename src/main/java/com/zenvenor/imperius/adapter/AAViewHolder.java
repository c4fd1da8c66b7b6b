/*
 * Inflates a row layout once and stores itself as the row view's tag, so AAComAdapter gets the
 * same holder back when the list hands that row over for reuse.
 */
package com.zenvenor.imperius.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * AAComAdapter 的行：布局只加载一次，自身保存为行视图的 tag。
 */
public class AAViewHolder {

    private View convertView;

    private AAViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Passing parent with attachToRoot false applies the layout's own params, while the list
        // itself adds the view.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static AAViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new AAViewHolder(context, parent, layoutId);
        }
        // Assumes the recycled view was built by this class; a view with any other tag fails this
        // cast.
        return (AAViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public TextView getTextView(int viewId) {
        // Searches the row on every call; found views are not cached.
        return (TextView) convertView.findViewById(viewId);
    }
}
