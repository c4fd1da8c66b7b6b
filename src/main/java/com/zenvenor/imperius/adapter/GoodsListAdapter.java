/*
 * Shows goods as select_goods_item rows, each with the name, the stock and the quantity chosen so
 * far. Every row's checkbox view carries its GoodsItem as a tag, so a click handler can read the
 * item straight from the view. Rows reuse their views through a ListItemView holder stored in the
 * row's tag. The public list is read directly, so updates to it show only after the adapter is
 * notified.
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

public class GoodsListAdapter extends BaseAdapter {

    public ArrayList<Goods.GoodsItem> list;
    private ListItemView listItemView;
    private Context context;

    public GoodsListAdapter(Context context, ArrayList<Goods.GoodsItem> list) {
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    @Override
    public Goods.GoodsItem getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.select_goods_item, null);

            listItemView.checkBox = (TextView)convertView.findViewById(R.id.checkbox);
            listItemView.num = (TextView)convertView.findViewById(R.id.num);

            convertView.setTag(listItemView);

        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        Goods.GoodsItem item = list.get(position);
        // For a name "A" with stock 10, the label reads "A（库存：10）".
        listItemView.checkBox.setText(item.getName()+"（库存："+item.getStock()+"）");
        // The tag is reset on every bind, so a recycled row points at its current item and not at
        // the one it last showed.
        listItemView.checkBox.setTag(item);
        // A count of 3 shows "3". A count of 0 or less shows an empty field, and the empty text
        // must be set so a recycled row does not keep its old number.
        if(item.getCount() > 0){
            listItemView.num.setText(""+item.getCount());
        }else{
            listItemView.num.setText("");
        }
        return convertView;
    }

    public class ListItemView { // 自定义控件集合
        private TextView checkBox;
        private TextView num;
    }
}
