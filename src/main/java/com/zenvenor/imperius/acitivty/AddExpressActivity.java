/*
 * Collects a courier tracking number and a courier company and hands them back to the calling
 * screen as one Express result. The number can be typed, or filled in by a barcode scan that
 * starts only after storage and then camera access are granted. The company comes from a picker
 * screen started for a result. Save needs both a non-empty trimmed number and a picked company; it
 * then writes the number into the picked Express, returns it under "express" with result code 1
 * and closes. mExpress is the state these paths share: it stays null until the picker returns.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.bean.Express;
import com.zenvenor.imperius.bean.IntentGoods;
import com.zenvenor.imperius.utils.ToastUtils;
import com.xys.libzxing.zxing.activity.CaptureActivity;

public class AddExpressActivity extends BaseActivity{
    private ImageView scan;
    private EditText mCouriernum;
    private TextView mExpressName;
    /**
     * Null until the company picker returns a result; save refuses to go on while it is null.
     */
    private Express mExpress;
    /**
     * One request code serves both the storage and the camera prompt, so a permission result
     * cannot tell which of the two was asked.
     */
    private final int PERMISSIONS_REQUEST_SCAN = 8;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_express);
        ImageView back =  (ImageView) findViewById(R.id.back);
        scan =  (ImageView) findViewById(R.id.scan);
        // All clicks go to onClick, which calls the base class handler before its own switch.
        scan.setOnClickListener(this);
        back.setOnClickListener(this);
        mCouriernum= (EditText) findViewById(R.id.courier_num);
        TextView title = (TextView) findViewById(R.id.title);
        TextView save = (TextView) findViewById(R.id.save);
        mExpressName = (TextView) findViewById(R.id.select_express);
        mExpressName.setOnClickListener(this);
        save.setOnClickListener(this);
        save.setText("保存");
        title.setText("快递信息");
        save.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.save:
                // The checks run in order. An empty or whitespace-only number is reported before a
                // missing company, and either one stops the save with a toast.
                if(TextUtils.isEmpty(mCouriernum.getText().toString().trim()))
                {
                    ToastUtils.showToast("请输入快递单号");
                    break;
                }
                if(mExpress == null)
                {
                    ToastUtils.showToast("请选择快递公司");
                    break;
                }
                Intent intent = new Intent();
                IntentGoods intentGoods = new IntentGoods();
                // The number is taken from the field here at save, so one typed or scanned after
                // the company was picked is kept.
                mExpress.setExpressNum(mCouriernum.getText().toString());
                intent.putExtra("express", mExpress);
                // The result code is 1, not RESULT_OK, so the caller must match 1 to read the
                // "express" extra.
                setResult(1, intent);
                finish();
                break;
            case R.id.scan:
                initPermissions();
                break;
            case R.id.select_express:
                Intent intent3 = new Intent();
                intent3.setClass(this, SelectExpressActivity.class);
                // Request code 3 is matched in onActivityResult together with result code 1.
                startActivityForResult(intent3, 3);
                break;
        }
    }

    /**
     * Checks storage first, then camera, and opens the scanner only when both are already granted.
     * Each tap handles at most one missing permission. If a rationale should be shown, only a
     * toast appears and nothing is requested; otherwise that permission is requested. After a
     * grant, the scanner opens only on the next tap of scan.
     */
    private void initPermissions( ) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "请在 设置-应用管理 中开启此应用的储存授权。", Toast.LENGTH_SHORT).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_SCAN);
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Toast.makeText(this, "请在 设置-应用管理 中开启此应用的相机授权。", Toast.LENGTH_SHORT).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_SCAN);
            }
        } else {
            Intent intentCapture = new Intent(this, CaptureActivity.class);
            // Request code 100 is matched in onActivityResult with RESULT_OK, and the scanned text
            // is read from the "result" extra.
            startActivityForResult(intentCapture, 100);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_SCAN) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan that ends with any other result code leaves the number field as it was.
        if(requestCode == 100 && resultCode == RESULT_OK)
        {
            String result = data.getExtras().getString("result");
            // The scanned text replaces whatever was typed. Only the empty check at save is
            // applied to it.
            mCouriernum.setText(result);
        }
        // Request 3 with result code 1 comes from the company picker; the number is read at save.
        if(requestCode == 3 && resultCode == 1)
        {
            // A later pick replaces the whole Express object, so only the last company chosen is
            // saved.
            mExpress = (Express) data.getExtras().get("express");
            mExpressName.setText(mExpress.getName());
        }
    }

}
