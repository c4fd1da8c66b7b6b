/*
 * Lists users by nickname for picking a receiver. Each row layout is a single TextView that shows
 * the nick. The list is public so callers can change it.
 */
package com.zenvenor.imperius.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.AllUserBean;

import java.util.ArrayList;

/**
 * 选择收货人的列表
 */
public class AllUserListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied; after changing it the caller must call notifyDataSetChanged.
     */
    public ArrayList<AllUserBean.UserItem> list;

    public AllUserListAdapter(Context context, ArrayList<AllUserBean.UserItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AllUserBean.UserItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused with only its text reset, which is enough because the text is
        // the only thing this adapter sets.
        if (convertView == null) {
            // Inflating with a null parent drops the layout params on the root of item_all_user,
            // so the list's defaults apply.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_all_user, null);
        }
        ((TextView) convertView).setText(list.get(position).getNick());
        return convertView;
    }
}
