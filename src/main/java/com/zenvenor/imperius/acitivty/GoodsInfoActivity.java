/*
 * Shows one goods item: onCreate sends the id from the launching intent to the server, and a
 * successful reply fills the name, the price, an HTML description in a WebView and an
 * auto-scrolling image banner. The reply's comma-separated image URLs go to setData, which resets
 * the banner state and calls InitTopNewsImages to build one page and one indicator dot per image.
 * A daemon Timer posts a message to the handler every four seconds to move to the next page, and
 * the page-change listener keeps the dots in step with the shown page. The timer is cancelled in
 * onDestroy.
 */
package com.zenvenor.imperius.acitivty;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.adapter.MyPagerAdapter;
import com.zenvenor.imperius.bean.BannerItem;
import com.zenvenor.imperius.bean.GoodsInfo;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.Tool;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.x;

public class GoodsInfoActivity extends BaseActivity{

    private ViewPager banner;
    private LinearLayout pointLineLayout;
    private WebView content;
    private TextView name;
    private TextView price;
    /**
     * Banner source list: setData replaces it, InitTopNewsImages builds pages from it, and the
     * handler uses its size to decide when to wrap back to the first page.
     */
    private ArrayList<BannerItem> imgList = new ArrayList<>();
    private int viewPagerCount = 0; // index of the next banner page to show
    /**
     * Stays null until the first InitTopNewsImages call creates it, and onDestroy cancels it.
     */
    private Timer timer;

    // Advances the banner on the UI thread, wrapping back to the first page
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case SET_VIEWPAGER:
                        // With three images the ticks select pages 0, 1 and 2. The count then
                        // reaches 3, so page 0 is shown and the count is set to 1, which makes the
                        // next tick select page 1 rather than page 0 again.
                        if (viewPagerCount < imgList.size()) {
                            banner.setCurrentItem(viewPagerCount, true);
                            viewPagerCount++;
                        } else {
                            banner.setCurrentItem(0, true);
                            viewPagerCount = 1;
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Message code shared by the timer task, which sends it, and the handler, which acts on it.
     */
    private static final int SET_VIEWPAGER = 3;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_info);

        ImageView back = (ImageView) findViewById(R.id.back);
        // The back click reaches onClick, which finishes the activity.
        back.setOnClickListener(this);

        banner = (ViewPager) findViewById(R.id.scrollimg);
        pointLineLayout = (LinearLayout) findViewById(R.id.pointline);
        content = (WebView) findViewById(R.id.content);

