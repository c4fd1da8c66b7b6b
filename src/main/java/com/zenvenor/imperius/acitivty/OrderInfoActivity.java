/*
 * Shows the details of one order received through the launching intent, and lets the user confirm
 * receipt, delete the order or cancel shipping, or open its tracking screens. onCreate reads the
 * order and an int "type" extra and starts a goods-list request whose reply replaces the plain
 * count text with a per-goods breakdown. The "type" value and the order status together decide
 * which of the two action buttons stay visible. Both buttons post an orderId plus a "tip" code
 * through modifyOrder, and isConfirm is set beforehand so the shared success handler knows which
 * one started it. On a reply with ret 1 the screen returns result code 1 and finishes.
 */
package com.zenvenor.imperius.acitivty;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.Express;
import com.zenvenor.imperius.bean.MyOrderBean;
import com.zenvenor.imperius.bean.OrderInfoBean;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.Tool;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class OrderInfoActivity extends BaseActivity {

    private TextView totalCount;
    /**
     * Order read from the "obj" extra; every request and the tracking taps take their ids and
     * numbers from it.
     */
    private MyOrderBean.MyOrderItem mMyOrderItem;
    private TextView mExpressMessage;
    private Button mDelectOrder;
    private Button mConfirmOrder;
    /**
     * The "type" extra: 1 hides both buttons, 3 relabels the delete button and sends tip 3, and 0
     * lets the status switch show buttons.
     */
    private int type;
    /**
     * Written just before each modifyOrder call so the success handler can tell a confirm apart
     * from a delete or cancel.
     */
    private boolean isConfirm;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_info);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("订单详情");
        // The "obj" extra must be present, since getId is called on it immediately.
        mMyOrderItem = (MyOrderBean.MyOrderItem) getIntent().getExtras().get("obj");
        Map<String, String> mapLogin = new HashMap<>();
        mapLogin.put("orderId", mMyOrderItem.getId() + "");
        String jsonLogin = new Gson().toJson(mapLogin);
        // The request is asynchronous; if it succeeds, its handler overwrites the "x<count>" text
        // set further down with the per-goods breakdown.
        getOrderInfo(jsonLogin);
        TextView orderNum = (TextView) findViewById(R.id.order_num);
        TextView status = (TextView) findViewById(R.id.status);
        TextView money = (TextView) findViewById(R.id.money);
        totalCount = (TextView) findViewById(R.id.total_count);
        TextView name = (TextView) findViewById(R.id.name);
        TextView address = (TextView) findViewById(R.id.address);
        TextView time = (TextView) findViewById(R.id.time);
        mExpressMessage = (TextView) findViewById(R.id.express_message);
        mDelectOrder = (Button) findViewById(R.id.delect_order);
        mConfirmOrder = (Button) findViewById(R.id.confirm_order);
        mDelectOrder.setOnClickListener(this);
        mConfirmOrder.setOnClickListener(this);
        mExpressMessage.setOnClickListener(this);
        // Bundle.getInt returns 0 when the key is missing, so a missing extra behaves as type 0.
        type = getIntent().getExtras().getInt("type");
        // These type rules run first, and the status switch below may override them; for example,
        // type 3 with status 1 first hides confirm, then the status branch hides delete and shows
        // it again, leaving only the cancel button.
        if (type == 1) {
            mDelectOrder.setVisibility(View.GONE);
            mConfirmOrder.setVisibility(View.GONE);
        } else if (type == 3) {
            mDelectOrder.setText("取消发货");
            mConfirmOrder.setVisibility(View.GONE);
        }
        orderNum.setText("订单号：" + mMyOrderItem.getOrderNo());
        mExpressMessage.setText("物流信息（" + mMyOrderItem.getExpressNo() + "）");
        // A status other than 0, 1 or 2 matches no case, so only the type-based visibility above
        // applies.
        switch (mMyOrderItem.getStatus()) {
            case 0:
                status.setText("已删除");
                mDelectOrder.setVisibility(View.GONE);
                mConfirmOrder.setVisibility(View.GONE);
                break;
            case 1:
                status.setText("已发货");
                mDelectOrder.setVisibility(View.GONE);
                if (type == 0) {
                    mConfirmOrder.setVisibility(View.VISIBLE);
                } else if (type == 3) {
                    mDelectOrder.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                status.setText("已收货");
                if (type == 0) {
                    mDelectOrder.setVisibility(View.VISIBLE);
                }
                mConfirmOrder.setVisibility(View.GONE);
                break;
        }
        money.setText(mMyOrderItem.getMoney() + "元");
        totalCount.setText("x" + mMyOrderItem.getCount() + "包");
        name.setText(mMyOrderItem.getReceiveName());
        address.setText(mMyOrderItem.getAddress());
        // SimpleDateFormat.format(Object) accepts a Date or a millisecond Number, so createTime
        // must be one of these.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time.setText(dateFormat.format(mMyOrderItem.getCreateTime()));
        // The dialog only gets its message here; modifyOrder's button handlers are what show it.
        mProgressDialog.setMessage("请稍等...");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.delect_order:
                mProgressDialog.show();
                Map<String, String> mapLogin = new HashMap<>();
                mapLogin.put("orderId", mMyOrderItem.getId() + "");
                // tip codes sent to the server: 3 when type is 3, 2 otherwise, and 1 from the
                // confirm button.
                if (type == 3) {
                    mapLogin.put("tip", "3");
                } else {
                    mapLogin.put("tip", "2");
                }
                // Cleared so that a successful delete or cancel shows the toast and finishes
                // without playing the sound.
                isConfirm = false;
                String jsonLogin = new Gson().toJson(mapLogin);
                modifyOrder(jsonLogin);
                break;
            case R.id.express_message:
                // several shipments are stored as ';'-separated lists
                if (mMyOrderItem.getExpressNo().split(";").length > 1) {
                    ArrayList<Express> list = new ArrayList<>();
                    // The express numbers, company names and codes are split in parallel and
                    // indexed by i, so the other two fields need at least as many ';' parts; "A;B"
                    // yields two Express entries.
                    for (int i = 0; i < mMyOrderItem.getExpressNo().split(";").length; i++) {
                        Express express = new Express();
                        express.setExpressNum(mMyOrderItem.getExpressNo().split(";")[i]);
                        express.setName(mMyOrderItem.getEname().split(";")[i]);
                        express.setCode(mMyOrderItem.getEcode().split(";")[i]);
                        list.add(express);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("list", list);
                    intent.setClass(this, ExpressListActivity.class);
                    startActivity(intent);
                    // Returning here skips the single-shipment launch below.
                    return;
                }
                Intent intent = new Intent();
                // With a single shipment the raw fields go straight through: "name" carries the
                // express number and "comname" the company name.
                intent.putExtra("code", mMyOrderItem.getEcode());
                intent.putExtra("name", mMyOrderItem.getExpressNo());
                intent.putExtra("comname", mMyOrderItem.getEname());
                intent.setClass(this, ExpressMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.confirm_order:
                mProgressDialog.show();
                mapLogin = new HashMap<>();
                mapLogin.put("orderId", mMyOrderItem.getId() + "");
                mapLogin.put("tip", "1");
                jsonLogin = new Gson().toJson(mapLogin);
                isConfirm = true;
                modifyOrder(jsonLogin);
                break;
        }
    }

    /**
     * Posts the JSON through Tool.getParams2 to the modify endpoint; every callback dismisses the
     * progress dialog, and a parsed reply always shows its message as a toast.
     */
    private void modifyOrder(String jsonString) {
        x.http().post(Tool.getParams2(jsonString, this, "http://203.0.113.1:8080/yprs/rest/order/modifyOrder.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                mProgressDialog.dismiss();
                ResultBean resultBean = new ResultBean();
                // praseJSONObject can return null, in which case nothing is shown and the screen
                // stays open.
                resultBean = resultBean.praseJSONObject(result);
                if (resultBean != null) {
                    Toast.makeText(OrderInfoActivity.this, resultBean.getMsg(), Toast.LENGTH_SHORT)
                            .show();
                    if (resultBean.getRet() == 1) {
                        if (isConfirm) {
                            Tool.playSound(R.raw.shouhuo);
                        }
                        // Result code 1 tells the caller that the order changed before this screen
                        // closes.
                        setResult(1);
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(OrderInfoActivity.this, "服务器连接失败", Toast.LENGTH_SHORT)
                        .show();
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

    /**
     * Posts the order id to the goods-list endpoint, and on ret 1 rebuilds the count text from the
     * reply. For example, a count of 5 with goods A:2 and B:3 gives the count prefix followed by
     * "A：2，B：3" inside the brackets.
     */
    private void getOrderInfo(String jsonString) {
        x.http().post(Tool.getParams2(jsonString, this, "http://203.0.113.1:8080/yprs/rest/order/getOrderGoodsList.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                mProgressDialog.dismiss();
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                // A null or failed reply leaves the "x<count>" text from onCreate unchanged.
                if (resultBean != null && resultBean.getRet() == 1) {
                    OrderInfoBean orderInfoBean = new Gson().fromJson(resultBean.getData(), OrderInfoBean.class);
                    StringBuffer sb = new StringBuffer();
                    sb.append("共");
                    sb.append(mMyOrderItem.getCount());
                    sb.append("包（");
                    for (int i = 0; i < orderInfoBean.getOrderGoodsList().size(); i++) {
                        sb.append(orderInfoBean.getOrderGoodsList().get(i).getName());
                        sb.append("：");
                        sb.append(orderInfoBean.getOrderGoodsList().get(i).getCount());
                        // The separator goes only between entries, so none follows the last one.
                        if (i < orderInfoBean.getOrderGoodsList().size() -1) {
                            sb.append("，");
                        }
                    }
                    sb.append("）");
                    totalCount.setText(sb.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(OrderInfoActivity.this, "服务器连接失败", Toast.LENGTH_SHORT)
                        .show();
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
}
