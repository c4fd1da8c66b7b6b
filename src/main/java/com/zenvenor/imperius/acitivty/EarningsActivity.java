/*
 * Shows income, outgoing money and profit for the current user over a date range, with the
 * matching orders listed below a totals header. The range starts as yesterday to today. Four radio
 * buttons set preset ranges of 1, 7, 30 or 90 days back, and the fifth button or the calendar icon
 * opens a picker whose confirmed range replaces the preset. Each change calls refresh.autoRefresh,
 * and onRefresh and onLoadMore build the page, userId and range JSON for orderList. Its callback
 * sets the three totals on every successful response and uses the shared page counter to replace
 * or extend the row list.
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
import com.zenvenor.imperius.adapter.EarningsListAdapter;
import com.zenvenor.imperius.bean.MyOrderBean;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.utils.Tool;
import com.zenvenor.imperius.view.DateTimeDialog;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class EarningsActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    private ListView mListView;
    private EarningsListAdapter mEarningsListAdapter;
    private TextView mIncomeMoney, mOutMoney, mProfit;
    private DateTimeDialog mDateTimeDialog;
    private ImageView mCalendar;
    private CanRefreshLayout refresh;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.earnings);
        ImageView back = (ImageView) this.findViewById(R.id.back);
        back.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.can_content_view);
        // The header shifts every list position by one, which the item click listener undoes.
        View header = LayoutInflater.from(this).inflate(R.layout.earnings_header, null);

        mIncomeMoney = (TextView) header.findViewById(R.id.income_money);
        mOutMoney = (TextView) header.findViewById(R.id.out_money);
        mProfit = (TextView) header.findViewById(R.id.profit);
        mListView.addHeaderView(header);
        mCalendar = (ImageView) this.findViewById(R.id.calendar);
        mCalendar.setOnClickListener(this);
        mDateTimeDialog = new DateTimeDialog(this, this);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);
        refresh.setOnLoadMoreListener(this);
        // Default range: endTime is formatted from now first, then the same Calendar is moved back
        // one day to give startTime.
        Calendar c4 = Calendar.getInstance();
        endTime = dateFormat.format(c4.getTime());// 结束时间为当天
        c4.set(Calendar.DATE, c4.get(Calendar.DATE) - 1); // 把日期往前减少一天
        startTime = dateFormat.format(c4.getTime()); // 开始时间
        // No direct orderList call is made here; the first load relies on the refresh layout
        // reaching onRefresh, which sends page 1 with the default range.
        refresh.autoRefresh();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position 0 is the header view
                if (position > 0) {
                    Intent intent = new Intent();
                    // Subtracting one skips the header, e.g. list position 1 is adapter item 0.
                    intent.putExtra("obj", mEarningsListAdapter.getItem(position - 1));
                    intent.setClass(EarningsActivity.this, OrderInfoActivity.class);
                    // The type extra is 1 here, while DeliveryLogActivity sends 3 to the same
                    // target.
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 1);
                }

            }
        });
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup2);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each preset rebuilds both ends from the current time, so a preset picked later
                // still ends today.
                switch (checkedId) {
                    case R.id.radio_bt1:
                        Calendar c4 = Calendar.getInstance();
                        endTime = dateFormat.format(c4.getTime());// 结束时间为当天
                        c4.set(Calendar.DATE, c4.get(Calendar.DATE) - 1); // 把日期往前减少一天
                        startTime = dateFormat.format(c4.getTime()); // 开始时间
                        refresh.autoRefresh();
                        break;
                    case R.id.radio_bt2:
                        Calendar c3 = Calendar.getInstance();
                        endTime = dateFormat.format(c3.getTime());// 结束时间为当天
                        // Calendar is lenient by default, so a day number below 1 rolls back into
                        // the previous month: on day 3, minus 7 gives day -4, which becomes four
                        // days before the last day of the previous month.
                        c3.set(Calendar.DATE, c3.get(Calendar.DATE) - 7); // 把日期往前减少7天
                        startTime = dateFormat.format(c3.getTime()); // 开始时间
                        refresh.autoRefresh();

                        break;
                    case R.id.radio_bt3:
                        Calendar c = Calendar.getInstance();
                        endTime = dateFormat.format(c.getTime());// 结束时间为当天
                        // This is 30 days back, not one calendar month, so the span does not
                        // depend on the length of the month.
                        c.set(Calendar.DATE, c.get(Calendar.DATE) - 30); // 把日期往前减少30天
                        startTime = dateFormat.format(c.getTime()); // 开始时间
                        refresh.autoRefresh();

                        break;
                    case R.id.radio_bt4:
                        Calendar c2 = Calendar.getInstance();
                        endTime = dateFormat.format(c2.getTime());// 结束时间为当天
                        c2.set(Calendar.DATE, c2.get(Calendar.DATE) - 90); // 把日期往前减少90天
                        startTime = dateFormat.format(c2.getTime()); // 开始时间
                        refresh.autoRefresh();

                        break;
                    case R.id.radio_bt5:
                        // Only opens the picker, anchored to the foot view; the range changes only
                        // once its confirm passes in onClick.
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
                this.finish();
                break;
            case R.id.calendar:
                // The calendar icon opens the same picker as the fifth radio button.
                mDateTimeDialog.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
                break;
            case R.id.sure_time2:
                // The fields take the range only once it passes validation; onRefresh and
                // onLoadMore send it.
                String startTime = mDateTimeDialog.startTime.getText().toString();
                String endTime = mDateTimeDialog.endTime.getText().toString();
                if (TextUtils.isEmpty(startTime)) {
                    Toast.makeText(EarningsActivity.this, "请选择开始日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(endTime)) {
                    Toast.makeText(EarningsActivity.this, "请选择结束日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each failed check shows a toast and returns early, so the dialog stays open and
                // the current range is kept.
                if (!Tool.isDate2Bigger(startTime, endTime)) {
                    Toast.makeText(EarningsActivity.this, "结束日期不能小于开始日期", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    mDateTimeDialog.dismiss();
                    this.startTime = startTime;
                    this.endTime = endTime;
                    // The new range is stored before autoRefresh, so the request that follows
                    // through onRefresh sends it with page 1.
                    refresh.autoRefresh();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Formats both range ends as year-month-day for the presets and the default.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Current range, set in onCreate before the first refresh, so requests from this screen always
     * carry start and end.
     */
    private String startTime, endTime;
    /**
     * Page being requested; onLoadMore raises it, onRefresh resets it, and the callback lowers it
     * when a later page fails.
     */
    private int page = 1;
    /**
     * Rows loaded so far; page 1 swaps in the server's list object, and later pages append to it.
     */
    private ArrayList<MyOrderBean.MyOrderItem> mAllList = new ArrayList<>();

    /*订单列表*/
    private void orderList(String jsonString) {
        // Uses the profit endpoint, with the same callback structure as the order log: both
        // indicators are stopped, the response is parsed, and the list is then replaced or
        // extended.
        x.http().post(Tool.getParams2(jsonString, this, "http://203.0.113.1:8080/yprs/rest/order/getProfit.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                if (resultBean != null) {
                    if (resultBean.getRet() == 1) {
                        MyOrderBean orderListBean = new Gson().fromJson(resultBean.getData(), MyOrderBean.class);
                        // Totals are rewritten from every successful response, including later
                        // pages. Income is shown with a plus sign, outgoing money with a minus,
                        // and profit as sent.
                        mIncomeMoney.setText("+" + orderListBean.getIncomeMoney() + "元");
                        mOutMoney.setText("- " + orderListBean.getOutMoney() + "元");
                        mProfit.setText(orderListBean.getProfit() + "元");
                        // On page 1 the current list is emptied and then the reference is replaced
                        // by the server's list, so the next page appends to that new list.
                        if (page == 1) {
                            mAllList.clear();
                            mAllList = orderListBean.getResultList();
                        } else {
                            mAllList.addAll(orderListBean.getResultList());
                        }
                        // The adapter is built on the first successful response; after that its
                        // list field is pointed at mAllList and notified.
                        if (mEarningsListAdapter == null) {
                            mEarningsListAdapter = new EarningsListAdapter(EarningsActivity.this, mAllList);
                            mListView.setAdapter(mEarningsListAdapter);
                        } else {
                            mEarningsListAdapter.list = mAllList;
                            mEarningsListAdapter.notifyDataSetChanged();
                        }
                    } else if (page > 1) {
                        page--;
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure gets the same rollback, plus a connection-failure toast.
                if (page > 1) {
                    page--;
                }
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                Toast.makeText(EarningsActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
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
                // Stops the indicators and returns false, so the cached string is not taken as the
                // result.
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                return false;
            }
        });
    }


    /*加载更多*/
    @Override
    public void onLoadMore() {
        // Incremented before the request so the callback's page check sees the page being fetched;
        // it is undone on failure.
        page++;
        Map<String, String> mapLogin = new HashMap<>();
        mapLogin.put("page", page + "");
        mapLogin.put("userId", SqlUtil.getUser().getId() + "");
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            mapLogin.put("start", startTime);
            mapLogin.put("end", endTime);
        }
        String jsonLogin = new Gson().toJson(mapLogin);
        orderList(jsonLogin);
    }

    /*刷新*/
    @Override
    public void onRefresh() {
        // Resetting to 1 makes the callback replace the list; the current range is sent again.
        page = 1;
        Map<String, String> mapLogin = new HashMap<>();
        mapLogin.put("page", page + "");
        mapLogin.put("userId", SqlUtil.getUser().getId() + "");
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            mapLogin.put("start", startTime);
            mapLogin.put("end", endTime);
        }
        String jsonLogin = new Gson().toJson(mapLogin);
        orderList(jsonLogin);
    }
}
