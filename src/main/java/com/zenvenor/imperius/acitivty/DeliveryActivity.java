/*
 * Builds and submits a shipment order. The screen collects goods, a receiver, an amount, an
 * address and one or more courier entries, then posts them to a server as one JSON object. Picker
 * screens are opened with startActivityForResult, and onActivityResult copies their replies into
 * fields and text views; the commit branch of onClick reads those back, checks them and hands the
 * JSON to addOrder. The type field, set by the radio group, chooses between one courier (mExpress
 * plus a typed or scanned number) and a list of couriers (mExpressList, whose numbers fill the
 * disabled number field).
 */
package com.zenvenor.imperius.acitivty;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.AllUserBean;
import com.zenvenor.imperius.bean.Express;
import com.zenvenor.imperius.bean.Goods;
import com.zenvenor.imperius.bean.IntentGoods;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.utils.Tool;
import com.google.gson.Gson;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Picker replies arrive in separate onActivityResult calls, so their values are kept in fields
 * until the commit button reads them all together.
 */
public class DeliveryActivity extends BaseActivity {

    private TextView mSelectGoods;
    /**
     * Set only by the goods picker reply (request 1); stays null until goods are chosen, and
     * commit refuses to send while it is null.
     */
    private IntentGoods intentGoods;
    private EditText mMoney, mAddress, mCouriernum;
    private TextView mPostNum, mSelectUser,mExpressName;
    /**
     * Set only by the receiver picker reply (request 2); commit reads its id as receiveId and
     * refuses to send while it is null.
     */
    private AllUserBean.UserItem userItem;
    private RadioGroup mRadioGroup;
    /**
     * 1 means a single courier and 2 means a list of couriers; it starts at 1, only the radio
     * listener changes it, and it is sent as the "type" value.
     */
    private int type = 1;
    private ImageView mAddExpress, mMinExpress, scan;
    private LinearLayout mEditExpress;
    /**
     * Courier chosen through the picker (request 3). It is read only in mode 1, is cleared when
     * switching to mode 2, and may stay null, in which case ecode and ename are left out of the
     * order.
     */
    private Express mExpress;
    /**
     * Grows by one entry per add-courier reply (request 4) and shrinks from the end through
     * min_express; it is cleared when switching to mode 1 and read only in mode 2.
     */
    private ArrayList<Express> mExpressList = new ArrayList<>();

    /**
     * Both the storage and the camera requests use this one code, so their results cannot be told
     * apart by code alone.
     */
    private final int PERMISSIONS_REQUEST_SCAN = 8;


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        TextView log = (TextView) findViewById(R.id.save);
        mSelectGoods = (TextView) findViewById(R.id.select_goods);
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        mSelectUser = (TextView) findViewById(R.id.select_user);
        mCouriernum = (EditText) findViewById(R.id.courier_num);
        mPostNum = (TextView) findViewById(R.id.post_num);
        mMoney = (EditText) findViewById(R.id.money);
        mAddress = (EditText) findViewById(R.id.address);
        mExpressName = findViewById(R.id.select_express);
        mAddExpress = findViewById(R.id.add_express);
        mAddExpress.setOnClickListener(this);
        mMinExpress = findViewById(R.id.min_express);
        scan = findViewById(R.id.scan);
        mMinExpress.setOnClickListener(this);
        scan.setOnClickListener(this);
        mEditExpress = findViewById(R.id.edit_express);
        Button commit = (Button) findViewById(R.id.commit);
        commit.setOnClickListener(this);

        title.setText("发货");
        log.setText("发货记录");
        log.setOnClickListener(this);
        mSelectGoods.setOnClickListener(this);
        mSelectUser.setOnClickListener(this);
        mExpressName.setOnClickListener(this);
        mProgressDialog.setMessage("请稍等...");
        // Switching mode clears the courier inputs of the mode being left, so values from one mode
        // are never sent in the other. In mode 2 the number field is disabled and the scan button
        // is hidden, because the number text is built from the added list instead.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio1:
                        type = 1;
                        mExpressList.clear();
                        mExpressName.setText("");
                        mCouriernum.setText("");
                        mCouriernum.setHint("填写快递单号");
                        mCouriernum.setEnabled(true);
                        mEditExpress.setVisibility(View.GONE);
                        scan.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radio2:
                        type = 2;
                        mExpress = null;
                        mExpressName.setText("");
                        mCouriernum.setText("");
                        mCouriernum.setHint("添加快递单号");
                        mCouriernum.setEnabled(false);
                        mEditExpress.setVisibility(View.VISIBLE);
                        scan.setVisibility(View.GONE);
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
            case R.id.save:
                Intent intent = new Intent();
                intent.setClass(this, DeliveryLogActivity.class);
                startActivity(intent);
                break;
            case R.id.scan:
                initPermissions();
                break;
            case R.id.select_express:
                // The single-courier picker opens only in mode 1; in mode 2 this text shows the
                // joined names of the list and is not picked directly.
                if (type == 1) {
                    Intent intent3 = new Intent();
                    intent3.setClass(this, SelectExpressActivity.class);
                    startActivityForResult(intent3, 3);
                }
                break;
            case R.id.commit:
                String couriernum = mCouriernum.getText().toString().trim();
                String postNum = mPostNum.getText().toString().trim();
                String moneyText = mMoney.getText().toString().trim();
                // The amount is cut to a whole number before sending, not rounded: "22.9" is sent
                // as "22" and "0.5" as "0". Text that is not a number, such as ".", counts as no
                // amount.
                String money;
                try {
                    money = TextUtils.isEmpty(moneyText) ? "" : ((int) Float.parseFloat(moneyText)) + "";
                } catch (NumberFormatException e) {
                    money = "";
                }
                String address = mAddress.getText().toString().trim();

