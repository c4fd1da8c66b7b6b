/*
 * Binds goods items to stock-list rows that show each item's name and its stock count after a 库存：
 * prefix, reusing row views through a holder kept in each view's tag.
 */
package com.zenvenor.imperius.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.Goods;

import java.util.ArrayList;

/**
 * 库存列表页的适配器
 */
public class KuCunListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Public and read directly by getCount and getView, so it must be non-null; edits to it appear
     * after notifyDataSetChanged.
     */
    public ArrayList<Goods.GoodsItem> list;
    /**
     * Reassigned at the start of every getView, so it refers to the holder of the row being bound.
     */
    private ListItemView listItemView;

    public KuCunListAdapter(Context context, ArrayList<Goods.GoodsItem> list) {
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = LayoutInflater.from(context).inflate(R.layout.select_goods_item,
                    null);
            listItemView.checkBox = (TextView) convertView
                    .findViewById(R.id.checkbox);
            listItemView.num = (TextView) convertView
                    .findViewById(R.id.num);

            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        Goods.GoodsItem pro = list.get(position);
        listItemView.checkBox.setText(pro.getName());
        // The bound item is kept in the name view's tag, so code holding that view can get the
        // item back with getTag.
        listItemView.checkBox.setTag(pro);
        listItemView.num.setText("库存：" + pro.getStock());

        return convertView;
    }

    // ListItem View类
    public class ListItemView {
        private TextView checkBox;
        private TextView num;
    }
}
