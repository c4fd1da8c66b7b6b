/*
 * Lists the lines of a new version's update notes, one string per row. The row layout
 * item_update_content must be a single TextView.
 */
package com.zenvenor.imperius.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvenor.imperius.R;

import java.util.List;

/**
 * 新版本更新内容，每行一条。
 */
public class UpdateContentAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied.
     */
    private List<String> list;

    public UpdateContentAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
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
            // Inflating with a null parent drops the root layout params of the row layout.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_update_content, null);
        }
        ((TextView) convertView).setText(list.get(position));
        return convertView;
    }
}