                // The checks run in this order, and the first failure shows its message and
                // returns before the progress dialog is shown or anything is sent. An amount that
                // failed to parse above is already empty here, so it fails the amount check.
                if (TextUtils.isEmpty(couriernum)) {
                    Toast.makeText(this, "请输入快递单号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (intentGoods == null) {
                    Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(postNum)) {
                    Toast.makeText(this, "请输入邮寄数量", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(money)) {
                    Toast.makeText(this, "请输入总金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (userItem == null) {
                    Toast.makeText(this, "请选择收货人", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(address)) {
                    Toast.makeText(this, "请输入收货地址", Toast.LENGTH_SHORT).show();
                    return;
                }

                Map<String, String> map = new HashMap<String, String>();
                map.put("type", "" + type);
                map.put("userId", "" + SqlUtil.getUser().getId());
                map.put("receiveId", "" + userItem.getId());
                map.put("expressNo", couriernum);

                // In mode 1 the single courier's code and name are sent only if one was picked;
                // otherwise the order carries only expressNo.
                if (type == 1){
                    //单快递发货
                    if (mExpress!=null){
                        map.put("ecode",mExpress.getCode());
                        map.put("ename",mExpress.getName());
                    }
                }else {
                    //多快递发货
                    StringBuffer sb = new StringBuffer();
                    StringBuffer sb2 = new StringBuffer();

                    // Names and codes are joined in list order with ';' between entries and none
                    // at the end: entries A and B with codes a and b give ename "A;B" and ecode
                    // "a;b". An empty list gives an empty string for both.
                    for (int i = 0;i<mExpressList.size();i++){

                        sb.append(mExpressList.get(i).getName());
                        if (i<mExpressList.size()-1){
                            sb.append(";");
                        }
                        sb2.append(mExpressList.get(i).getCode());
                        if (i<mExpressList.size()-1){
                            sb2.append(";");
                        }

                    }
                    map.put("ecode",sb2.toString());
                    map.put("ename",sb.toString());

                }

                // Each chosen goods item becomes {"goodsId": …, "count": …}. A JSONException on
                // one item only skips that item; the rest are still sent.
                JSONArray array = new JSONArray();
                for (int i = 0; i < intentGoods.getList().size(); i++) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("goodsId", intentGoods.getList().get(i).getGoodsId());
                        object.put("count", intentGoods.getList().get(i).getCount());
                        array.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The dialog is shown only after every check has passed; the addOrder callbacks
                // dismiss it.
                mProgressDialog.show();
                map.put("orderGoods", array.toString());
                map.put("count", postNum);
                map.put("money", money);
                map.put("address", address);
                // Gson turns the whole map into one flat JSON object whose values are all strings,
                // so orderGoods carries the goods array as an embedded JSON string rather than as
                // a nested array.
                addOrder(new Gson().toJson(map));
                break;
            case R.id.min_express:
                // With three entries, the last is dropped and the two left are rebuilt into the
                // name and number texts. With exactly one entry, the list and both texts are
                // cleared. With none, nothing happens.
                if (mExpressList.size() > 1) {
                    mExpressList.remove(mExpressList.size() - 1);
                    // Rebuilds the text from what is left after removing the last entry, joined
                    // with ';' as the add path does.
                    StringBuffer sb = new StringBuffer();
                    StringBuffer sb2 = new StringBuffer();
                    for (int i = 0; i < mExpressList.size(); i++) {
                        if (i > 0) { sb.append(";"); sb2.append(";"); }
                        sb.append(mExpressList.get(i).getName());
                        sb2.append(mExpressList.get(i).getExpressNum());
                    }
                    mExpressName.setText(sb.toString());
                    mCouriernum.setText(sb2.toString());
                } else if (mExpressList.size() == 1) {
                    mExpressList.clear();
                    mExpressName.setText("");
                    mCouriernum.setText("");
                }
                break;
            case R.id.add_express:
                Intent intent4 = new Intent();
                intent4.setClass(this, AddExpressActivity.class);
                startActivityForResult(intent4, 4);
                break;
            case R.id.select_goods:
                Intent intent1 = new Intent();
                intent1.setClass(this, SelectGoodsActivity.class);
                startActivityForResult(intent1, 1);
                break;
            case R.id.select_user:
                Intent intent2 = new Intent();
                intent2.setClass(this, SelectUserActivity.class);
                startActivityForResult(intent2, 2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the scanner reply uses RESULT_OK; it reads the "result" extra and replaces whatever
        // number was typed.
        if (requestCode == 100 && resultCode == RESULT_OK) {

            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            mCouriernum.setText(result);

        }

        // The picker screens answer with result code 1 rather than RESULT_OK, so each branch below
        // tests for 1.
        if (requestCode == 1 && resultCode == 1) {
            intentGoods = (IntentGoods) data.getExtras().get("goods");


            // Totals are summed over the chosen items. For example, A with count 2 at price 3.5
            // and B with count 1 at price 10 give postNum 3, price 17.0 and the text "A（2）,B（1）",
            // with a comma only between items.
            double price = 0;
            StringBuffer sb = new StringBuffer();
            int postNum = 0;
            for (int i = 0; i < intentGoods.getList().size(); i++) {
                postNum = postNum + intentGoods.getList().get(i).getCount();
                double price1 = intentGoods.getList().get(i).getPrice();
                price = price + intentGoods.getList().get(i).getCount() * price1;
                sb.append(intentGoods.getList().get(i).getName());
                sb.append("（");
                sb.append(intentGoods.getList().get(i).getCount());
                sb.append("）");
                if (i != intentGoods.getList().size() - 1) {
                    sb.append(",");
                }


            }
            mPostNum.setText(postNum + "");
            mSelectGoods.setText(sb.toString());
            // The amount is shown as the double's text, such as "17.0". The user can still edit
            // it, and commit cuts it to a whole number, "17".
            mMoney.setText(price + "");

        }
        if (requestCode == 2 && resultCode == 1) {
            // A new receiver pick replaces the previous one; only the nick is shown, while the id
            // is what commit sends.
            userItem = (AllUserBean.UserItem) data.getExtras().get("user");
            mSelectUser.setText(userItem.getNick());
        }
        if (requestCode == 3 && resultCode == 1) {
            // Replaces any earlier single-courier pick; the courier number field is left as it
            // was.
            mExpress = (Express) data.getExtras().get("express");
            mExpressName.setText(mExpress.getName());

        }
        // Each reply appends one courier, and both texts are rebuilt from the whole list, so they
        // always match its order. For example, adding C after A gives names "A;C" and numbers
        // joined the same way from each entry's express number.
        if (requestCode == 4 && resultCode == 1) {
            Express express = (Express) data.getExtras().get("express");
            mExpressList.add(express);
            StringBuffer sb = new StringBuffer();
            StringBuffer sb2 = new StringBuffer();
            for (int i = 0; i < mExpressList.size(); i++) {
                sb.append(mExpressList.get(i).getName());
                if (i < mExpressList.size() - 1) {
                    sb.append(";");
                }
                sb2.append(mExpressList.get(i).getExpressNum());
                if (i < mExpressList.size() - 1) {
                    sb2.append(";");
                }
            }
            mExpressName.setText(sb.toString());
            mCouriernum.setText(sb2.toString());
        }
    }

    private void initPermissions() {
        // Storage permission is checked first, and the camera is not checked while storage is
        // missing, so one tap asks for at most one permission. When a rationale is due, only a
        // hint toast is shown and no request is made.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "请在 设置-应用管理 中开启此应用的储存授权。",
                        Toast.LENGTH_SHORT).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_SCAN);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    Toast.makeText(this, "请在 设置-应用管理 中开启此应用的相机授权。",
                            Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            PERMISSIONS_REQUEST_SCAN);
                }
            } else {
                // Reached only when both permissions are held; request code 100 is the one
                // onActivityResult matches for the scanned text.
                Intent intent = new Intent(DeliveryActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 100);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Replies to both permission requests land here under the same code, and only the first
        // grant result is looked at.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_SCAN: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
            }
        }
    }

    /**
     * Posts the order JSON through xUtils, with the request built by Tool.getParams2. Every
     * callback dismisses the progress dialog, so it does not stay up whichever way the request
     * ends.
     */
    private void addOrder(String jsonString) {
        x.http().post(Tool.getParams2(jsonString, this, "http://203.0.113.10:8080/yprs/rest/order/addOrder.shtml"),
                new Callback.CacheCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("result", result);
                        mProgressDialog.dismiss();
                        ResultBean resultBean = new ResultBean();
                        // The reply is parsed into a ResultBean, and nothing more is done if
                        // parsing gives null.
                        resultBean = resultBean.praseJSONObject(result);
                        if (resultBean != null) {
                            // The server message is shown whatever the outcome. Only ret 1 plays
                            // the shipment sound and closes the screen; any other value keeps the
                            // filled form open so the user can retry.
                            Toast.makeText(DeliveryActivity.this, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                            if (resultBean.getRet() == 1) {
                                Tool.playSound(R.raw.fahuo);
                                finish();

                            }

                        }
                    }

                    @Override
                    public boolean onCache(String result) {
                        mProgressDialog.dismiss();
                        return false;
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A network or server failure keeps the form and all picked values, so the
                        // user can tap commit again.
                        Toast.makeText(DeliveryActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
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
                });
    }
}
