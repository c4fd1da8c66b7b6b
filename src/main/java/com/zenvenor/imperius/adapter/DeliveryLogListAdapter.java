/*
 * Adapts a list of MyOrderItem records to earnings_list_item rows that show the receiver, the
 * delivery kind, the time, the amount and the package count. getView uses the view-holder pattern:
 * the first inflation stores a ListItemView in the row's tag, and recycled rows reuse it. getCount
 * and getView read the public list directly, so callers change rows by changing that list, and the
 * changes show only after the adapter is notified.
 */
package com.zenvenor.imperius.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.MyOrderBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DeliveryLogListAdapter extends BaseAdapter {

    public ArrayList<MyOrderBean.MyOrderItem> list;
    /**
     * Reassigned on every getView call, so it only ever refers to the holder of the row being
     * bound.
     */
    private ListItemView listItemView;
    private Context context;

    public DeliveryLogListAdapter(Context context, ArrayList<MyOrderBean.MyOrderItem> list) {
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    @Override
    public MyOrderBean.MyOrderItem getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            listItemView = new DeliveryLogListAdapter.ListItemView();
            // Inflating with a null root drops the layout parameters set on the item layout's root
            // element.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.earnings_list_item, null);

            listItemView.mType = (TextView)convertView.findViewById(R.id.type);
            listItemView.mCount = (TextView)convertView.findViewById(R.id.count);
            listItemView.mMoney = (TextView)convertView.findViewById(R.id.money);
            listItemView.mTime = (TextView)convertView.findViewById(R.id.time);
            listItemView.name = (TextView)convertView.findViewById(R.id.name);

            convertView.setTag(listItemView);

        } else {
            listItemView = (DeliveryLogListAdapter.ListItemView) convertView.getTag();
        }
        final MyOrderBean.MyOrderItem item = list.get(position);
        listItemView.name.setText("收货人："+item.getReceiveName());
        // Type 1 gets the ordinary-delivery label; every other value, including 0, gets the batch
        // label.
        if(item.getType() == 1){
            listItemView.mType.setText("普通发货");
        }else {
            listItemView.mType.setText("批量发货");
        }
        // The pattern has no year, so rows show only month, day, hour and minute.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

        listItemView.mTime.setText(dateFormat.format(item.getCreateTime()));
        // Plain concatenation adds the units: money 12.5 and count 3 show as "12.5元" and "3包".
        listItemView.mMoney.setText(item.getMoney()+"元");
        listItemView.mCount.setText(item.getCount()+"包");
        return convertView;
    }

    public class ListItemView { // 自定义控件集合
        private TextView mType;
        private TextView mMoney;
        private TextView mCount;
        private TextView mTime;
        private TextView name;
    }
}
