/*
 * Adapts MyOrderItem records to earnings_list_item rows that show whether each record is an
 * outgoing or an incoming delivery, a signed amount, the time and the package count. The direction
 * comes from comparing the record's user id with the user returned by SqlUtil.getUser(). getView
 * reuses row views through a ListItemView holder stored in each row's tag. The public list is read
 * directly, so callers update it and then notify the adapter.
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
import com.zenvenor.imperius.utils.SqlUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EarningsListAdapter extends BaseAdapter {

    public ArrayList<MyOrderBean.MyOrderItem> list;
    /**
     * Reassigned on each getView call; it holds only the holder of the row being bound.
     */
    private ListItemView listItemView;
    private Context context;

    public EarningsListAdapter(Context context, ArrayList<MyOrderBean.MyOrderItem> list) {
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
            listItemView = new EarningsListAdapter.ListItemView();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.earnings_list_item, null);

            listItemView.mType = (TextView)convertView.findViewById(R.id.type);
            listItemView.mCount = (TextView)convertView.findViewById(R.id.count);
            listItemView.mMoney = (TextView)convertView.findViewById(R.id.money);
            listItemView.mTime = (TextView)convertView.findViewById(R.id.time);

            convertView.setTag(listItemView);

        } else {
            listItemView = (EarningsListAdapter.ListItemView) convertView.getTag();
        }
        final MyOrderBean.MyOrderItem item = list.get(position);

        // SqlUtil.getUser() must return a user here, or this line throws. A matching id means this
        // user sent the delivery and is credited: money 12.5 shows "+12.5元", while any other
        // record shows "-12.5元".
        if(item.getUserId() == SqlUtil.getUser().getId()){
            listItemView.mType.setText("发货记录");
            listItemView.mMoney.setText("+"+item.getMoney()+"元");
        }else {
            listItemView.mType.setText("收货记录");
            listItemView.mMoney.setText("-"+item.getMoney()+"元");
        }

        // A new formatter is made for each row; the pattern shows month, day, hour and minute,
        // with no year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

        listItemView.mTime.setText(dateFormat.format(item.getCreateTime()));

        listItemView.mCount.setText(item.getCount()+"包");
        return convertView;
    }

    public class ListItemView { // 自定义控件集合
        private TextView mType;
        private TextView mMoney;
        private TextView mCount;
        private TextView mTime;
    }
}
