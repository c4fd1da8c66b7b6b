/*
 * Fills agent-list rows with each agent's avatar, nickname, head count with the 人 suffix, total
 * count with the 包 suffix, and a grade badge. The badge comes from the S-grade flag when it equals
 * 2. Otherwise it comes from a one-letter grade from A to E in either case, and any other value
 * hides it. Row views are reused through a holder kept in the view tag.
 */
package com.zenvenor.imperius.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.MyAgencyItem;
import com.zenvenor.imperius.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 厂家-我的代理-列表页的适配器
 */
public class MyAgentListAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<MyAgencyItem> list;
    /**
     * Reassigned at the start of each getView to the holder of the row being bound.
     */
    private ListViewItem listViewItem;


    public MyAgentListAdapter(Context context, ArrayList<MyAgencyItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MyAgencyItem getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.my_agent_listitem, null);

            listViewItem.headImg = (CircleImageView) convertView.findViewById(R.id.head_img);
            listViewItem.name = (TextView) convertView.findViewById(R.id.name);
            listViewItem.renshu = (TextView) convertView.findViewById(R.id.renshu);
            listViewItem.totalCount = (TextView) convertView.findViewById(R.id.total_count);

            listViewItem.iv_grade = (ImageView)convertView.findViewById(R.id.iv_grade);

            convertView.setTag(listViewItem);
        } else {
            listViewItem = (ListViewItem) convertView.getTag();
        }

        MyAgencyItem item = list.get(position);

        ImageLoader.getInstance().displayImage(item.getHeadImage(), listViewItem.headImg);
        listViewItem.name.setText(item.getNick());
        // Concatenating turns the number into text, so 12 shows as 12人. Passing the int itself to
        // setText would make it read as a resource id.
        listViewItem.renshu.setText(item.getTotalMan() + "人");
        listViewItem.totalCount.setText(item.getTotalCount() + "包");

        // An S grade of 2 takes priority, and the letter grade is not read at all in that case.
        if(item.getsGrade() == 2) {
            listViewItem.iv_grade.setImageResource(R.mipmap.grade_s);
            listViewItem.iv_grade.setVisibility(View.VISIBLE);
        } else {
            // 商户评级，A、B、C、D、E，为空或其他值不显示评级标志
            String grade =item.getGrade();
            // Visibility is set in every branch because rows are recycled. Without that, a badge
            // left visible or hidden by a previous agent would carry over.
            if(!TextUtils.isEmpty(grade)) {
                listViewItem.iv_grade.setVisibility(View.VISIBLE);
                // Letters match in either case, so b shows grade_b. A value such as F or AB falls
                // through to the last else and hides the badge.
                if ("A".equals(grade) || "a".equals(grade)) {
                    listViewItem.iv_grade.setImageResource(R.mipmap.grade_a);
                } else if ("B".equals(grade) || "b".equals(grade)) {
                    listViewItem.iv_grade.setImageResource(R.mipmap.grade_b);
                } else if ("C".equals(grade) || "c".equals(grade)) {
                    listViewItem.iv_grade.setImageResource(R.mipmap.grade_c);
                } else if ("D".equals(grade) || "d".equals(grade)) {
                    listViewItem.iv_grade.setImageResource(R.mipmap.grade_d);
                } else if ("E".equals(grade) || "e".equals(grade)) {
                    listViewItem.iv_grade.setImageResource(R.mipmap.grade_e);
                } else {
                    listViewItem.iv_grade.setVisibility(View.GONE);
                }
            } else {
                listViewItem.iv_grade.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    // ListItem View类
    private class ListViewItem {
        private CircleImageView headImg;
        private TextView name;
        private TextView renshu;
        private TextView totalCount;
        private ImageView iv_grade;
    }
}
