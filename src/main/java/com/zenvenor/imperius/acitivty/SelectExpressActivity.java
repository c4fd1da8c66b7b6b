/*
 * Fetches the list of express companies from the server and hands the one the user taps back to
 * the caller. onCreate shows the loading dialog and posts an empty JSON object to getAllExpress.
 * If the reply's ret is 1, the response data becomes an ExpressListBean whose list backs the
 * adapter. Tapping a row puts that adapter item under the "express" extra, sets result code 1 and
 * finishes. Back finishes without setting a result.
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
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.adapter.ExpressListAdapter;
import com.zenvenor.imperius.bean.ExpressListBean;
import com.zenvenor.imperius.bean.IntentGoods;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.Tool;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

public class SelectExpressActivity extends BaseActivity {
    private ListView mListView;

    /**
     * Created only in onSuccess; it stays null until the list has loaded.
     */
    private ExpressListAdapter mExpressListAdapter;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_goods);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("选择快递公司");
        mListView = (ListView) findViewById(R.id.listview);
        // The endpoint gets no fields, so the empty map is sent as {}.
        Map<String,String> map = new HashMap<>();
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
        // The request is asynchronous, so the list stays empty until onSuccess sets the adapter.
        getAllExpress(new Gson().toJson(map));
        // Rows exist only once the adapter is set, so mExpressListAdapter is non-null whenever a
        // tap arrives.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                IntentGoods intentGoods = new IntentGoods();
                intent.putExtra("express", mExpressListAdapter.getItem(position));
                // The caller gets result code 1 with the chosen item under the "express" extra.
                setResult(1, intent);
                finish();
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
        }
    }

    private void getAllExpress(String jsonString) {

        x.http().post(Tool.getParams2(jsonString,this, "http://203.0.113.10:8080/yprs/rest/order/getAllExpress.shtml"),
                new org.xutils.common.Callback.CacheCallback<String>() {

                    @Override
                    public boolean onCache(String result) {
                        // Returning false keeps the network request going, so only a fresh reply
                        // fills the list.
                        mProgressDialog.dismiss();
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.i("result", result);
                        mProgressDialog.dismiss();
                        ResultBean resultBean = new ResultBean();
                        resultBean = resultBean.praseJSONObject(result);
                        // A null parse or a ret other than 1 leaves the list empty with no
                        // message, and the dialog is already dismissed.
                        if (resultBean != null) {
                            if (resultBean.getRet() == 1){
                                ExpressListBean expressListBean = new Gson().fromJson(resultBean.getData(), ExpressListBean.class);
                                mExpressListAdapter = new ExpressListAdapter(SelectExpressActivity.this, expressListBean.getExpressList());
                                mListView.setAdapter(mExpressListAdapter);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Shown for any transport or server failure; the list stays empty.
                        Toast.makeText(SelectExpressActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void onFinished() {
                        // Runs after every outcome, so the loading dialog never stays open.
                        mProgressDialog.dismiss();
                    }
                });
    }



}
