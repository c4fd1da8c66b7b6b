/*
 * Shows a shipment's tracking list. The company name and tracking number come from the launching
 * intent and are displayed at once, then the company code and number are posted as JSON. On a ret
 * of 1, the reply's data is parsed into ExpressMessageBean and its list feeds the ListView
 * adapter; otherwise the server message is toasted.
 */
package com.zenvenor.imperius.acitivty;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.adapter.ExpressMessageListAdapter;
import com.zenvenor.imperius.bean.ExpressMessageBean;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.Tool;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 物流信息: extras "code" 快递公司编码, "name" 快递单号, "comname" 快递公司名称
 */
public class ExpressMessageActivity extends BaseActivity {

    private ListView mListView;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_message);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("物流信息");
        TextView company = (TextView) findViewById(R.id.company);
        TextView expressNo = (TextView) findViewById(R.id.express_no);
        mListView = (ListView) findViewById(R.id.listview);
        company.setText(getIntent().getStringExtra("comname"));
        // The same "name" extra serves as the displayed number here and as expressNo in the
        // request below.
        expressNo.setText(getIntent().getStringExtra("name"));

        Map<String, String> map = new HashMap<>();
        map.put("code", getIntent().getStringExtra("code"));
        map.put("expressNo", getIntent().getStringExtra("name"));
        // Unlike the form screens, the dialog is shown in onCreate, because the request starts as
        // soon as the page opens.
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
        getExpressMessage(new Gson().toJson(map));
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

    private void getExpressMessage(String json) {
        x.http().post(Tool.getParams2(json, this, "http://203.0.113.10:8080/yprs/rest/order/getExpressMessage.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                mProgressDialog.dismiss();
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                if (resultBean != null) {
                    if (resultBean.getRet() == 1) {
                        // The reply's data is put through Gson a second time to turn it into
                        // ExpressMessageBean.
                        ExpressMessageBean bean = new Gson().fromJson(resultBean.getData(), ExpressMessageBean.class);
                        // A new adapter is set for each successful reply, and the list stays empty
                        // until this runs.
                        mListView.setAdapter(new ExpressMessageListAdapter(ExpressMessageActivity.this, bean.getList()));
                    } else {
                        Toast.makeText(ExpressMessageActivity.this, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A connection failure shows a fixed message and leaves the list empty; nothing
                // here sends the request again, so the page must be reopened to retry.
                Toast.makeText(ExpressMessageActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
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
                // Returning false tells xUtils not to trust the cached string as the result.
                return false;
            }
        });
    }
}
