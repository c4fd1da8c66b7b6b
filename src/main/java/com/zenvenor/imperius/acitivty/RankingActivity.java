/*
 * Shows a paged product sales ranking for the logged-in user, with pull-to-refresh, load-more and
 * a date-range filter. The fields page, tip, startTime and endTime are shared by every request
 * builder: onRefresh and the date confirm reset page to 1, while onLoadMore increments it first.
 * rankList's callback replaces the list on page 1 and appends otherwise, and on failure it steps
 * page back so the next load-more asks for the same page again. Every callback ends the refresh
 * and load-more animations.
 */
package com.zenvenor.imperius.acitivty;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.adapter.RankingListAdapter;
import com.zenvenor.imperius.bean.RankListBean;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.utils.Tool;
import com.zenvenor.imperius.view.DateTimeDialog;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class RankingActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener{

    private ListView mListView;
    private RankingListAdapter mRankingListAdapter;
    /**
     * One-based page number; it is moved forward before a load-more request and rolled back if
     * that request fails.
     */
    private int page = 1;
    /**
     * Never changed in this class, so every request after the first sends tip 1.
     */
    private int tip = 1;
    private CanRefreshLayout refresh;
    /**
     * On page 1 this is replaced by the server's list, so the adapter's list field is reassigned
     * after each load.
     */
    private ArrayList<RankListBean.RankItem> mAllList = new ArrayList<>();
    private DateTimeDialog mDateTimeDialog;
    private String startTime;
    private String endTime;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_ranking_layout);
        initView();
        mRankingListAdapter = new RankingListAdapter(this, mAllList);
        mListView.setAdapter(mRankingListAdapter);
        // The first request sends only the page and user id, without tip or dates.
        Map<String, String> mapLogin = new HashMap<>();
        mapLogin.put("page", page + "");
        mapLogin.put("userId", SqlUtil.getUser().getId() + "");
        String jsonLogin = new Gson().toJson(mapLogin);
        rankList(jsonLogin);
    }

    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("产品销量榜");
        findViewById(R.id.date).setOnClickListener(this); // the title bar's date view opens the date filter
        mListView = (ListView) findViewById(R.id.can_content_view);
        // The activity is also passed as the dialog's second argument; the sure_time2 case in
        // onClick reads the dialog's start and end fields.
        mDateTimeDialog = new DateTimeDialog(this, this);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        refresh.setStyle(1, 1);
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);
    }

    @Override
    public void onLoadMore() {
        // For example, from page 2 this requests page 3, and a failed reply brings page back to 2.
        page++;
        Map<String, String> mapLogin = new HashMap<>();
        mapLogin.put("page", page + "");
        mapLogin.put("userId", SqlUtil.getUser().getId() + "");
        mapLogin.put("tip", tip + "");
        // The date range is sent only when both ends have been set through the dialog.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            mapLogin.put("start", startTime);
            mapLogin.put("end", endTime);
        }
        String jsonLogin = new Gson().toJson(mapLogin);
        rankList(jsonLogin);
    }

    @Override
    public void onRefresh() {
        page = 1;
        Map<String, String> mapLogin = new HashMap<>();
        mapLogin.put("page", page + "");
        mapLogin.put("userId", SqlUtil.getUser().getId() + "");
        mapLogin.put("tip", tip + "");
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            mapLogin.put("start", startTime);
            mapLogin.put("end", endTime);
        }
        String jsonLogin = new Gson().toJson(mapLogin);
        rankList(jsonLogin);
    }

    private void rankList(String jsonString) {
        x.http().post(Tool.getParams2(jsonString, this, "http://203.0.113.1:8080/yprs/rest/order/getGoodsRankList.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                // Both completions are called whichever gesture started the request, so either
                // animation stops.
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                if (resultBean != null && resultBean.getRet() == 1) {
                    RankListBean rankListBean = new Gson().fromJson(resultBean.getData(), RankListBean.class);
                    // A page-1 reply replaces the list and later pages append, so page 3 adds its
                    // rows after the rows of pages 1 and 2.
                    if (page == 1) {
                        mAllList = rankListBean.getResultList();
                    } else {
                        mAllList.addAll(rankListBean.getResultList());
                    }
                    mRankingListAdapter.list = mAllList;
                    mRankingListAdapter.notifyDataSetChanged();
                } else if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (page > 1) {
                    page--;
                }
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                Toast.makeText(RankingActivity.this, "服务器连接失败", Toast.LENGTH_SHORT)
                        .show();
            }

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
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.date:
                mDateTimeDialog.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
                break;
            case R.id.sure_time2:
                // These locals shadow the fields, which are only overwritten once both times pass
                // the emptiness checks.
                String startTime = mDateTimeDialog.startTime.getText().toString();
                String endTime = mDateTimeDialog.endTime.getText().toString();
                if (TextUtils.isEmpty(startTime)) {
                    Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(endTime)) {
                    Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                mDateTimeDialog.dismiss();
                this.startTime = startTime;
                this.endTime = endTime;
                // A new range restarts at page 1, so the reply replaces the list rather than
                // appending to it.
                page = 1;
                Map<String, String> mapLogin = new HashMap<>();
                mapLogin.put("page", page + "");
                mapLogin.put("tip", tip + "");
                mapLogin.put("userId", SqlUtil.getUser().getId() + "");
                if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                    mapLogin.put("start", startTime);
                    mapLogin.put("end", endTime);
                }
                String jsonLogin = new Gson().toJson(mapLogin);
                rankList(jsonLogin);
                break;
        }
    }
}
