/*
 * Binds order items to rows that show the express number, the amount and a status label. Each row
 * exposes a confirm button or a delete button depending on the status. Both buttons carry the
 * order id in their tag and share the one click listener given to the constructor. Row views are
 * reused through a holder kept in the view tag.
 */
package com.zenvenor.imperius.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.MyOrderBean;

import java.util.ArrayList;

/**
 * 我的订单页的适配器
 */
public class MyOrderListAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<MyOrderBean.MyOrderItem> list;
    private ListViewItem listViewItem;
    /**
     * Shared by every confirm and delete button in all rows. It receives the clicked button, from
     * which the order id can be read with getTag.
     */
    private View.OnClickListener onClickListener;

    public MyOrderListAdapter(Context context, ArrayList<MyOrderBean.MyOrderItem> list, View.OnClickListener onClickListener) {
        this.context = context;
        this.list = list;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MyOrderBean.MyOrderItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            listViewItem = new ListViewItem();
            convertView = LayoutInflater.from(context).inflate(R.layout.my_order_listitem, null);

            listViewItem.orderNum = (TextView) convertView.findViewById(R.id.order_num);
            listViewItem.orderMoney = (TextView) convertView.findViewById(R.id.order_money);
            listViewItem.status = (TextView) convertView.findViewById(R.id.status);
            listViewItem.status2 = (TextView)convertView.findViewById(R.id.status2);
            listViewItem.confirm = (Button) convertView.findViewById(R.id.confirm);
            listViewItem.delect = (Button)convertView.findViewById(R.id.delect_order);

            convertView.setTag(listViewItem);
        } else {
            listViewItem = (ListViewItem) convertView.getTag();
        }

        MyOrderBean.MyOrderItem item = list.get(position);

        listViewItem.orderNum.setText("快递单号：" + item.getExpressNo());
        listViewItem.orderMoney.setText(item.getMoney() + "元");

        // 处理订单状态
        switch (item.getStatus()) {
            case 0:
                listViewItem.status.setText("已删除");
                listViewItem.status2.setText("已删除");
                listViewItem.delect.setVisibility(View.GONE);
                listViewItem.confirm.setVisibility(View.GONE);
                break;

            case 1:
                listViewItem.status.setText("已发货");
                listViewItem.status2.setText("已发货");
                listViewItem.delect.setVisibility(View.GONE);
                listViewItem.confirm.setVisibility(View.VISIBLE);
                break;

            case 2:
                listViewItem.status.setText("已收货");
                listViewItem.status2.setText("已收货");
                listViewItem.delect.setVisibility(View.VISIBLE);
                listViewItem.confirm.setVisibility(View.GONE);
                break;

            // Any other status changes no label or button, so the row keeps what its layout or its
            // previous bind left.
            default:
                break;
        }

        // Tags and listeners are set on every bind, even for hidden buttons, so a recycled row's
        // buttons always point at the current order's id.
        listViewItem.confirm.setTag(item.getId());
        listViewItem.delect.setTag(item.getId());
        listViewItem.confirm.setOnClickListener(onClickListener);
        listViewItem.delect.setOnClickListener(onClickListener);
        return convertView;
    }

    // ListItem View类
    private class ListViewItem {
        private TextView orderNum;
        private TextView orderMoney;
        private TextView status;
        private TextView status2;
        private Button confirm;
        private Button delect;
    }
}
