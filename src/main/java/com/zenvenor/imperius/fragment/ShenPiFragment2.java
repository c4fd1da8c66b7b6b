/*
 * Shows a pull-to-refresh, paged list of records for the current user with status "2", where each
 * record has a name, a grade and a creation time, and opens a detail screen when a row is tapped.
 * onCreateView builds the list and its row adapter. onActivityCreated wires the refresh and
 * load-more gestures and starts the first load. Both gestures set the shared page counter and then
 * call getData. Its callback reads that counter to decide whether to replace the rows (page 1) or
 * append to them, so the counter must be set before the request goes out.
 */
package com.zenvenor.imperius.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.acitivty.ShenPiInfoActivity;
import com.zenvenor.imperius.adapter.AAComAdapter;
import com.zenvenor.imperius.adapter.AAViewHolder;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.bean.ShenpiListBean;
import com.zenvenor.imperius.bean.ShenpiListItem;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.utils.ToastUtils;
import com.zenvenor.imperius.utils.Tool;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class ShenPiFragment2 extends Fragment {
    private ListView listView;
    private TwinklingRefreshLayout refresh;
    private AAComAdapter adapter;
    /**
     * One-based page index sent with each request. onLoadMore advances it before sending, and a
     * failed later page steps it back, so a retry asks for the same page again.
     */
    private int page = 1;
    /**
     * Rows shown by the list. A first-page response replaces the whole list, later pages extend
     * it, and the result is handed to adapter.mDatas.
     */
    private ArrayList<ShenpiListItem> mAllList = new ArrayList<ShenpiListItem>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shenpi1,container,false);
        listView = (ListView)view.findViewById(R.id.listview);
        refresh = (TwinklingRefreshLayout)view.findViewById(R.id.refresh);
        // Each row shows the item's name, grade and creation time, each behind a fixed text
        // prefix.
        adapter = new AAComAdapter<ShenpiListItem>(getContext(),R.layout.shenpi_list_item2,mAllList) {
            @Override
            public void convert(AAViewHolder holder, ShenpiListItem mt) {
                TextView name = holder.getTextView(R.id.name);
                TextView level = holder.getTextView(R.id.level);
                TextView time = holder.getTextView(R.id.time);

                name.setText("姓名："+mt.getName());
                level.setText("申请级别："+mt.getGrade()+"级");


                // A new formatter is built for every row, and the time it prints has minutes but
                // no seconds.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式
                time.setText("申请时间："+ df.format(mt.getCreateDate()));
            }
        };
        listView.setAdapter(adapter);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-down always restarts at page 1, so its response replaces the current rows
                // instead of appending to them.
                page = 1;
                Map<String,String> mapLogin = new HashMap<String, String>();
                mapLogin.put("userId",SqlUtil.getUser().getId()+"");
                mapLogin.put("status","2");
                mapLogin.put("page",""+page);
                String jsonLogin = new Gson().toJson(mapLogin);
                getData(jsonLogin);
            }
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is incremented before the request: from page 2 this asks for page 3,
                // and if that fails the callback puts page back to 2.
                page ++;
                Map<String,String> mapLogin = new HashMap<String, String>();
                mapLogin.put("userId",SqlUtil.getUser().getId()+"");
                mapLogin.put("status","2");
                mapLogin.put("page",""+page);
                String jsonLogin = new Gson().toJson(mapLogin);
                getData(jsonLogin);
            }
        });
        // Fires onRefresh from code, so page 1 loads as soon as the hosting activity is created.
        refresh.startRefresh();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShenpiListItem item = (ShenpiListItem)adapter.getItem(position);
                Intent intent = new Intent(getContext(), ShenPiInfoActivity.class);
                intent.putExtra("obj",item);
                // Tells the detail screen which status this list holds.
                intent.putExtra("type",2);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts the JSON body built by the listener. Every callback path below closes both the refresh
     * and the load-more indicators, whichever gesture started the request.
     */
    private void getData(String jsonString){
        x.http().post(Tool.getParams2(jsonString, getActivity(), "http://203.0.113.1:8080/yprs/rest/personal/getGradeApplyList.shtml"), new Callback.CacheCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("result",result);
                refresh.finishRefreshing();
                refresh.finishLoadmore();
                ResultBean resultBean = new ResultBean();
                // A null parse result changes nothing: the indicators are already closed, and the
                // rows and page stay as they were.
                resultBean = resultBean.praseJSONObject(result);
                if(resultBean!=null) {
                    if(resultBean.getRet()==1){
                        try {
                            JSONObject object = new JSONObject(resultBean.getData());
                            ShenpiListBean shenpiListBean = new Gson().fromJson(object.getString("page"),ShenpiListBean.class);
                            // Page 1 drops everything loaded before it, and later pages are
                            // appended in the order they arrive.
                            if(page==1) {
                                mAllList = shenpiListBean.getResults();
                            }else{
                                mAllList.addAll(shenpiListBean.getResults());
                            }
                            // Points the adapter at the current list again, because a first-page
                            // response swaps in a new list object.
                            adapter.mDatas = mAllList;
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else{
                        // On a refused response the page goes back one step, but never below 1,
                        // and the server's message is shown.
                        if (page > 1) {
                            page--;
                        }
                        ToastUtils.showToast(resultBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Uses the same rollback as a refused response: if page 4 fails it drops to 3, so
                // the next load-more asks for 4 again.
                if (page > 1) {
                    page--;
                }
                refresh.finishRefreshing();
                refresh.finishLoadmore();
                ToastUtils.showToast("服务器连接失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }

            // Runs after the other callbacks and closes both indicators once more.
            @Override
            public void onFinished() {
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }

            @Override
            public boolean onCache(String result) {
                refresh.finishRefreshing();
                refresh.finishLoadmore();
                return false;
            }
        });
    }
}
