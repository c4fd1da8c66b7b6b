/*
 * Shows the signed-in user's agency list, with a header row holding the user's own totals, grade
 * badge and head image, loaded page by page from the server. Pull-to-refresh resets page to 1 and
 * load-more increments it. Both build the same JSON request from page, tip, userId and an optional
 * start/end date, and pass it to myAgent, whose callback either replaces or appends to mAllList.
 * The radio groups and the date dialog change the shared tip, startTime and endTime fields and
 * then request a refresh, so each filter change reloads from page 1. A tapped row opens
 * AgentDataActivity, and the edited item is swapped back in when that screen returns.
 */
package com.zenvenor.imperius.acitivty;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.adapter.MyAgentListAdapter;
import com.zenvenor.imperius.bean.MyAgencyBean;
import com.zenvenor.imperius.bean.MyAgencyItem;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.utils.Tool;
import com.zenvenor.imperius.view.CircleImageView;
import com.zenvenor.imperius.view.DateTimeDialog;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的代理
 */
public class MyAgentActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    private ListView mListView;
    private RadioGroup mRadioGroup;
    private CanRefreshLayout refresh;
    /**
     * Page number sent with the next request. onLoadMore raises it before posting, and the
     * callback lowers it again when a page above 1 fails, so the count stays in step with what is
     * actually loaded.
     */
    private int page = 1;
    private ArrayList<MyAgencyItem> mAllList = new ArrayList<>();
    private MyAgentListAdapter mMyAgentListAdapter;
    /**
     * List filter sent as "tip": 1 for radio1, 2 for radio2.
     */
    private int tip = 1;
    /**
     * Row last opened in AgentDataActivity. onActivityResult uses it to find which row to replace.
     */
    private MyAgencyItem mMyAgencyItem;

    private DateTimeDialog mDateTimeDialog;
    private CircleImageView mMyHeadImg;
    private TextView mMyRenshu;
    private TextView mMyTotalCount;
    private ImageView iv_grade;

    /**
     * Wires the views and listeners, sets the default one-day date range, and starts the first
     * load through refresh.autoRefresh().
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_agent);
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(SqlUtil.getUser().getGroupName());
        ImageView calendar = (ImageView) findViewById(R.id.calendar);
        calendar.setOnClickListener(this);
        back.setOnClickListener(this);
        mDateTimeDialog = new DateTimeDialog(this, this);
        View headerView = LayoutInflater.from(this).inflate(R.layout.my_agent_listitem_header, null);
        mMyHeadImg = (CircleImageView) headerView.findViewById(R.id.head_img);
        iv_grade = (ImageView) headerView.findViewById(R.id.iv_grade);
        mMyRenshu = (TextView) headerView.findViewById(R.id.renshu);
        mMyTotalCount = (TextView) headerView.findViewById(R.id.total_count);
        mListView = (ListView) findViewById(R.id.can_content_view);
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // The header takes list position 0, so every adapter index is one less than its ListView
        // position.
        mListView.addHeaderView(headerView);
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);
        refresh.setOnLoadMoreListener(this);
        // Default range ends today and starts one day earlier. On the 1st of a month, DATE is set
        // to 0 and the lenient Calendar rolls back to the last day of the previous month, e.g.
        // March 1 gives a start at the end of February.
        Calendar cal = Calendar.getInstance();
        endTime = dateFormat.format(cal.getTime());
        int dayOfMonth = cal.get(Calendar.DATE) - 1;
        cal.set(Calendar.DATE, dayOfMonth);
        startTime = dateFormat.format(cal.getTime());
        mMyAgentListAdapter = new MyAgentListAdapter(this, mAllList);
        mListView.setAdapter(mMyAgentListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, which has no item. Position 3 maps to adapter item 2.
                if (position != 0) {
                    mMyAgencyItem = mMyAgentListAdapter.getItem(position - 1);
                    Intent intent = new Intent();
                    intent.putExtra("obj", mMyAgencyItem);
                    intent.putExtra("type", 1);
                    intent.setClass(MyAgentActivity.this, AgentDataActivity.class);
                    // Request code 1 is the one onActivityResult matches, and only together with
                    // result code 1.
                    startActivityForResult(intent, 1);
                }
            }
        });
        // Switching the filter goes through refresh, so onRefresh resets page to 1 and the list is
        // replaced rather than appended to.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio1:
                        tip = 1;
                        refresh.autoRefresh();
                        break;
                    case R.id.radio2:
                        tip = 2;
                        refresh.autoRefresh();
                        break;

                }
            }
        });
        refresh.autoRefresh();
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup2);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // Presets set endTime to today and move startTime back 1, 7, 30 or 90 days. A
                    // negative or zero DATE rolls into earlier months, so e.g. 30 days back from
                    // the 10th lands in the previous month.
                    case R.id.radio_bt1:
                        Calendar cal = Calendar.getInstance();
                        endTime = dateFormat.format(cal.getTime());
                        int dayOfMonth = cal.get(Calendar.DATE) - 1;
                        cal.set(Calendar.DATE, dayOfMonth);
                        startTime = dateFormat.format(cal.getTime());
                        refresh.autoRefresh();
                        break;
                    case R.id.radio_bt2:
                        cal = Calendar.getInstance();
                        endTime = dateFormat.format(cal.getTime());
                        dayOfMonth = cal.get(Calendar.DATE) - 7;
                        cal.set(Calendar.DATE, dayOfMonth);
                        startTime = dateFormat.format(cal.getTime());
                        refresh.autoRefresh();
                        break;
                    case R.id.radio_bt3:
                        cal = Calendar.getInstance();
                        endTime = dateFormat.format(cal.getTime());
                        dayOfMonth = cal.get(Calendar.DATE) - 30;
                        cal.set(Calendar.DATE, dayOfMonth);
                        startTime = dateFormat.format(cal.getTime());
                        refresh.autoRefresh();
                        break;
                    case R.id.radio_bt4:
                        cal = Calendar.getInstance();
                        endTime = dateFormat.format(cal.getTime());
                        dayOfMonth = cal.get(Calendar.DATE) - 90;
                        cal.set(Calendar.DATE, dayOfMonth);
                        startTime = dateFormat.format(cal.getTime());
                        refresh.autoRefresh();
                        break;
                    case R.id.radio_bt5:
                        // A custom range is only opened here. It is applied later, in onClick
                        // under sure_time2, after validation.
                        mDateTimeDialog.showAtLocation((View) findViewById(R.id.foot), Gravity.NO_GRAVITY, 0, 0);
                        break;
                }
            }
        });

    }

    /**
     * Field initializers run before onCreate, so dateFormat is ready when onCreate and the
     * listeners use it. Dates are plain yyyy-MM-dd strings, which is the form sent as "start" and
     * "end".
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String endTime;
    private String startTime;

    /**
     * Handles back, the calendar icon, and the dialog's confirm button sure_time2.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.calendar:
                mDateTimeDialog.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
                break;
            case R.id.sure_time2:
                // These locals shadow the fields. The fields change only at the end, after every
                // check has passed, so a rejected range keeps the previous one.
                String startTime = mDateTimeDialog.startTime.getText().toString();
                String endTime = mDateTimeDialog.endTime.getText().toString();
                if (TextUtils.isEmpty(startTime)) {
                    Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(endTime)) {
                    Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The range is rejected with a toast whenever Tool.isDate2Bigger returns false for
                // start and end.
                if (!Tool.isDate2Bigger(startTime, endTime)) {
                    Toast.makeText(this, "结束日期不能小于开始日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                mDateTimeDialog.dismiss();
                this.startTime = startTime;
                this.endTime = endTime;
                refresh.autoRefresh();

                break;

        }
    }

    /**
     * Asks for the next page with the current filter. The callback appends the result to mAllList,
     * or rolls page back if the request fails.
     */
    @Override
    public void onLoadMore() {
        page++;
        Map<String, String> mapLogin = new HashMap<>();
        mapLogin.put("page", page + "");
        mapLogin.put("tip", tip + "");
        mapLogin.put("userId", SqlUtil.getUser().getId() + "");
        // Both dates must be non-empty for either one to be sent. Otherwise the request carries
        // only page, tip and userId.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            mapLogin.put("start", startTime);
            mapLogin.put("end", endTime);
        }
        // Every value is a string, so the body looks like {"page":"2","tip":"1","userId":"…"} plus
        // "start"/"end" as yyyy-MM-dd.
        String jsonLogin = new Gson().toJson(mapLogin);
        myAgent(jsonLogin);

    }

    /**
     * Same request as onLoadMore, but with page reset to 1, which makes the callback replace the
     * list instead of appending.
     */
    @Override
    public void onRefresh() {
        page = 1;
        Map<String, String> mapLogin = new HashMap<>();
        mapLogin.put("page", page + "");
        mapLogin.put("tip", tip + "");
        mapLogin.put("userId", SqlUtil.getUser().getId() + "");
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            mapLogin.put("start", startTime);
            mapLogin.put("end", endTime);
        }
        String jsonLogin = new Gson().toJson(mapLogin);
        myAgent(jsonLogin);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            // The row is replaced at the same index with the updated object returned under "obj".
            // indexOf matches the stored item using equals. A row that a reload or a recreate
            // has dropped meanwhile is not in the list, and the list stays as loaded.
            int index = mAllList.indexOf(mMyAgencyItem);
            if (index < 0) {
                return;
            }
            mAllList.remove(mMyAgencyItem);
            mAllList.add(index, (MyAgencyItem) data.getExtras().get("obj"));
            // Re-pointing the adapter at mAllList keeps it on the same list the field holds, since
            // the page-1 path in myAgent swaps in a new list object.
            mMyAgentListAdapter.list = mAllList;
            mMyAgentListAdapter.notifyDataSetInvalidated();
        }


    }

    /**
     * Posts the JSON body through Tool.getParams2 to the getMyAgency endpoint and applies the
     * reply to the header views and the list.
     */
    private void myAgent(String jsonString) {
        RequestParams params = Tool.getParams2(jsonString, this, "http://203.0.113.10:8080/yprs/rest/order/getMyAgency.shtml");
        x.http().post(params, new Callback.CacheCallback<String>() {

            // Stops both indicators. Returning false tells xUtils not to accept the cached string
            // as the result.
            @Override
            public boolean onCache(String s) {
                refresh.loadMoreComplete();
                refresh.refreshComplete();

                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                // Only ret == 1 counts as success. The body under getData() is then parsed as
                // MyAgencyBean.
                if (resultBean != null && resultBean.getRet() == 1) {
                    MyAgencyBean myAgencyBean = new Gson().fromJson(resultBean.getData(), MyAgencyBean.class);
                    mMyTotalCount.setText(myAgencyBean.getMySelf().getTotalCount()+"包");
                    mMyRenshu.setText(myAgencyBean.getMySelf().getTotalMan() + "人");
                    // sGrade 2 shows the S badge and ignores the letter grade. Otherwise A–E in
                    // either case pick a badge, and an empty or unknown grade hides it.
                    int sGrade = myAgencyBean.getMySelf().getsGrade();
                    if (sGrade == 2) {
                        iv_grade.setVisibility(View.VISIBLE);
                        iv_grade.setImageResource(R.mipmap.grade_s);
                    } else {
                        String grade = myAgencyBean.getMySelf().getGrade();
                        if (!TextUtils.isEmpty(grade)) {
                            iv_grade.setVisibility(View.VISIBLE);
                            if ("A".equals(grade) || "a".equals(grade)) {
                                iv_grade.setImageResource(R.mipmap.grade_a);
                            } else if ("B".equals(grade) || "b".equals(grade)) {
                                iv_grade.setImageResource(R.mipmap.grade_b);
                            } else if ("C".equals(grade) || "c".equals(grade)) {
                                iv_grade.setImageResource(R.mipmap.grade_c);
                            } else if ("D".equals(grade) || "d".equals(grade)) {
                                iv_grade.setImageResource(R.mipmap.grade_d);
                            } else if ("E".equals(grade) || "e".equals(grade)) {
                                iv_grade.setImageResource(R.mipmap.grade_e);
                            } else {
                                iv_grade.setVisibility(View.GONE);
                            }
                        } else {
                            iv_grade.setVisibility(View.GONE);
                        }
                    }
                    ImageLoader.getInstance().displayImage(myAgencyBean.getMySelf().getHeadImage(), mMyHeadImg);
                    // Page 1 clears the old list and replaces it with the server's list. Later
                    // pages append. The adapter field is reassigned below because the reference
                    // may now be a different object.
                    if (page == 1) {
                        mAllList.clear();
                        mAllList = myAgencyBean.getResultList();
                    } else {
                        mAllList.addAll(myAgencyBean.getResultList());
                    }
                    mMyAgentListAdapter.list = mAllList;
                    mMyAgentListAdapter.notifyDataSetChanged();
                } else if (page > 1) {
                    page--;
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (page > 1) {
                    page--;
                }
                refresh.loadMoreComplete();
                refresh.refreshComplete();
                Toast.makeText(MyAgentActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                refresh.loadMoreComplete();
                refresh.refreshComplete();
            }

            @Override
            public void onFinished() {
                refresh.loadMoreComplete();
                refresh.refreshComplete();

            }

        });


    }


}
