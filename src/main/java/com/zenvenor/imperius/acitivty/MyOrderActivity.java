/*
 * Shows the orders of the user from SqlUtil.getUser() as a paged list with pull-to-refresh and
 * load-more, in two categories picked with a radio group. Every list load goes through orderList,
 * which posts a JSON body of page, userId and tip, then replaces the list for page 1 or appends
 * for later pages. The fields page and type are shared state: refresh, tab switches, successful
 * order changes and a matching return from the detail screen all reset page to 1 and resend the
 * current type. Load-more increments page, and a failed or rejected load steps it back. Confirm
 * and delete clicks go through modifyOrder.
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
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.adapter.MyOrderListAdapter;
import com.zenvenor.imperius.bean.MyOrderBean;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.utils.Tool;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 我的订单
 */

public class MyOrderActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    private ListView mListView;

    private CanRefreshLayout refresh;

    private MyOrderListAdapter mMyOrderListAdapter;

    private RadioGroup mRadioGroup;

    /**
     * Backing list shown by the adapter; a page 1 reply replaces it with the server's list object,
     * later pages append to it, and the adapter's list field is pointed at it after each
     * successful load.
     */
    private ArrayList<MyOrderBean.MyOrderItem> mAllList =new ArrayList<>();

    /**
     * 1-based page sent with each list request; it is incremented before a load-more request and
     * decremented if that request fails, so a failed page 3 request leaves it at 2 and the next
     * load-more asks for page 3 again.
     */
    private int  page =1;

    /**
     * Category sent as tip in list requests, set to 1 or 2 by the radio buttons and kept across
     * refreshes and paging.
     */
    private int type =1;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order);
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("我的订单");
        back.setOnClickListener(this);
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        mListView=(ListView)findViewById(R.id.can_content_view);
        refresh=(CanRefreshLayout)findViewById(R.id.refresh);
        refresh.setStyle(1,1);
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                // Passes the clicked order to the detail screen with type 0; request code 1 is
                // matched in onActivityResult, which reloads page 1 only when that screen finishes
                // with result code 1.
                intent.putExtra("obj",mMyOrderListAdapter.getItem(position));
                intent.setClass(MyOrderActivity.this, OrderInfoActivity.class);
                intent.putExtra("type",0);
                startActivityForResult(intent,1);
            }
        });

        // The progress dialog comes from BaseActivity and is shown here only around modifyOrder
        // requests.
        mProgressDialog.setMessage("请稍等...");

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Switching category resets page to 1 so the reply replaces the list instead of
                // appending to the other category's items.
                switch (checkedId) {
                    case R.id.radio1:
                        MyOrderActivity.this.type=1;
                        page=1;
                        Map<String, String> mapLogin = new HashMap<>();
                        mapLogin.put("page", "" + page);
                        mapLogin.put("userId", "" + SqlUtil.getUser().getId());
                        mapLogin.put("tip", ""+type);
                        String jsonLogin = new Gson().toJson(mapLogin);
                        orderList(jsonLogin);
                        break;
                    case R.id.radio2:
                        MyOrderActivity.this.type=2;
                        page=1;
                        Map<String, String> mapParams = new HashMap<>();
                        mapParams.put("page", "" + page);
                        mapParams.put("userId", "" + SqlUtil.getUser().getId());
                        mapParams.put("tip", ""+type);
                        String jsonParams = new Gson().toJson(mapParams);
                        orderList(jsonParams);
                        break;
                }
            }
        });



        // Initial load: page 1 of category 1, the same category as type's starting value.
        Map<String, String> mapLogin = new HashMap<>();
        mapLogin.put("page", "" + page);
        mapLogin.put("userId", "" + SqlUtil.getUser().getId());
        mapLogin.put("tip", "1");
        String jsonLogin = new Gson().toJson(mapLogin);
        orderList(jsonLogin);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // The tag is cast to int, so these buttons must carry an Integer tag holding the order
            // id; tip 1 and tip 2 tell apart the two actions sent to the same modifyOrder request.
            case R.id.confirm:
                mProgressDialog.show();
                Map<String, String> mapLogin = new HashMap<>();
                mapLogin.put("orderId", ""+(int)v.getTag());
                mapLogin.put("tip", "1");
                String jsonLogin = new Gson().toJson(mapLogin);
                modifyOrder(jsonLogin);
                break;
            case R.id.delect_order:
                mProgressDialog.show();
                Map<String, String> mapParams = new HashMap<>();
                mapParams.put("orderId", ""+(int)v.getTag());
                mapParams.put("tip", "2");
                String jsonParams = new Gson().toJson(mapParams);
                modifyOrder(jsonParams);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Advances before the request; orderList's error and rejection paths undo this when page
        // is above 1.
        page++;
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("page", "" + page);
        mapParams.put("userId", "" + SqlUtil.getUser().getId());
        mapParams.put("tip", ""+type);
        String jsonParams = new Gson().toJson(mapParams);
        orderList(jsonParams);

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 1, so the reply replaces everything loaded so far.
        page = 1;
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("page", "" + page);
        mapParams.put("userId", "" + SqlUtil.getUser().getId());
        mapParams.put("tip", ""+type);
        String jsonParams = new Gson().toJson(mapParams);
        orderList(jsonParams);
    }

    /**
     * Sends the list request built by Tool.getParams2 and applies the reply. Because the same
     * method serves pull-to-refresh, load-more and reloads triggered in code, each callback ends
     * both the refresh and the load-more indicator.
     */
    private void orderList(String jsonString) {
        x.http().post(Tool.getParams2(jsonString, MyOrderActivity.this, "http://203.0.113.10:8080/yprs/rest/order/myOrderList.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                if (resultBean != null) {
                    if (resultBean != null && resultBean.getRet() == 1) {
                        MyOrderBean orderListBean = new Gson().fromJson(resultBean.getData(), MyOrderBean.class);
                        // Page 1 replaces the list, e.g. a refresh returning 10 items drops older
                        // items; page 2 then appends its 10 to give 20.
                        if (page == 1) {
                            mAllList = orderListBean.getResultList();
                        } else {
                            mAllList.addAll(orderListBean.getResultList());
                        }

                        // The adapter is created once on the first successful load; later loads
                        // reassign its list reference and notify it, since a page 1 reply makes
                        // mAllList a different list object.
                        if (mMyOrderListAdapter == null) {
                            mMyOrderListAdapter = new MyOrderListAdapter(MyOrderActivity.this, mAllList, MyOrderActivity.this);
                            mListView.setAdapter(mMyOrderListAdapter);
                        } else {
                            mMyOrderListAdapter.list = mAllList;
                            mMyOrderListAdapter.notifyDataSetChanged();
                        }

                    } else if (page > 1) {
                        // A reply without ret 1 for a later page rolls page back so the same page
                        // is requested on the next load-more.
                        page--;
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure undoes the load-more increment the same way; page 1 is never
                // lowered.
                if (page > 1) {
                    page--;
                }
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                Toast.makeText(MyOrderActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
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
                // Returning false means the cached response is not used in place of the network
                // result.
                return false;
            }
        });
    }
    /**
     * Posts a confirm or delete for one order and shows the server's message. On ret 1 it reloads
     * page 1 of the current category so the change appears in the list; the dialog shown by
     * onClick is dismissed in each callback.
     */
    private void modifyOrder(String jsonString) {
        x.http().post(Tool.getParams2(jsonString, MyOrderActivity.this, "http://203.0.113.10:8080/yprs/rest/order/modifyOrder.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                mProgressDialog.dismiss();
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                if (resultBean != null) {
                    // The server message is shown whether the change succeeded or not.
                    Toast.makeText(MyOrderActivity.this, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    if (resultBean.getRet()==1) {
                        page = 1;
                        Map<String, String> mapParams = new HashMap<>();
                        mapParams.put("page", "" + page);
                        mapParams.put("userId", "" + SqlUtil.getUser().getId());
                        mapParams.put("tip", ""+type);
                        String jsonParams = new Gson().toJson(mapParams);
                        orderList(jsonParams);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MyOrderActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                mProgressDialog.dismiss();
            }

            @Override
            public void onFinished() {
                mProgressDialog.dismiss();
            }

            @Override
            public boolean onCache(String result) {
                mProgressDialog.dismiss();
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the detail screen started from the list; result code 1 reloads page 1
        // of the current category.
        if (requestCode == 1&&resultCode==1) {
            page = 1;
            Map<String, String> mapParams = new HashMap<>();
            mapParams.put("page", "" + page);
            mapParams.put("userId", "" + SqlUtil.getUser().getId());
            mapParams.put("tip", ""+type);
            String jsonParams = new Gson().toJson(mapParams);
            orderList(jsonParams);
        }
    }
}
