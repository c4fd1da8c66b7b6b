/*
 * Shows a paged log of the current user's orders, with a header that holds the total count and
 * total money, fetched from the order-list endpoint. onCreate loads page 1 with no date range.
 * Pull-to-refresh, load-more and the date dialog's confirm each build a JSON map of page, userId
 * and, once chosen, start and end, and pass it to orderList. orderList's callback uses the shared
 * page counter to decide whether to replace or extend mAllList, then pushes it into the adapter.
 * Tapping a row opens OrderInfoActivity with that order.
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
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.adapter.DeliveryLogListAdapter;
import com.zenvenor.imperius.bean.MyOrderBean;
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

public class DeliveryLogActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    private ListView mListView;
    private DeliveryLogListAdapter mDeliveryLogListAdapter;
    /**
     * Date range picker, given this activity twice; the sure_time2 case in onClick reads its
     * startTime and endTime text fields.
     */
    private DateTimeDialog mDateTimeDialog;
    private ImageView mCalendar;
    private TextView mTotalCount, mTotalMoney;
    private CanRefreshLayout refresh;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delivery_log);

        ImageView back = (ImageView) this.findViewById(R.id.back);
        back.setOnClickListener(this);
        mDateTimeDialog = new DateTimeDialog(this, this);

        mCalendar = (ImageView) this.findViewById(R.id.calendar);
        mCalendar.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.can_content_view);
        // The header is added before any adapter is set, so every list position is shifted by one;
        // the two total views live inside it.
        View header = LayoutInflater.from(this).inflate(R.layout.delivery_log_header, null);

        mTotalCount = (TextView) header.findViewById(R.id.total_count);
        mTotalMoney = (TextView) header.findViewById(R.id.total_money);

        mListView.addHeaderView(header);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        refresh.setStyle(1, 1);
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);
        // The first load sends only page and userId, because startTime and endTime are still null
        // until a range is confirmed.
        Map<String, String> mapLogin = new HashMap<>();
        mapLogin.put("page", page + "");
        mapLogin.put("userId", SqlUtil.getUser().getId() + "");
        String jsonLogin = new Gson().toJson(mapLogin);
        orderList(jsonLogin);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position 0 is the header view
                if (position > 0) {
                    Intent intent = new Intent();
                    // Subtracting one maps the list position past the header to the adapter index,
                    // e.g. position 3 is adapter item 2.
                    intent.putExtra("obj", mDeliveryLogListAdapter.getItem(position - 1));
                    intent.setClass(DeliveryLogActivity.this, OrderInfoActivity.class);
                    // The type extra is 3 here, while EarningsActivity sends 1 to the same target.
                    intent.putExtra("type", 3);
                    startActivityForResult(intent, 1);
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
                // Only shows the picker; nothing is fetched until its confirm click arrives as
                // sure_time2.
                mDateTimeDialog.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
                break;
            case R.id.sure_time2:
                // The fields take the range only once it passes the checks below; later
                // refreshes and load-mores send it.
                String startTime = mDateTimeDialog.startTime.getText().toString();
                String endTime = mDateTimeDialog.endTime.getText().toString();
                // Each failed check shows a toast and returns early, so the dialog stays open and
                // the previously confirmed range is kept.
                if (TextUtils.isEmpty(startTime)) {
                    Toast.makeText(DeliveryLogActivity.this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(endTime)) {
                    Toast.makeText(DeliveryLogActivity.this, "请选择结束时间", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!Tool.isDate2Bigger(startTime, endTime)) {
                    Toast.makeText(DeliveryLogActivity.this, "结束日期不能小于开始日期", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    mDateTimeDialog.dismiss();
                    this.startTime = startTime;
                    this.endTime = endTime;
                    // A new range restarts paging at 1, so the response replaces the list instead
                    // of being appended to it.
                    page = 1;
                    Map<String, String> mapLogin = new HashMap<>();
                    mapLogin.put("page", page + "");
                    mapLogin.put("userId", SqlUtil.getUser().getId() + "");
                    // Both strings are non-empty at this point, so start and end are always added
                    // here.
                    if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                        mapLogin.put("start", startTime);
                        mapLogin.put("end", endTime);
                    }
                    String jsonLogin = new Gson().toJson(mapLogin);
                    orderList(jsonLogin);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Last confirmed range, null until a confirm passes; every later refresh and load-more sends
     * it.
     */
    private String startTime, endTime;
    /**
     * Page being requested; onLoadMore raises it before sending, and the callback lowers it again
     * when that page fails, keeping it in step with what was actually loaded.
     */
    private int page = 1;
    /**
     * Rows loaded so far; on page 1 it becomes the server's list object, and later pages are
     * appended to that object.
     */
    private ArrayList<MyOrderBean.MyOrderItem> mAllList = new ArrayList<>();

    /*订单列表*/
    private void orderList(String jsonString) {
        // Tool.getParams2 builds the request from the JSON string and the endpoint; refresh and
        // load-more share this one request path and callback.
        x.http().post(Tool.getParams2(jsonString, this, "http://203.0.113.1:8080/yprs/rest/order/getOrderList.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                // Both indicators are stopped first because the callback cannot tell whether a
                // refresh or a load-more started the request.
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                // A null parse result is ignored. ret 1 counts as success, and data is decoded
                // into MyOrderBean, which carries the rows and both totals.
                if (resultBean != null) {
                    if (resultBean.getRet() == 1) {
                        MyOrderBean orderListBean = new Gson().fromJson(resultBean.getData(), MyOrderBean.class);
                        if (page == 1) {
                            mAllList = orderListBean.getResultList();
                        } else {
                            mAllList.addAll(orderListBean.getResultList());
                        }
                        mTotalMoney.setText(orderListBean.getTotalMoney() + "元");
                        mTotalCount.setText(orderListBean.getTotalCount() + "包");
                        // The adapter is created on the first successful response; after that its
                        // list field is pointed at mAllList, which is a new object after each page
                        // 1, and then notified.
                        if (mDeliveryLogListAdapter == null) {
                            mDeliveryLogListAdapter = new DeliveryLogListAdapter(DeliveryLogActivity.this, mAllList);
                            mListView.setAdapter(mDeliveryLogListAdapter);
                        } else {
                            mDeliveryLogListAdapter.list = mAllList;
                            mDeliveryLogListAdapter.notifyDataSetChanged();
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
                Toast.makeText(DeliveryLogActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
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

            // Stops the indicators and returns false, so the cached string is not taken as the
            // result.
            @Override
            public boolean onCache(String result) {
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                return false;
            }
        });
    }

    /*加载更多*/
    @Override
    public void onLoadMore() {
        // Incremented before the request so the callback's page check sees the page being fetched.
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
        // Resetting to 1 makes the callback replace mAllList; any confirmed range is kept and sent
        // again.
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
