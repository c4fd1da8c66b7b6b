/*
 * Renders news rows in three forms chosen by the item's type. Type 1 shows a cover picture and a
 * title, and type 2 adds a play overlay on the cover. Any other type shows a picture grid, or a
 * single image when the content holds only one picture. Every row also shows its creation time as
 * month, day, hour and minute. Each branch sets the visibility of all five optional views, so a
 * recycled row never keeps another type's layout.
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
import com.zenvenor.imperius.fragment.NewsList;
import com.zenvenor.imperius.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 资讯快讯页的适配器
 */
public class NewsListAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<NewsList.NewsItem> list;
    /**
     * Reassigned at the start of each getView to the holder of the row being bound.
     */
    private ListItemView listItemView;


    public NewsListAdapter(Context context, ArrayList<NewsList.NewsItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NewsList.NewsItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = LayoutInflater.from(context).inflate(R.layout.news_item, null);
            // 设置控件集到convertView

            listItemView.pic = (ImageView) convertView.findViewById(R.id.pic);
            listItemView.img = (ImageView) convertView.findViewById(R.id.img);
            listItemView.play = (ImageView) convertView.findViewById(R.id.play);
            listItemView.title = (TextView) convertView.findViewById(R.id.title);
            listItemView.time = (TextView) convertView.findViewById(R.id.time);
            listItemView.content = (TextView) convertView.findViewById(R.id.content);
            listItemView.gridview = (MyGridView) convertView.findViewById(R.id.gridview);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        NewsList.NewsItem item = list.get(position);

        // The cover picture is loaded from src for every type, before the type decides what else
        // shows.
        ImageLoader.getInstance().displayImage(item.getSrc(), listItemView.pic);

        if (item.getType() == 1) {
            listItemView.pic.setVisibility(View.VISIBLE);
            listItemView.play.setVisibility(View.GONE);
            listItemView.img.setVisibility(View.GONE);
            listItemView.content.setVisibility(View.GONE);
            listItemView.gridview.setVisibility(View.GONE);
            listItemView.title.setText(item.getTitle());
        } else if (item.getType() == 2) {
            // 视频
            listItemView.img.setVisibility(View.GONE);
            listItemView.pic.setVisibility(View.VISIBLE);
            listItemView.play.setVisibility(View.VISIBLE);
            listItemView.content.setVisibility(View.GONE);
            listItemView.gridview.setVisibility(View.GONE);
            listItemView.title.setText(item.getTitle());
        } else {
            // 图文
            listItemView.img.setVisibility(View.GONE);
            listItemView.pic.setVisibility(View.VISIBLE);
            listItemView.play.setVisibility(View.GONE);
            listItemView.content.setVisibility(View.GONE);
            listItemView.gridview.setVisibility(View.VISIBLE);
            listItemView.title.setText(item.getTitle());

            // The content is a ";"-separated image list. For example, "a.jpg;b.jpg" splits into 2
            // parts and fills the grid. With a single part, the grid is hidden and src is shown
            // in img instead.
            if (item.getContent().split(";").length > 1) {
                // A new NewsListPicAdapter is built on each bind from the split pieces. Content
                // must be non-null for this branch, since split is called on it directly.
                NewsListPicAdapter adapter = new NewsListPicAdapter(context, item.getContent().split(";"));
                listItemView.gridview.setAdapter(adapter);
            } else {
                listItemView.gridview.setVisibility(View.GONE);
                listItemView.img.setVisibility(View.VISIBLE);
                // In this case img and pic both load the same src.
                ImageLoader.getInstance().displayImage(item.getSrc(), listItemView.img);
            }
        }

        // createTime is read as milliseconds since the epoch, which is what format(Object) expects
        // for a Long.
        long time = item.getCreateTime();
        // Built on each bind with the device's default locale and time zone, so the shown time
        // follows the phone's zone.
        SimpleDateFormat df = new SimpleDateFormat("MM月dd日 HH:mm");//设置日期格式
        String date = df.format(time);
        listItemView.time.setText(date);
        listItemView.content.setText(item.getTitle());

        return convertView;
    }

    // ListItem View类
    public class ListItemView {
        private ImageView pic;
        private TextView title;
        private TextView time;
        private ImageView img;
        private ImageView play;
        private TextView content;
        private MyGridView gridview;
    }
}
