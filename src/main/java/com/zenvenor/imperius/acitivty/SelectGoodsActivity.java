/*
 * Lets the user choose products with a quantity and price and returns them to the caller. onCreate
 * posts the current user's id to getAllGoods, and if the reply's ret is 1 the goods list backs a
 * GoodsListAdapter. Tapping a row opens a dialog that writes a quantity and price into that item,
 * checked against its stock. The "完成" button gathers items whose count is above zero into an
 * IntentGoods under "goods", sets result code 1 and finishes; if none are chosen it shows a toast
 * and stays open.
 */
package com.zenvenor.imperius.acitivty;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.adapter.GoodsListAdapter;
import com.zenvenor.imperius.bean.Goods;
import com.zenvenor.imperius.bean.IntentGoods;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.bean.SelectGoodsBean;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.utils.ToastUtils;
import com.zenvenor.imperius.utils.Tool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

public class SelectGoodsActivity extends BaseActivity {
    private ListView mListView;

    /**
     * Null until the goods load; its public list is read by the edit dialog and by the save
     * button.
     */
    private GoodsListAdapter mGoodsListAdapter;

    /**
     * Filled on save with items whose count is above zero, then passed to the caller inside
     * IntentGoods.
     */
    private ArrayList<Goods.GoodsItem> selectItemList = new ArrayList<>();
    /**
     * A new builder is created for each dialog opened.
     */
    private AlertDialog.Builder inputDialog;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_goods);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("选择产品");
        TextView save = (TextView) findViewById(R.id.save);
        save.setText("完成");
        save.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.listview);
        Map<String,String> map = new HashMap<>();
        // The numeric user id is turned into a string by concatenation, so an id of 42 is sent as
        // "42".
        map.put("userId", SqlUtil.getUser().getId() + "");
        mProgressDialog.setMessage("加载中...");
        mProgressDialog.show();
        getAllGoods(new Gson().toJson(map));
        // Taps can only reach loaded rows, so the adapter is set before showInputDialog runs.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showInputDialog(mGoodsListAdapter.getItem(position));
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
                // If the goods never loaded, the button does nothing and shows no message.
                if (mGoodsListAdapter != null){
                    for (int i = 0; i < mGoodsListAdapter.list.size(); i++) {
                        Goods.GoodsItem goodsItem = mGoodsListAdapter.list.get(i);
                        // Only items given a quantity pass; with counts 0, 2 and 5 the last two
                        // are selected.
                        if (goodsItem.getCount() > 0) {
                            selectItemList.add(goodsItem);
                        }
                    }
                    if (selectItemList.size() == 0){
                        Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent();
                    IntentGoods intentGoods = new IntentGoods();
                    intentGoods.setList(selectItemList);
                    // Passed through putExtra, so IntentGoods travels as a Serializable or
                    // Parcelable extra.
                    intent.putExtra("goods", intentGoods);
                    setResult(1, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Posts the user-id JSON to the getAllGoods endpoint and, if ret is 1, builds the adapter from
     * the goods list in the response data.
     */
    private void getAllGoods(String jsonString) {

        x.http().post(Tool.getParams2(jsonString, this,"http://203.0.113.10:8080/yprs/rest/order/getAllGoods.shtml"),
                new org.xutils.common.Callback.CacheCallback<String>() {

                    @Override
                    public boolean onCache(String result) {
                        // Returning false means the list is always built from the network reply,
                        // not from the cache.
                        mProgressDialog.dismiss();
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.i("result", result);
                        mProgressDialog.dismiss();
                        ResultBean resultBean = new ResultBean();
                        resultBean = resultBean.praseJSONObject(result);
                        if (resultBean != null) {
                            // Any other ret, or a null parse, leaves the list empty with no
                            // message.
                            if (resultBean.getRet() == 1){
                                SelectGoodsBean selectGoodsBean = new Gson().fromJson(resultBean.getData(), SelectGoodsBean.class);
                                mGoodsListAdapter = new GoodsListAdapter(SelectGoodsActivity.this, selectGoodsBean.getGoodsList());
                                mListView.setAdapter(mGoodsListAdapter);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Any failure shows the generic connection toast, and the list stays
                        // empty.
                        Toast.makeText(SelectGoodsActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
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

    /**
     * Inflates edit_layout for one item and shows it in a dialog. The negative button, labelled
     * 确定, applies the values; the positive button, labelled 取消, changes nothing. Either button
     * closes the dialog, so invalid input is lost and the row has to be tapped again.
     */
    private void showInputDialog(final Goods.GoodsItem item) {
        View view = LayoutInflater.from(this).inflate(R.layout.edit_layout, null);
        final EditText number = view.findViewById(R.id.num);
        final EditText price = view.findViewById(R.id.price);
        inputDialog = new AlertDialog.Builder(this);
        inputDialog.setTitle("编辑数量").setView(view);
        inputDialog.setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finds the item's row with indexOf, which compares by equals, so the
                        // edited values are written back at that position.
                        int index = mGoodsListAdapter.list.indexOf(item);
                        try {
                            // The quantity is checked and parsed without trimming, while the price
                            // is trimmed, so a quantity with spaces reaches parseInt and ends in
                            // the catch toast.
                            if (TextUtils.isEmpty(number.getText().toString())){
                                ToastUtils.showToast("请输入产品数量");
                                //点击按钮时字符串为空
                            } else if (TextUtils.isEmpty(price.getText().toString().trim())){
                                ToastUtils.showToast("请输入产品价格");
                                //点击按钮时字符串为空
                            } else {
                                // Input such as "2.5" for the quantity or "abc" for the price
                                // throws NumberFormatException and lands in the catch below.
                                int count = Integer.parseInt(number.getText().toString());
                                double priceValue = Double.parseDouble(price.getText().toString().trim());
                                // A quantity equal to the stock is accepted: with stock 5, 5 is
                                // stored, while 6 shows 库存不足 and leaves the item unchanged.
                                if (count > item.getStock()){
                                    Toast.makeText(SelectGoodsActivity.this, "库存不足", Toast.LENGTH_SHORT).show();
                                } else{
                                    //点击确定按钮时字符串不为空,完成既定操作
                                    item.setCount(count);
                                    item.setPrice(priceValue);
                                    // Writes the item back at its row and redraws the list so the
                                    // new count and price show.
                                    mGoodsListAdapter.list.set(index, item);
                                    mGoodsListAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            // Catches every exception from parsing or updating with one generic
                            // toast; the item keeps its earlier values unless the failure came
                            // after the setters ran.
                            ToastUtils.showToast("请输入正确的数量和价格");
                        }
                    }
                }).setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    // Does nothing; the dialog simply closes and the item is left as it was.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

}
