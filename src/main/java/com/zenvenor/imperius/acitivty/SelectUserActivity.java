/*
 * Lists users fetched page by page from a server endpoint and returns the tapped one to the
 * caller. The refresh layout drives paging: a pull-down resets page to 1, a pull-up increments it,
 * and both post a JSON body holding the stored user id and the page number through getMyAppUser.
 * The response callback replaces or extends mAllList depending on page, creates the adapter on the
 * first successful load and reuses it afterwards, and rolls page back when a later page fails.
 * startRefresh at the end of onCreate triggers the first load.
 */
package com.zenvenor.imperius.acitivty;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.adapter.AllUserListAdapter;
import com.zenvenor.imperius.bean.AllUserBean;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.utils.Tool;
import com.zenvenor.imperius.view.MyListView;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SelectUserActivity extends BaseActivity {
    private MyListView mListView;
    private AllUserListAdapter mAllUserListAdapter;
    private TwinklingRefreshLayout mRefresh;
    /**
     * Last requested page, counted from 1; shared by both refresh handlers and the response
     * callback, which reads it to choose between replacing and appending.
     */
    private int page = 1;
    /**
     * Backing list for the adapter; replaced on page 1 and extended on later pages.
     */
    private ArrayList<AllUserBean.UserItem> mAllList = new ArrayList<AllUserBean.UserItem>();

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_goods);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("选择收货人");
        mRefresh = (TwinklingRefreshLayout)findViewById(R.id.refresh);
        mListView = (MyListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked row's item goes back as the "user" extra with result code 1;
                // putExtra with an object only compiles when its type is Serializable or
                // Parcelable.
                AllUserBean.UserItem item = mAllUserListAdapter.getItem(i);
                Intent intent = new Intent();
                intent.putExtra("user",item);
                setResult(1,intent);
                finish();
            }
        });
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-down always restarts from the first page, so the response replaces the
                // list instead of appending to it.
                page = 1;
                Map<String, String> map = new HashMap<>();
                map.put("userId", SqlUtil.getUser().getId() + "");
                map.put("page", page + "");
                String json = new Gson().toJson(map);
                getMyAppUser(json);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // page is raised before the request is sent; if the request errors or the server
                // answers with a ret other than 1, the callbacks lower it again so the next
                // pull-up asks for the same page. Example: page is 2, a pull-up requests 3, the
                // request fails, page drops back to 2, and the next pull-up requests 3 again.
                page = page + 1;
                Map<String, String> map = new HashMap<>();
                map.put("userId", SqlUtil.getUser().getId() + "");
                map.put("page", page + "");
                String json = new Gson().toJson(map);
                getMyAppUser(json);
            }
        });
        // Triggers onRefresh from code, which sends the first request with page 1.
        mRefresh.startRefresh();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
    private void getMyAppUser(String jsonString) {
        RequestParams params = Tool.getParams2(jsonString, SelectUserActivity.this, "http://203.0.113.10:8080/yprs/rest/order/getMyAppUser.shtml");
        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                // Both indicators are stopped on every outcome, since either gesture may have
                // started the request.
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);


                if (resultBean == null) {

                } else {
                    // ret 1 marks success; the data string is parsed into AllUserBean, whose
                    // result list holds the users of this page.
                    if (resultBean.getRet() == 1) {
                        Gson gson = new Gson();
                        AllUserBean  allUserBean = gson.fromJson(resultBean.getData(),AllUserBean.class);
                        // Page 1 replaces the list wholesale, so a refresh drops rows that are no
                        // longer current; later pages are appended in the order they arrive.
                        if(page ==1){
                            mAllList = allUserBean.getResultList();

                        }else {
                            mAllList.addAll(allUserBean.getResultList());
                        }
                        // The adapter is created on the first successful response only; later
                        // responses swap in the list and notify it, so the ListView redraws
                        // without a new adapter.
                        if (mAllUserListAdapter == null) {
                            mAllUserListAdapter = new AllUserListAdapter(SelectUserActivity.this, mAllList);
                            mListView.setAdapter(mAllUserListAdapter);
                        } else {
                            mAllUserListAdapter.list = mAllList;
                            mAllUserListAdapter.notifyDataSetChanged();
                        }
                    } else if (page > 1) {
                        page--;
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Same rollback as for a failing answer, this time for transport errors, followed
                // by a short toast.
                if (page > 1) {
                    page--;
                }
                Toast.makeText(SelectUserActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
            }

            @Override
            public void onFinished() {
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
            }

            @Override
            public boolean onCache(String result) {
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
                // Returning false leaves the cached response unused, so the list is only filled
                // from the network result.
                return false;
            }
        });

    }

}
