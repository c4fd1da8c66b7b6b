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
 * 一个订单的多个快递单：公司名和单号
 */
public class ExpressListAdapter2 extends BaseAdapter {

    private Context context;
    private ArrayList<Express> list;

    public ExpressListAdapter2(Context context, ArrayList<Express> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_express, null);
        }
        Express item = list.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.num)).setText(item.getExpressNum());
        return convertView;
    }
}