        // These settings apply to the server-supplied HTML loaded into content later. Wide
        // viewport together with overview mode scales the page to the view's width.
        WebSettings webSettings = content.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);


        name = (TextView) findViewById(R.id.name);
        price = (TextView) findViewById(R.id.price);

        Map<String, String> map = new HashMap<>();
        // The int extra is sent as a string, so an id of 42 becomes {"goodsId":"42"}.
        map.put("goodsId", getIntent().getExtras().getInt("id")+"");
        String json = new Gson().toJson(map);
        getGoodsInfo(json);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;
        }
    }



    /**
     * Replaces the banner data. The old dots are removed so the new set does not add to them, and
     * the previous list is emptied. The field then points at the caller's list before the pages
     * are rebuilt.
     */
    private void setData(ArrayList<BannerItem>  list) {

        if (pointLineLayout.getChildCount() > 0) {
            pointLineLayout.removeAllViews();
        }
        if (imgList.size() > 0) {
            imgList.clear();
        }

        imgList = list;
        InitTopNewsImages(banner);

    }


    protected void InitTopNewsImages(ViewPager viewPager) {

        @SuppressWarnings("UnusedAssignment") BannerItem bannerItem = null;
        List<View> listViews = new ArrayList<>();
        // The adapter starts with the empty list. Each page is added to that list, and
        // notifyDataSetChanged is called after each addition.
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(listViews);
        viewPager.setAdapter(mPagerAdapter);
        // The listener gets the same layout the dots are added to below, so dot i matches page i.
        viewPager.setOnPageChangeListener(new MyHeadViewOnPageChangeListener(pointLineLayout));
        try {

            for (int i = 0; i < imgList.size(); i++) {

                bannerItem = imgList.get(i);

                View topImages = getLayoutInflater().inflate(R.layout.banner_img,
                        null);
                ImageView item_image = (ImageView) topImages.findViewById(R.id.famousImg);
                item_image.setTag(i);
                // page indicator dot
                ImageView pointImage = new ImageView(this);
                // A left padding of 4dp spaces the dots apart.
                pointImage.setPadding(Tool.dip2px(this, 4), 0, 0, 0);
                if (i == 0) {
                    pointImage.setImageResource(R.mipmap.point0);// first dot starts selected
                } else {
                    pointImage.setImageResource(R.mipmap.point1);
                }
                pointImage.setTag(i);

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .build();
                ImageLoader.getInstance().displayImage(bannerItem.getImageUrl(), item_image,
                        options);
                pointLineLayout.addView(pointImage);

                // Pages are added in URL order, so page i shows imgList item i.
                listViews.add(topImages);
                mPagerAdapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            // Any failure while building pages ends the loop early, but the timer below is still
            // set up.
            e.printStackTrace();
        }
        TimerTask mTimerTask = new TimerTask() {

            @Override
            public void run() {
                // The task runs on the Timer's own thread, so it only posts a message, and the
                // handler changes the page.
                handler.sendEmptyMessage(SET_VIEWPAGER);

            }

        };
        // Only the first call schedules a task, starting after one second and repeating every four
        // seconds. The timer is a daemon, so it does not keep the process alive. Later calls build
        // a task that is never scheduled.
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(mTimerTask, 1000, 4000);
        }
    }

    // Highlights the dot of the selected banner page
    public class MyHeadViewOnPageChangeListener implements ViewPager.OnPageChangeListener {

        private LinearLayout ll;

        public MyHeadViewOnPageChangeListener(LinearLayout news_top_dotons) {
            ll = news_top_dotons;
        }

        @Override
        public void onPageSelected(int position) {
            // Every dot is reset to the unselected image, and then the dot at the selected
            // position gets the selected image. This relies on the layout holding one dot per
            // page.
            for (int i = 0; i < ll.getChildCount(); i++) {
                ((ImageView) ll.getChildAt(i)).setImageResource(R.mipmap.point1);
            }
            ((ImageView) ll.getChildAt(position)).setImageResource(R.mipmap.point0);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    }


    private void getGoodsInfo(String json) {
        // Posts the goods-id JSON built by onCreate and fills the screen from the reply.
        x.http().post(Tool.getParams2(json, this, "http://203.0.113.1:8080/yprs/rest/goods/getGoodsById.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);

                ResultBean resultBean = new ResultBean();
                // praseJSONObject may return null, and in that case no view is updated.
                resultBean = resultBean.praseJSONObject(result);
                if (resultBean != null) {
                    // A ret of 1 marks success. Any other value leaves the screen empty and shows
                    // no message.
                    if (resultBean.getRet() == 1) {
                        GoodsInfo goodsInfo = new Gson().fromJson(resultBean.getData(), GoodsInfo.class);
                        // The goods must have a non-empty image URL string. Otherwise the name,
                        // price, description and banner all stay unset.
                        if(goodsInfo!=null&&!TextUtils.isEmpty(goodsInfo.getGoods().getImageUrl())){
                            name.setText(goodsInfo.getGoods().getName());
                            // A price of 12.5 is shown as ￥12.5元.
                            price.setText("￥"+goodsInfo.getGoods().getPrice()+"元");



                            // The image URLs arrive as one comma-separated string, so
                            // "a.jpg,b.jpg" gives two banner pages.
                            String[] url = goodsInfo.getGoods().getImageUrl().split(",");
                            ArrayList<BannerItem> goodsImg = new ArrayList<>();

                            // The description is loaded from an HTML string in UTF-8 rather than
                            // fetched from a URL.
                            content.loadDataWithBaseURL(null, goodsInfo.getGoods().getContent(), "text/html", "UTF-8", null);

                            for (int i = 0; i < url.length; i++) {
                                BannerItem item = new BannerItem();
                                item.setImageUrl(url[i]);
                                goodsImg.add(item);

                                final ImageView img= (ImageView) LayoutInflater.from(GoodsInfoActivity.this).inflate(R.layout.goods_img,null).findViewById(R.id.famousImg);
                                ImageLoader.getInstance().displayImage(url[i], img, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        img.setImageBitmap(Tool.zoomImg(loadedImage,width));
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                }) ;
                            }
                            // The banner is rebuilt once, after one BannerItem has been collected
                            // per URL.
                            setData(goodsImg);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure shows a toast, and the views keep their layout defaults.
                Toast.makeText(GoodsInfoActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    /**
     * Cancelling stops the task from posting SET_VIEWPAGER once the activity is gone. The timer is
     * still null if no banner was ever built.
     */
    @Override
    protected void onDestroy() {
        // The banner timer ends with the screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

}
