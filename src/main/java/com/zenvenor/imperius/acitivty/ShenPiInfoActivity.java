/*
 * Shows one approval request handed over in the launching Intent and lets the user approve or
 * reject it. onCreate reads the "type" int and the "obj" ShenpiListItem extras, fills the views,
 * and for types 2 and 3 hides the button bar and shows the matching status label instead. A click
 * on agree or reject builds a JSON object with the item id and a status of "2" or "3" and passes
 * it to getData. getData posts it and closes the screen when the response's ret is 1. item is set
 * only in onCreate and read by onClick, so the buttons depend on onCreate having received both
 * extras.
 */
package com.zenvenor.imperius.acitivty;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.bean.ShenpiListItem;
import com.zenvenor.imperius.utils.Tool;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShenPiInfoActivity extends BaseActivity {

    private TextView level, reject_tv, agree_tv, name, time, phone, content, agree, reject;
    private LinearLayout bottom_layout;
    /**
     * Holds the request's current state from the Intent. 2 and 3 are the same values onClick sends
     * as status for agree and reject, so those requests get a status label and no buttons.
     */
    private int type;
    private ShenpiListItem item;
    private ImageView img;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shenpi_info);
        mProgressDialog.setMessage("请稍等...");

        ImageView back = (ImageView) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("申请报告详情");
        back.setOnClickListener(this);

        level = (TextView) findViewById(R.id.level);
        reject_tv = (TextView) findViewById(R.id.reject_tv);
        agree_tv = (TextView) findViewById(R.id.agree_tv);
        name = (TextView) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.time);
        phone = (TextView) findViewById(R.id.phone);
        content = (TextView) findViewById(R.id.content);
        agree = (TextView) findViewById(R.id.agree);
        reject = (TextView) findViewById(R.id.reject);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        img = (ImageView) findViewById(R.id.img);

        // getExtras() must not be null, and "obj" must hold a ShenpiListItem, or the cast throws.
        type = getIntent().getExtras().getInt("type");
        item = (ShenpiListItem) getIntent().getExtras().get("obj");
        level.setText(item.getGrade() + "级");
        // Any other type leaves both labels as the layout sets them and keeps the agree and reject
        // buttons visible.
        if(type == 2){
            agree_tv.setVisibility(View.VISIBLE);
            bottom_layout.setVisibility(View.GONE);
        }else if(type == 3){
            reject_tv.setVisibility(View.VISIBLE);
            bottom_layout.setVisibility(View.GONE);
        }

        name.setText(item.getName());
        phone.setText(item.getTel());
        content.setText(item.getContent());

        // Formats with minute precision and a 24-hour clock.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        time.setText(df.format(item.getCreateDate()));

        // Glide loads the image asynchronously and ties the request to this activity's lifecycle.
        Glide.with(this).load(item.getImages()).into(img);
        reject.setOnClickListener(this);
        agree.setOnClickListener(this);

    }

    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.reject:
                Map<String, String> mapLogin = new HashMap<>();
                // The id is turned into a string so the map holds only strings. Gson then writes
                // an object like {"id":"7","status":"3"}, with the keys in HashMap order.
                mapLogin.put("id",""+item.getId());
                mapLogin.put("status", "3");
                String jsonLogin = new Gson().toJson(mapLogin);
                getData(jsonLogin);
                break;
            case R.id.agree:
                Map<String, String> mapLogin2 = new HashMap<>();
                mapLogin2.put("id", ""+item.getId());
                mapLogin2.put("status", "2");
                String jsonLogin2 = new Gson().toJson(mapLogin2);
                getData(jsonLogin2);
                break;
        }
    }

    //网络请求
    private void getData(String jsonString) {
        // The JSON and this activity go to Tool.getParams2 together with the endpoint, and it
        // returns the request parameters.
        RequestParams params = Tool.getParams2(jsonString,this,
                "http://203.0.113.10:8080/yprs/rest/personal/checkApplyGrade.shtml");
        // The post is asynchronous. Each callback below dismisses the progress dialog, so it
        // closes on whichever path ends the request, and onFinished repeats the dismissal.
        x.http().post(params,
                new Callback.CacheCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        Log.i("result", result);
                        mProgressDialog.dismiss();
                        ResultBean resultBean = new ResultBean();
                        // praseJSONObject replaces the empty bean. A null result gives no toast
                        // and leaves the screen open.
                        resultBean = resultBean.praseJSONObject(result);
                        if (resultBean != null) {
                            Toast.makeText(ShenPiInfoActivity.this, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                            // The server's message is always toasted. Only ret 1 closes the
                            // screen, so any other value leaves the buttons available for another
                            // try.
                            if(resultBean.getRet() == 1){
                                finish();
                            }
                        }
                    }

                    @Override
                    public boolean onCache(String result) {
                        mProgressDialog.dismiss();
                        // Returning false tells xUtils not to take the cached body as the result.
                        return false;
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Network and server failures show a fixed toast and keep the screen open.
                        Toast.makeText(ShenPiInfoActivity.this,"服务器连接失败",Toast.LENGTH_SHORT).show();
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void onFinished() {
                        mProgressDialog.dismiss();
                    }
                });
    }
}
