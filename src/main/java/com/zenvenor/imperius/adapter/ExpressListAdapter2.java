/*
 * Rows show both the company name and the parcel number. The base getView sets the name, and this
 * class then fills the num view.
 */
package com.zenvenor.imperius.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.Express;

import java.util.ArrayList;

/**
 * 一个订单的多个快递单：公司名和单号
 */
public class ExpressListAdapter2 extends ExpressListAdapter {

    public ExpressListAdapter2(Context context, ArrayList<Express> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // item_express, which the base class inflates, must contain a view with id num for this
        // cast to succeed.
        convertView = super.getView(position, convertView, parent);
        ((TextView) convertView.findViewById(R.id.num)).setText(getItem(position).getExpressNum());
        return convertView;
    }
}
