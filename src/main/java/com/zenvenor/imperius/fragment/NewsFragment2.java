/*
 * Shows a paged news list for type "2" in a pull-to-refresh ListView and opens a tapped item in a
 * web or video screen. onCreateView registers this fragment for refresh and load-more and requests
 * page 1. onRefresh and onLoadMore adjust the shared page counter and call getNewsList. Its
 * callback uses that counter when the reply arrives, to decide whether to replace or extend
 * mAllItem and to roll back a failed load-more.
 */
package com.zenvenor.imperius.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.acitivty.PlayVideoActivity;
import com.zenvenor.imperius.acitivty.WebviewActivity;
import com.zenvenor.imperius.adapter.NewsListAdapter;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.ToastUtils;
import com.zenvenor.imperius.utils.Tool;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class NewsFragment2 extends Fragment implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    private ListView mListView;
    private NewsListAdapter mNewsListAdapter;// 数据适配器
    private CanRefreshLayout refresh;
    /**
     * Page last asked for. It starts at 1 and is reset to 1 by a refresh, and onLoadMore raises it
     * before each request. The callback lowers it when that request fails, so the page is
     * requested again.
     */
    private int page = 1;

    /**
     * Items the adapter shows. A page-1 reply puts a new list object here, so the adapter's list
     * field is reassigned to this field after each successful load.
     */
    private ArrayList<NewsList.NewsItem> mAllItem = new ArrayList<>();// 全部数据元对象集合

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tool.translucentStatusBar(getActivity(), false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_fragment_layout, container, false);
        mListView = (ListView) view.findViewById(R.id.can_content_view);
        refresh = (CanRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setStyle(1, 1);
        // Both gestures go to this fragment: a pull-down reaches onRefresh and a pull-up reaches
        // onLoadMore.
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);

        mNewsListAdapter = new NewsListAdapter(getActivity(), mAllItem);
        mListView.setAdapter(mNewsListAdapter);

        // Initial fetch with the body {"page":"1","type":"2"}, built as a string map and
        // serialized by Gson.
        Map<String, String> map = new HashMap<>();
        map.put("page", "1");
        map.put("type", "2");
        getNewsList(new Gson().toJson(map));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here because mListView is assigned in onCreateView, which runs before
        // onActivityCreated.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsList.NewsItem newsItem = mNewsListAdapter.getItem(position);
                // Type 1 opens WebviewActivity and type 2 opens PlayVideoActivity; both receive
                // the item's content as the "url" extra.
                if (newsItem.getType() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("url" , newsItem.getContent());
                    intent.setClass(getActivity(), WebviewActivity.class);
                    startActivity(intent);
                } else if (newsItem.getType() == 2) {//视频
                    Intent intent = new Intent();
                    intent.putExtra("url" , newsItem.getContent());
                    intent.setClass(getActivity(), PlayVideoActivity.class);
                    startActivity(intent);
                } else if (newsItem.getType() == 3) {
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so the callback sees the new value; from page 2 this
        // requests page 3, and a success appends its items.
        page++;
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("type", "2");
        getNewsList(new Gson().toJson(map));
    }

    @Override
    public void onRefresh() {
        // Back to 1 so the reply replaces the list rather than appending to it.
        page = 1;
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("type", "2");
        getNewsList(new Gson().toJson(map));
    }

    /**
     * 获取新闻列表
     */
    private void getNewsList(String jsonString) {
        // Tool.getParams2 turns the JSON body, the activity and the endpoint into the POST
        // parameters; the callback below handles the reply.
        x.http().post(Tool.getParams2(jsonString, getActivity(), "http://203.0.113.10:8080/yprs/rest/news/getNewsList.shtml"),
                new Callback.CacheCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        Log.i("result", result);
                        // Stops both indicators, because a refresh or a load-more may have started
                        // this request.
                        refresh.loadMoreComplete();
                        refresh.refreshComplete();
                        ResultBean resultBean = new ResultBean();
                        resultBean = resultBean.praseJSONObject(result);
                        // When the reply parses to null, the callback returns with the list and
                        // page left as they are.
                        if (resultBean == null) {
                            return;
                        }
                        if (resultBean.getRet() == 1) {    //获取数据成功
                            NewsList newsList = new Gson().fromJson(resultBean.getData(), NewsList.class);
                            // Page 1 replaces the list with the reply's items, and later pages
                            // append. For example, 20 shown plus 20 from page 2 gives 40.
                            if (page == 1) {
                                mAllItem = newsList.getResultList();
                            } else {
                                mAllItem.addAll(newsList.getResultList());
                            }
                            //刷新listview
                            mNewsListAdapter.list = mAllItem;
                            // Redraws the rows from the list just handed to the adapter.
                            mNewsListAdapter.notifyDataSetChanged();
                        } else if (page > 1) {
                            // A ret other than 1 on a later page steps page back, so the next
                            // load-more retries that page.
                            page--;
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Rolls back the load-more step: a failed request for page 3 returns page
                        // to 2.
                        if (page > 1) {
                            page--;
                        }
                        refresh.loadMoreComplete();
                        refresh.refreshComplete();
                        ToastUtils.showToast("服务器连接失败");
                    }

                    // A cancelled request only stops the indicators and leaves page unchanged.
                    @Override
                    public void onCancelled(CancelledException cex) {
                        refresh.loadMoreComplete();
                        refresh.refreshComplete();
                    }

                    @Override
                    public void onFinished() {
                        refresh.loadMoreComplete();
                        refresh.refreshComplete();
                    }

                    @Override
                    public boolean onCache(String result) {
                        refresh.loadMoreComplete();
                        refresh.refreshComplete();
                        // Returning false declines the cached string, so only onSuccess fills the
                        // list.
                        return false;
                    }

                });
    }
}
