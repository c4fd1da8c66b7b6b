/*
 * Lists express companies by name. Rows come from item_express, and only its TextView with id name
 * is set. ExpressListAdapter2 builds on this method to add the parcel number.
 */
package com.zenvenor.imperius.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.Express;

import java.util.ArrayList;

/**
 * 选择快递公司的列表
 */
public class ExpressListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so later changes to the caller's list appear after notifyDataSetChanged.
     */
    private ArrayList<Express> list;

    public ExpressListAdapter(Context context, ArrayList<Express> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Express getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent drops the root layout params of item_express.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_express, null);
        }
        // Looked up on every call because no holder is kept; subclasses depend on this method
        // returning the row once name is set.
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(list.get(position).getName());
        return convertView;
    }
}
