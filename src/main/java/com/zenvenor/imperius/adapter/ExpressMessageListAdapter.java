/*
 * Lists shipment tracking entries in express_item rows, each with the entry text, its time and a
 * position icon. The first entry is drawn with darker text and the pos_1 icon, and every other
 * entry with grey text and pos_2. Both branches set all three styled properties, so a recycled row
 * never keeps the look of the position it was last used for. Rows reuse their views through a
 * ListItemView holder stored in the view's tag.
 */
package com.zenvenor.imperius.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.ExpressMessageBean;
import com.zenvenor.imperius.bean.Goods;

import java.util.ArrayList;

public class ExpressMessageListAdapter extends BaseAdapter {

    public ArrayList<ExpressMessageBean.ExpressMessageItem> list;
    public ArrayList<Goods.GoodsItem> ids = new ArrayList<>();
    /**
     * Reassigned on each getView call, so it only refers to the holder of the row being bound.
     */
    private ListItemView listItemView;
    private Context context;

    public ExpressMessageListAdapter(Context context, ArrayList<ExpressMessageBean.ExpressMessageItem> list) {
        this.context = context;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    @Override
    public ExpressMessageBean.ExpressMessageItem getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            listItemView = new ExpressMessageListAdapter.ListItemView();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.express_item, null);

            listItemView.address = (TextView)convertView.findViewById(R.id.address);
            listItemView.time = (TextView)convertView.findViewById(R.id.time);
            listItemView.icon = (ImageView) convertView.findViewById(R.id.icon);

            convertView.setTag(listItemView);

        } else {
            listItemView = (ExpressMessageListAdapter.ListItemView) convertView.getTag();
        }
        final ExpressMessageBean.ExpressMessageItem item = list.get(position);
        listItemView.address.setText(item.getContext());
        // Concatenating with "" turns whatever getTime returns into a String, so the text overload
        // of setText is always chosen.
        listItemView.time.setText("" + item.getTime());
        // Only the first entry in list is highlighted. Because of the else branch, a row recycled
        // from position 0 is reset to grey.
        if(position == 0){
            listItemView.address.setTextColor(Color.parseColor("#31302f"));
            listItemView.time.setTextColor(Color.parseColor("#31302f"));
            listItemView.icon.setImageResource(R.mipmap.pos_1);
        }else {
            listItemView.address.setTextColor(Color.parseColor("#979796"));
            listItemView.time.setTextColor(Color.parseColor("#979796"));
            listItemView.icon.setImageResource(R.mipmap.pos_2);
        }
        return convertView;
    }

    public class ListItemView { // 自定义控件集合
        private TextView address;
        private TextView time;
        private ImageView icon;
    }
}
