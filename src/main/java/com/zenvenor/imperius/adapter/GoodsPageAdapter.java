/*
 * Feeds GoodsPagerBean rows to a list view. Each row inflates one layout that holds both a banner
 * section and a goods-image section, and shows only the section that matches the bean. Banner rows
 * load their image URLs into an auto-playing Banner and open NewsInfoActivity with the clicked
 * item's id. Goods rows size their image to the screen width at a 0.6 height ratio and load it
 * from the item's src. Row views are reused through a ViewHolder kept in each row's tag.
 */
package com.zenvenor.imperius.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.acitivty.NewsInfoActivity;
import com.zenvenor.imperius.bean.BannerItem;
import com.zenvenor.imperius.bean.Goods;
import com.zenvenor.imperius.bean.GoodsPagerBean;
import com.zenvenor.imperius.utils.Display;
import com.zenvenor.imperius.view.GlideImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面商品列表的适配器
 */
public class GoodsPageAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows to show. When this is null, getCount reports zero, but getItem and getView read it
     * directly and need it set.
     */
    private List<GoodsPagerBean> list;
    /**
     * Rebuilt from the current bean's banner items each time a banner row with items is bound, so
     * it holds only the most recently bound banner's items.
     */
    private List<BannerItem> listBanner;

    public GoodsPageAdapter(Context context, List<GoodsPagerBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids hold only while the list keeps its order.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The layout is inflated and the four views are looked up only once per new row. Recycled
        // rows reuse the holder from the tag, so every bind below must reset whatever a previous
        // row set.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_goods, null);
            holder = new ViewHolder();
            holder.layout_banner = (LinearLayout) convertView.findViewById(R.id.layout_banner);
            holder.banner = (Banner) convertView.findViewById(R.id.banner);
            holder.layout_listitem = (LinearLayout) convertView.findViewById(R.id.layout_listitem);
            holder.iv_goods = (SimpleDraweeView) convertView.findViewById(R.id.iv_goods);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GoodsPagerBean bean = list.get(position);
        if (bean == null) {
            return convertView;
        }

        // Both sections live in the same row, so each branch shows one and hides the other.
        // Without both calls, a recycled row could show the wrong section.
        if (bean.isBanner()) {
            holder.layout_banner.setVisibility(View.VISIBLE);
            holder.layout_listitem.setVisibility(View.GONE);
            // Final so the click listener below can index into it with the clicked page position.
            final List<BannerItem> bannerItemList = bean.getBannerItemList();
            //Banner列表
            if (bannerItemList != null && bannerItemList.size() > 0) {
                listBanner = new ArrayList<>();
                //设置图片加载器
                holder.banner.setImageLoader(new GlideImageLoader());
                List<String> mImgUrlList = new ArrayList<>();
                for (BannerItem bannerItem : bannerItemList) {
                    listBanner.add(bannerItem);
                    mImgUrlList.add(bannerItem.getImageUrl());
                }
                //设置图片集合
                holder.banner.setImages(mImgUrlList);
                //开始轮播
                holder.banner.start();
                //设置点击事件
                holder.banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        Intent intent = new Intent();
                        // This position is the banner's own page index and shadows the row
                        // position. It indexes bannerItemList, whose order matches the URL list
                        // given to setImages.
                        intent.putExtra("id", bannerItemList.get(position).getId());
                        // A banner's id is the id of the news article it promotes.
                        intent.setClass(context, NewsInfoActivity.class);
                        context.startActivity(intent);
                    }
                });
            }
        } else {
            holder.layout_banner.setVisibility(View.GONE);
            holder.layout_listitem.setVisibility(View.VISIBLE);
            Goods.GoodsItem item = bean.getGoodsItem();

            //动态设置item显示高度, 图片宽度为屏幕宽度, 宽高比360/216
            int screenWidth = Display.getScreenWidth();
            // A 1080-pixel-wide screen gives 1080 × 0.6 = 648, and the int cast truncates any
            // fraction.
            int height = (int) (screenWidth * 0.6f);
            //item宽度
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.iv_goods.getLayoutParams();
            lp.width = screenWidth;
            lp.height = height;
            holder.iv_goods.setLayoutParams(lp);

            // getGoodsItem must return a non-null item for goods rows, since its src is parsed as
            // a URI here and loaded by the drawee view.
            holder.iv_goods.setImageURI(Uri.parse(item.getSrc()));
        }
        return convertView;
    }

    private class ViewHolder {
        LinearLayout layout_banner;
        Banner banner;

        LinearLayout layout_listitem;
        SimpleDraweeView iv_goods;
    }


}
