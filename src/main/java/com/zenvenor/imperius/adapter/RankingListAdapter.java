/*
 * Shows a ranking list in which each row has a cover image, a name and a count with the 包 suffix.
 * The rank comes from the row position, not from the data. The first three rows show medal images,
 * and later rows show their 1-based number. Row views are reused through a holder kept in the view
 * tag.
 */
package com.zenvenor.imperius.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.RankListBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 排行榜页的适配器
 */
public class RankingListAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<RankListBean.RankItem> list;
    /**
     * Reassigned at the start of each getView to the holder of the row being bound.
     */
    private ListViewItem listViewItem;
    public int startIndex = 4;


    public RankingListAdapter(Context context, ArrayList<RankListBean.RankItem> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public RankListBean.RankItem getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.ranking_list_item, null);

            listViewItem.cover = (ImageView) convertView.findViewById(R.id.cover);
            listViewItem.indexImg = (ImageView) convertView.findViewById(R.id.index_img);
            listViewItem.index = (TextView) convertView.findViewById(R.id.index);
            listViewItem.name = (TextView) convertView.findViewById(R.id.name);
            listViewItem.totalCount = (TextView) convertView.findViewById(R.id.count);

            convertView.setTag(listViewItem);
        } else {
            listViewItem = (ListViewItem) convertView.getTag();
        }

        // The rank depends only on position, so the list must already be in ranking order when it
        // is handed in.
        RankListBean.RankItem item = list.get(position);

        ImageLoader.getInstance().displayImage(item.getSrc(), listViewItem.cover);
        listViewItem.name.setText(item.getName());
        listViewItem.totalCount.setText(item.getCount() + "包");

        // 设置排名
        if (position == 0) {
            listViewItem.indexImg.setVisibility(View.VISIBLE);
            listViewItem.index.setVisibility(View.GONE);
            listViewItem.indexImg.setImageResource(R.mipmap.one);
        } else if (position == 1) {
            listViewItem.indexImg.setVisibility(View.VISIBLE);
            listViewItem.index.setVisibility(View.GONE);
            listViewItem.indexImg.setImageResource(R.mipmap.two);
        } else if (position == 2) {
            listViewItem.indexImg.setVisibility(View.VISIBLE);
            listViewItem.index.setVisibility(View.GONE);
            listViewItem.indexImg.setImageResource(R.mipmap.three);
        } else {
            listViewItem.indexImg.setVisibility(View.GONE);
            listViewItem.index.setVisibility(View.VISIBLE);
            // The empty-string prefix makes this text rather than a resource id. Position 3 shows
            // 4, and position 9 shows 10.
            listViewItem.index.setText("" + (position + 1));
        }

        return convertView;
    }

    // ListItem View类
    private class ListViewItem {
        private ImageView cover;
        private ImageView indexImg;
        private TextView index;
        private TextView name;
        private TextView totalCount;

    }
}
