/*
 * Shows a paged, pull-to-refresh list of the current user's group members below a header with the
 * user's avatar, member count and total. Every refresh or load-more builds a JSON map of page, a
 * fixed type of 1, tip, userId and the start and end dates, then posts it through myAgent. Its
 * callback fills the header and then either replaces or extends mAllList, depending on page. The
 * two radio groups and the date dialog only change tip or the date range and then call
 * refresh.autoRefresh to start a new query. Tapping a row opens AgentDataActivity, and an item
 * sent back replaces the tapped one in place.
 */
package com.zenvenor.imperius.acitivty;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.adapter.MyAgentListAdapter;
import com.zenvenor.imperius.bean.MyAgencyBean;
import com.zenvenor.imperius.bean.MyAgencyItem;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.utils.Tool;
import com.zenvenor.imperius.view.CircleImageView;
import com.zenvenor.imperius.view.DateTimeDialog;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Serves as its own refresh and load-more listener, and as the click listener for back, calendar
 * and the date dialog's confirm button.
 */
public class BelongsActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    /**
     * 刷新
     */
    private CanRefreshLayout refresh;
    /**
     * 列表
     */
    private ListView mListView;
    /**
     * 页数
     */
    private int page = 1;

    /**
     * 总列表数据
     */
    private ArrayList<MyAgencyItem> mAllList = new ArrayList<MyAgencyItem>();
    /**
     * 适配器
     */
    private MyAgentListAdapter mMyAgentListAdapter;
    /**
     * 单击对象
     */
    private MyAgencyItem mMyAgencyItem;
    /**
     * Value sent as tip: 1 by default and for radio1, 2 for radio2.
     */
    private int tip = 1;
    //人数
    private TextView mMyRenshu;
    //总额
    private TextView mMyTotalCount;
    //头像
    private CircleImageView mMyHeadImg;
    private RadioGroup mRadioGroup;
    private DateTimeDialog mDateTimeDialog;
    /**
     * Query range as yyyy-MM-dd strings; defaults to yesterday through today and is only sent when
     * both ends are non-empty.
     */
    private String startTime;
    private String endTime;
    /**
     * Shared formatter for every range string, so presets and defaults all use the same yyyy-MM-dd
     * shape.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_agent);
        ImageView back =
                (ImageView) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(SqlUtil.getUser().getTopGroupName());
        ImageView calendar = (ImageView) findViewById(R.id.calendar);
        calendar.setOnClickListener(this);
        back.setOnClickListener(this);
        // The dialog is given this activity as its second argument; onClick below handles the id
        // sure_time2 and reads the dialog's startTime and endTime fields.
        mDateTimeDialog = new DateTimeDialog(this,this);
        View headerView = LayoutInflater.from(this).inflate(R.layout.my_agent_listitem_header, null);
        mMyHeadImg = (CircleImageView) headerView.findViewById(R.id.head_img);
        mMyRenshu = (TextView) headerView.findViewById(R.id.renshu);
        mMyTotalCount = (TextView) headerView.findViewById(R.id.total_count);
        mListView = (ListView) findViewById(R.id.can_content_view);
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // The header takes list position 0, so data rows start at position 1 and the click handler
        // subtracts one.
        mListView.addHeaderView(headerView);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);
        refresh.setOnLoadMoreListener(this);
        // Default range: endTime is today and startTime one day earlier; Calendar rolls day 0 back
        // to the last day of the previous month, so on the 1st the start falls in the previous
        // month.
        Calendar cal = Calendar.getInstance();
        endTime = dateFormat.format(cal.getTime());
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
        startTime = dateFormat.format(cal.getTime());
        // The adapter starts with the empty mAllList; a first-page response later assigns a
        // different list to its list field.
        mMyAgentListAdapter = new MyAgentListAdapter(this, mAllList);
        mListView.setAdapter(mMyAgentListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the header and opens nothing.
                if (position != 0) {
                    mMyAgencyItem = mMyAgentListAdapter.getItem(position - 1);
                    Intent intent = new Intent();
                    intent.putExtra("obj", mMyAgencyItem);
                    intent.putExtra("type",2);
                    intent.setClass(BelongsActivity.this, AgentDataActivity.class);
                    // Request code 1 pairs with the check in onActivityResult.
                    startActivityForResult(intent, 1);
                }
            }
        });
        // Switching tip re-runs the query from the first page with the current date range.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio1:
                        tip = 1;
                        refresh.autoRefresh();
                        break;
                    case R.id.radio2:
                        tip = 2;
                        refresh.autoRefresh();
                        break;
                }
            }
        });
        // First query, with tip 1 and the yesterday-to-today range.
        refresh.autoRefresh();
        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radiogroup2);
        // Presets end today and start 1, 7, 30 or 90 days earlier; for example, with 30 on the
        // 10th of a month the day becomes -20 and rolls back into the previous month. radio_bt5
        // opens the dialog instead of querying.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_bt1:
                        Calendar cal = Calendar.getInstance();
                        endTime = dateFormat.format(cal.getTime());
                        cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
                        startTime = dateFormat.format(cal.getTime());
                        refresh.autoRefresh();
                        break;
                    case R.id.radio_bt2:
                        Calendar calendar1 = Calendar.getInstance();
                        endTime = dateFormat.format(calendar1.getTime());
                        calendar1.set(Calendar.DATE, calendar1.get(Calendar.DATE) - 7);
                        startTime = dateFormat.format(calendar1.getTime());
                        refresh.autoRefresh();
                        break;
                    case R.id.radio_bt3:
                        calendar1 = Calendar.getInstance();
                        endTime = dateFormat.format(calendar1.getTime());
                        calendar1.set(Calendar.DATE, calendar1.get(Calendar.DATE) - 30);
                        startTime = dateFormat.format(calendar1.getTime());
                        refresh.autoRefresh();
                        break;
                    case R.id.radio_bt4:
                        calendar1 = Calendar.getInstance();
                        endTime = dateFormat.format(calendar1.getTime());
                        calendar1.set(Calendar.DATE, calendar1.get(Calendar.DATE) - 90);
                        startTime = dateFormat.format(calendar1.getTime());
                        refresh.autoRefresh();
                        break;
                    case R.id.radio_bt5:
                        // Anchored at the foot view; no query runs until the dialog's confirm
                        // button is accepted.
                        mDateTimeDialog.showAtLocation((View) findViewById(R.id.foot), Gravity.NO_GRAVITY, 0, 0);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.calendar:
                mDateTimeDialog.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
                break;
            // Confirm from the date dialog: both dates must be non-empty and Tool.isDate2Bigger
            // must return true, otherwise a toast is shown, the dialog stays open and the old
            // range is kept.
            case R.id.sure_time2:
                String startTime = mDateTimeDialog.startTime.getText().toString();
                String endTime = mDateTimeDialog.endTime.getText().toString();
                if (TextUtils.isEmpty(startTime)) {
                    Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(endTime)) {
                    Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Tool.isDate2Bigger(startTime, endTime)) {
                    Toast.makeText(this, "结束日期不能小于开始日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                mDateTimeDialog.dismiss();
                // The local variables shadow the fields, so this. is needed to store the accepted
                // range.
                this.startTime = startTime;
                this.endTime = endTime;
                refresh.autoRefresh();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // page advances before the request is built; myAgent's callbacks decrement it again on
        // failure, so the next load-more retries the same page.
        page++;
        Map<String, String> mapLogin = new HashMap<>();
        mapLogin.put("page", page + "");
        mapLogin.put("type", "1");
        mapLogin.put("tip", tip + "");
        mapLogin.put("userId", SqlUtil.getUser().getId() + "");
        // Dates are left out when either is empty; the defaults from onCreate fill both.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            mapLogin.put("start", startTime);
            mapLogin.put("end", endTime);
        }
        String jsonLogin = new Gson().toJson(mapLogin);
        myAgent(jsonLogin);
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the response replace the list instead of appending to it.
        page = 1;
        Map<String, String> mapLogin = new HashMap<>();
        mapLogin.put("page", page + "");
        mapLogin.put("type", "1");
        mapLogin.put("tip", tip + "");
        mapLogin.put("userId", SqlUtil.getUser().getId() + "");
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            mapLogin.put("start", startTime);
            mapLogin.put("end", endTime);
        }
        String jsonLogin = new Gson().toJson(mapLogin);
        myAgent(jsonLogin);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 for request 1 carries an updated item in the obj extra; if indexOf
        // cannot find the tapped item in mAllList, nothing changes.
        if (requestCode == 1 && resultCode == 1) {
            int index = mAllList.indexOf(mMyAgencyItem);
            if (index < 0) {
                return;
            }
            // Removing and reinserting at the same index puts the returned object exactly where
            // the tapped one was.
            mAllList.remove(mMyAgencyItem);
            mAllList.add(index, (MyAgencyItem) data.getExtras().get("obj"));
            mMyAgentListAdapter.list = mAllList;
            mMyAgentListAdapter.notifyDataSetInvalidated();

        }
    }

    //条件查询
    private void myAgent(String jsonString) {
        // Posts the JSON from onRefresh or onLoadMore, wrapped by Tool.getParams2. Every callback
        // ends both the refresh and load-more indicators, since this one method serves both
        // gestures.
        x.http().post(Tool.getParams2(jsonString, this, "http://203.0.113.1:8080/yprs/rest/personal/getMyGroup.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                ResultBean resultBean = new ResultBean();
                // praseJSONObject yields the parsed envelope or null; on null the header and list
                // are left as they were.
                resultBean = resultBean.praseJSONObject(result);
                if (resultBean != null) {
                    // With ret 1 the data field holds a MyAgencyBean; the header figures are
                    // rewritten on every page, not only the first.
                    if (resultBean.getRet() == 1) {
                        Gson gson = new Gson();
                        MyAgencyBean myAgencyBean = gson.fromJson(resultBean.getData(), MyAgencyBean.class);
                        mMyTotalCount.setText(myAgencyBean.getMySelf().getTotalCount() + "包");
                        mMyRenshu.setText(myAgencyBean.getMySelf().getTotalMan() + "人");
                        ImageLoader.getInstance().displayImage(myAgencyBean.getMySelf().getHeadImage(), mMyHeadImg);
                        // The branch reads page when the response arrives: page 1 replaces
                        // mAllList with the server's list object, later pages append to it, and
                        // the adapter is then pointed at whatever mAllList now refers to.
                        if (page == 1) {
                            mAllList.clear();
                            mAllList = myAgencyBean.getResultList();
                        } else {
                            mAllList.addAll(myAgencyBean.getResultList());
                        }
                        mMyAgentListAdapter.list = mAllList;
                        mMyAgentListAdapter.notifyDataSetChanged();
                    } else if (page > 1) {
                        page--;
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Same rollback as for a non-success reply, so a failed load-more does not skip a
                // page.
                if (page > 1) {
                    page--;
                }
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                Toast.makeText(BelongsActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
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

            // The cached string is not used here; only the indicators are stopped.
            @Override
            public boolean onCache(String result) {
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                return false;
            }
        });
    }
}
