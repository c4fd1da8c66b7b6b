/*
 * Shows an agency member's profile, passed in as the "obj" extra. When the "type" extra is 1 it
 * also lets the user switch to an edit form and save changes to the server. onCreate fills both
 * the read-only display and the edit fields from the same MyAgencyItem and seeds mProvince and
 * mCity from it. The address popup and the occupation picker then update the edit form and those
 * fields. On save, the entered values are captured, shown in the display at once and sent as a
 * JSON map through modifyAgentData. Only after the server answers with ret 1 are they written back
 * into the item, which is returned with result code 1.
 */
package com.zenvenor.imperius.acitivty;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.MyAgencyItem;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.Tool;
import com.zenvenor.imperius.view.ChangeAddressPopwindow;
import com.zenvenor.imperius.view.CircleImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AgentDataActivity extends BaseActivity{

    private LinearLayout mShowLayout;
    private LinearLayout mEditLayout;
    private TextView mTotalCount;
    private TextView mPhone;
    private TextView mRemark;
    private TextView mJob;
    private TextView mAddress;
    private EditText mEditName;
    private EditText mEditRemark;
    private EditText mEditPhone;
    private TextView mRenshu;
    private TextView mName2;
    private TextView mName;
    private CircleImageView mHeadImg;
    private TextView mSave;
    private TextView mProfessional;
    private ChangeAddressPopwindow mChangeAddressPopwindow;
    private TextView mEditAddress;
    private ImageView mEdit;
    /**
     * The item received from the caller. It is changed only after a successful save and is then
     * sent back in the result.
     */
    private MyAgencyItem mMyAgencyItem;
    /**
     * A value of 1 shows the phone line and the edit button; any other value hides both, which
     * leaves the screen view-only.
     */
    private int type;
    /**
     * Province and city for the request. They start as the item's values and are replaced only
     * when the address popup reports a choice; the area the popup also reports is not kept.
     */
    private String mProvince;
    private String mCity;
    /**
     * job, remark, phone and name are captured at save time so the async callback can copy them
     * into the item once the server accepts them.
     */
    private String job;
    private String remark;
    private String phone;
    private String name;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_data);
        // The caller supplies both extras. A missing "type" reads as 0, which gives the view-only
        // layout.
        mMyAgencyItem = (MyAgencyItem)getIntent().getExtras().get("obj");
        type = getIntent().getExtras().getInt("type");

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("代理商资料");
        // The progress dialog is inherited from the base class. Only its message is set here; it
        // is shown at save.
        mProgressDialog.setMessage("请稍等...");
        mChangeAddressPopwindow = new ChangeAddressPopwindow(this);
        // The popup's starting selection is fixed and is not taken from the item's address.
        mChangeAddressPopwindow.setAddress("河南", "郑州", "中原区");
        mChangeAddressPopwindow.setAddresskListener(new ChangeAddressPopwindow.OnAddressCListener() {
            @Override
            public void onClick(String province, String city, String area) {
                // Two spaces separate province and city, the same format used for the item's
                // address in onCreate and at save.
                mEditAddress.setText(province+"  "+city);
                mProvince = province;
                mCity = city;
            }
        });
        mEdit = (ImageView) findViewById(R.id.edit);
        mSave = (TextView) findViewById(R.id.edit_save);
        mShowLayout = (LinearLayout) findViewById(R.id.show_layout);
        mProfessional = (TextView) findViewById(R.id.professional);
        mEditLayout = (LinearLayout) findViewById(R.id.edit_layout);
        mEditAddress = (TextView) findViewById(R.id.edit_address);
        mHeadImg = (CircleImageView) findViewById(R.id.head_img);
        mName = (TextView) findViewById(R.id.name);
        mTotalCount = (TextView) findViewById(R.id.total_count);
        mRenshu = (TextView) findViewById(R.id.renshu);
        mName2 = (TextView) findViewById(R.id.name2);
        mRemark = (TextView) findViewById(R.id.remark);
        mPhone = (TextView) findViewById(R.id.phone);
        mJob = (TextView) findViewById(R.id.job);
        mAddress = (TextView) findViewById(R.id.address);
        mEditName = (EditText) findViewById(R.id.edit_name);
        mEditRemark = (EditText) findViewById(R.id.edit_remark);
        mEditPhone = (EditText) findViewById(R.id.edit_phone);
        if(this.type == 1)
        {
            mPhone.setVisibility(View.VISIBLE);
            mEdit.setVisibility(View.VISIBLE);
        }
        else
        {
            mPhone.setVisibility(View.GONE);
            mEdit.setVisibility(View.GONE);
        }
        // Listeners are attached even when type hides the edit button, since a hidden view gets no
        // clicks.
        mEdit.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mProfessional.setOnClickListener(this);
        mEditAddress.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(mMyAgencyItem.getHeadImage(), mHeadImg);
        mName.setText(mMyAgencyItem.getNick());
        // The counts get the 包 and 人 unit suffixes. The display lines below carry label prefixes,
        // while the edit fields get the raw values.
        mTotalCount.setText(mMyAgencyItem.getTotalCount() + "包");
        mRenshu.setText(mMyAgencyItem.getTotalMan() + "人");
        mName2.setText("姓名：" + mMyAgencyItem.getNick());
        mRemark.setText("备注：" + mMyAgencyItem.getAliasName());
        mPhone.setText("电话：" + mMyAgencyItem.getPhone());
        mJob.setText("职业：" + mMyAgencyItem.getJob());
        mAddress.setText("地址：" + mMyAgencyItem.getProvince() + "  " + mMyAgencyItem.getCity());
        mEditName.setText(mMyAgencyItem.getNick());
        mEditRemark.setText(mMyAgencyItem.getAliasName());
        mEditPhone.setText(mMyAgencyItem.getPhone());
        mEditAddress.setText(mMyAgencyItem.getProvince() + "  " + mMyAgencyItem.getCity());
        // The occupation sits in a TextView that opens a picker rather than in an EditText, so it
        // changes only through the picker result.
        mProfessional.setText(mMyAgencyItem.getJob());
        // Seeding these means a save that never touches the address popup still sends the item's
        // existing province and city.
        mProvince = mMyAgencyItem.getProvince();
        mCity = mMyAgencyItem.getCity();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
            // Edit swaps the display layout for the edit layout and the edit button for save; save
            // swaps them back.
            case R.id.edit:
                mEdit.setVisibility(View.GONE);
                mSave.setVisibility(View.VISIBLE);
                mShowLayout.setVisibility(View.GONE);
                mEditLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.edit_save:
                // The job is read from the picker's text view. The address comes from mProvince
                // and mCity, not from the text of mEditAddress.
                name = mEditName.getText().toString();
                phone = mEditPhone.getText().toString();
                job = mProfessional.getText().toString();
                remark = mEditRemark.getText().toString();
                mEdit.setVisibility(View.VISIBLE);
                mSave.setVisibility(View.GONE);
                mShowLayout.setVisibility(View.VISIBLE);
                mEditLayout.setVisibility(View.GONE);
                // The display is updated before the request is sent, so it shows the new values
                // whatever the server answers. mMyAgencyItem keeps the old values unless ret is 1.
                mName2.setText("姓名：" + name);
                mName.setText(name);
                mRemark.setText("备注：" + remark);
                mPhone.setText("电话：" + phone);
                mJob.setText("职业：" + job);
                mAddress.setText("地址：" + mProvince + "  " + mCity);
                mProgressDialog.show();
                // userId is the item id turned into a string. name is sent as "nick" and remark as
                // "aliasName". For example, a province of 河南 and a city of 郑州 go under the
                // "province" and "city" keys.
                Map<String, String> map = new HashMap<>();
                map.put("userId", mMyAgencyItem.getId() + "");
                map.put("job", job);
                map.put("province", mProvince);
                map.put("city", mCity);
                map.put("phone", phone);
                map.put("nick", name);
                map.put("aliasName", remark);
                // Gson turns the map into one flat JSON object whose values are all strings.
                String str = new Gson().toJson(map);
                modifyAgentData(str);
                break;
            case R.id.professional:
                Intent intent = new Intent();
                intent.setClass(this, SelectProfessionalActivity.class);
                // Request code 1 is matched with result code 1 in onActivityResult, which reads
                // the "name" extra.
                startActivityForResult(intent, 1);
                break;
            case R.id.edit_address:
                // The popup opens at the bottom of the window holding the clicked view, with no
                // offset.
                mChangeAddressPopwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == 1)
        {
            // Only the text changes here; the job is read from this text at save.
            mProfessional.setText(data.getExtras().getString("name"));
        }
    }
    /**
     * Posts the JSON string with request params built by Tool.getParams2 and handles the reply in
     * the callback. The dialog shown at save is dismissed on each callback path.
     */
    private void modifyAgentData(String jsonString) {
        RequestParams params = Tool.getParams2(jsonString, this, "http://203.0.113.10:8080/yprs/rest/personal/modifyNickOrPassword.shtml");
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                mProgressDialog.dismiss();
                ResultBean resultBean = new ResultBean();
                // The parsed bean replaces the fresh instance. If parsing yields null, no toast
                // appears and the screen stays open, with the dialog already dismissed.
                resultBean = resultBean.praseJSONObject(result);
                if(resultBean != null)
                {
                    // The server message is shown whatever ret is. Only ret 1 copies the captured
                    // values into the item, returns it under "obj" with result code 1 and closes
                    // the screen.
                    Toast.makeText(AgentDataActivity.this, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    if(resultBean.getRet() == 1)
                    {
                        mMyAgencyItem.setCity(mCity);
                        mMyAgencyItem.setJob(job);
                        mMyAgencyItem.setNick(name);
                        mMyAgencyItem.setPhone(phone);
                        mMyAgencyItem.setProvince(mProvince);
                        mMyAgencyItem.setAliasName(remark);
                        Intent intent = new Intent();
                        intent.putExtra("obj", mMyAgencyItem);
                        setResult(1, intent);
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a connection failure the screen stays in display mode, still showing the
                // values just entered.
                Toast.makeText(AgentDataActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                mProgressDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // Dismiss is repeated here so the dialog closes on whichever callback path runs.
                mProgressDialog.dismiss();
            }

            @Override
            public boolean onCache(String result) {
                // A cached reply only closes the dialog; no result is parsed from it.
                mProgressDialog.dismiss();
                return false;
            }
        });
    }
}
