/*
 * Shows one news article: the int extra "id" from the launching intent is sent as newsId, and the
 * reply fills the title, creation time, header image and HTML body. onCreate binds the views and
 * configures the WebView before starting the request, so the callback can write straight into
 * them. Only a reply with ret 1 changes the views; a failed connection shows a toast and leaves
 * them empty.
 */
package com.zenvenor.imperius.acitivty;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.NewsInfoBean;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.Tool;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 新闻详情
 */


public class NewsInfoActivity extends BaseActivity {
    private TextView mName;
    private TextView mTime;
    private ImageView mImg;
    private WebView mContent;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_info);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        ImageView share = (ImageView) findViewById(R.id.share);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("新闻详情");
        mName = (TextView) findViewById(R.id.name);
        mTime = (TextView) findViewById(R.id.time);
        mImg = (ImageView) findViewById(R.id.img);
        mContent = (WebView) findViewById(R.id.content);

        // These settings must be applied before the article HTML is loaded in the request
        // callback.
        WebSettings webSettings = mContent.getSettings();
        webSettings.setJavaScriptEnabled(true);  //设置WebView属性,运行执行js脚本  设置是否支持Javascript 默认是false
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //设置js可以直接打开窗口，如window.open()，默认为false
        webSettings.setBuiltInZoomControls(false); // 隐藏缩放按钮
        webSettings.setUseWideViewPort(true);// 支持页面的viewport设置
        webSettings.setLoadWithOverviewMode(true);// setUseWideViewPort方法设置webview推荐使用的窗口，setLoadWithOverviewMode方法是设置webview加载的页面的模式

        Map<String, String> map = new HashMap<>();
        // Bundle.getInt returns 0 when the extra is absent, so the request would then ask for
        // newsId 0.
        map.put("newsId", ""+getIntent().getExtras().getInt("id"));
        String json = new Gson().toJson(map);
        getNesInfo(json);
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
     * Posts the newsId JSON built by Tool.getParams2 and, on ret 1, parses the data into
     * NewsInfoBean and fills the four views from its news object.
     */
    private void getNesInfo(String jsonString) {
        x.http().post(Tool.getParams2(jsonString, NewsInfoActivity.this, "http://203.0.113.10:8080/yprs/rest/news/getNewsById.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                if (resultBean != null) {
                    if (resultBean != null && resultBean.getRet() == 1) {

                        NewsInfoBean newsInfoBean = new Gson().fromJson(resultBean.getData(), NewsInfoBean.class);
                        mName.setText(newsInfoBean.getNews().getTitle());
                        // format accepts a Date or a Number of epoch milliseconds, so createTime
                        // must be one of these; the result reads like year-month-day
                        // hour:minute:second in the device's time zone.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        mTime.setText(format.format(newsInfoBean.getNews().getCreateTime()));
                        // With a null base URL the HTML body is loaded as given, with no base for
                        // resolving relative links.
                        mContent.loadDataWithBaseURL(null, newsInfoBean.getNews().getContent(), "text/html", "UTF-8", null);
                        // The header image is fetched asynchronously from src and set on mImg when
                        // it arrives.
                        ImageLoader.getInstance().displayImage(newsInfoBean.getNews().getSrc(),mImg);
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a toast is shown; the title, time, image and body stay as laid out.
                Toast.makeText(NewsInfoActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String result) {
                // Returning false means a cached response is not used in place of the network
                // result.
                return false;
            }
        });
    }
}
