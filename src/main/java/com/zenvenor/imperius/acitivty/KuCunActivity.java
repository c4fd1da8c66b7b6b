/*
 * Shows the logged-in user's inventory. onCreate sends the stored user's id to the server while a
 * progress dialog is showing. A successful reply fills the list through KuCunListAdapter and shows
 * the total stock reported by the server. Each callback below dismisses the dialog, so it closes
 * whether the request succeeds, fails or is cancelled.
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
import com.zenvenor.imperius.adapter.KuCunListAdapter;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.bean.SelectGoodsBean;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.utils.Tool;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class KuCunActivity extends BaseActivity {

    private ListView mListView;
    private KuCunListAdapter mKuCunListAdapter;
    private TextView kucun_count;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_kucun);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        kucun_count = (TextView) findViewById(R.id.kucun_count);
        // The title view is shared layout, so the screen name is set here in code.
        title.setText("我的库存");
        mListView = (ListView) findViewById(R.id.listview);
        Map<String, String> map = new HashMap<>();

        // The id is sent as a string, so a user id of 7 becomes {"userId":"7"}. SqlUtil.getUser()
        // must return a stored user.
        map.put("userId", "" + SqlUtil.getUser().getId());

        // The dialog is shown before the request starts, and the callbacks close it.
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
        String json = new Gson().toJson(map);
        getAllGoods(json);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }


    private void getAllGoods(String json) {
        x.http().post(Tool.getParams2(json, KuCunActivity.this, "http://203.0.113.1:8080/yprs/rest/order/getAllGoods.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                mProgressDialog.dismiss();
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                // Only a parsed reply with ret 1 fills the list. In any other case the list stays
                // empty and the count text is unchanged.
                if (resultBean != null) {
                    if (resultBean.getRet() == 1) {
                        SelectGoodsBean selectGoodsBean = new Gson().fromJson(resultBean.getData(), SelectGoodsBean.class);
                        mKuCunListAdapter = new KuCunListAdapter(KuCunActivity.this, selectGoodsBean.getGoodsList());
                        mListView.setAdapter(mKuCunListAdapter);
                        // The total comes from the reply's totalStock field rather than being
                        // summed from the list.
                        kucun_count.setText("库存总量："+selectGoodsBean.getTotalStock());
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure shows a toast and closes the dialog.
                Toast.makeText(KuCunActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                mProgressDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // onFinished also closes the dialog, which covers paths where the other callbacks
                // did not.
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
