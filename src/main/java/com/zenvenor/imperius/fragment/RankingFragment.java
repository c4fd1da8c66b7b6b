/*
 * Shows two small leaderboards of up to three members each: the user's own team in slots 1 to 3
 * and the team the user belongs to in slots 4 to 6, each under a header with a team name and a
 * count. onCreateView binds every view and hides the second panel for users matching a fixed pcode
 * or user id 1. onActivityCreated then posts the stored user id as JSON through rankList, whose
 * success callback parses the reply into MyGroupBean and fills the slots. Tapping a panel opens a
 * detail activity, and the second panel is guarded by the same user test used to hide it.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.acitivty.BelongsActivity;
import com.zenvenor.imperius.acitivty.MyAgentActivity;
import com.zenvenor.imperius.bean.BelongTeamItem;
import com.zenvenor.imperius.bean.MyGroupBean;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.utils.ToastUtils;
import com.zenvenor.imperius.utils.Tool;
import com.zenvenor.imperius.view.CircleImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class RankingFragment extends Fragment implements View.OnClickListener {

    /**
     * Avatar views for the six slots: 1 to 3 show the own-team list and 4 to 6 the belonging-team
     * list, filled by list index as traced in rankList.
     */
    private CircleImageView mHeadImg1;
    private CircleImageView mHeadImg2;
    private CircleImageView mHeadImg3;
    private CircleImageView mHeadImg4;
    private CircleImageView mHeadImg5;
    private CircleImageView mHeadImg6;

    private TextView mName1;
    private TextView mName2;
    private TextView mName3;
    private TextView mName4;
    private TextView mName5;
    private TextView mName6;

    /**
     * Count labels for the same six slots; each gets the member's total count with a fixed suffix
     * appended.
     */
    private TextView mTotalCount1;
    private TextView mTotalCount2;
    private TextView mTotalCount3;
    private TextView mTotalCount4;
    private TextView mTotalCount5;
    private TextView mTotalCount6;

    /**
     * Panel headers, where index 1 is the own-team panel and index 2 is the belonging-team panel;
     * both name and count come from rankList.
     */
    private TextView layoutName1;
    private TextView layoutName2;

    private TextView layoutCount1;
    private TextView layoutCount2;

    /**
     * Clickable panel containers whose view ids select the activity opened in onClick.
     */
    private LinearLayout layout1;
    private LinearLayout layout2;

    private int page=1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All views are looked up from this inflated root, and rankList's callback writes to these
        // fields, so every lookup must finish before the request is sent in onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_ranking_layout2, container, false);

        mHeadImg1 = (CircleImageView)view.findViewById(R.id.head_img1);
        mHeadImg2 = (CircleImageView)view.findViewById(R.id.head_img2);
        mHeadImg3 = (CircleImageView)view.findViewById(R.id.head_img3);
        mHeadImg4 = (CircleImageView)view.findViewById(R.id.head_img4);
        mHeadImg5 = (CircleImageView)view.findViewById(R.id.head_img5);
        mHeadImg6 = (CircleImageView)view.findViewById(R.id.head_img6);
        mName1 = (TextView)view.findViewById(R.id.name1);
        mName2 = (TextView)view.findViewById(R.id.name2);
        mName3 = (TextView)view.findViewById(R.id.name3);
        mName4 = (TextView)view.findViewById(R.id.name4);
        mName5 = (TextView)view.findViewById(R.id.name5);
        mName6 = (TextView)view.findViewById(R.id.name6);
        mTotalCount1 = (TextView)view.findViewById(R.id.total_count1);
        mTotalCount2 = (TextView)view.findViewById(R.id.total_count2);
        mTotalCount3 = (TextView)view.findViewById(R.id.total_count3);
        mTotalCount4 = (TextView)view.findViewById(R.id.total_count4);
        mTotalCount5 = (TextView)view.findViewById(R.id.total_count5);
        mTotalCount6 = (TextView)view.findViewById(R.id.total_count6);

        // These lookups use the generic findViewById, so the field type decides the view type, and
        // a layout view of another class fails with ClassCastException at the assignment.
        layoutCount1 = view.findViewById(R.id.layout_count1);
        layoutCount2 = view.findViewById(R.id.layout_count2);

        layoutName1 = view.findViewById(R.id.layout_name1);
        layoutName2 = view.findViewById(R.id.layout_name2);

        layout1 = view.findViewById(R.id.layout1);
        layout2 = view.findViewById(R.id.layout2);

        // One listener serves both panels; onClick tells them apart by view id.
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);

        // The second panel is hidden when the stored user's pcode equals the fixed code or the
        // user id is 1. getPcode must not be null here, or equals throws a NullPointerException.
        if(SqlUtil.getUser().getPcode().equals("080577") || SqlUtil.getUser().getId()==1){
            layout2.setVisibility(View.GONE);
        }else{
            layout2.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The request body is a JSON object with the single key userId, holding the id as a
        // string; for example, id 42 gives {"userId":"42"}.
        Map<String, String> mapLogin = new HashMap<>();
        mapLogin.put("userId", SqlUtil.getUser().getId()+"");
        String jsonLogin = new Gson().toJson(mapLogin);

        // rankList is called only here, so the leaderboard loads once each time the fragment's
        // activity is created.
        rankList(jsonLogin);
    }

    private void rankList(String  jsonString){
        // The callback runs after the request completes, by which point the view fields bound in
        // onCreateView are set.
        x.http().post(Tool.getParams2(jsonString,getActivity(), "http://203.0.113.10:8080/yprs/rest/personal/getGroup.shtml"),new Callback.CacheCallback<String>(){

            @Override
            public void onSuccess(String result) {
                Log.i("result",result);
                // A reply that praseJSONObject cannot turn into a bean gives null and changes
                // nothing; ret other than 1 also leaves every slot as it was, with no message.
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                if (resultBean != null) {
                    if (resultBean.getRet() == 1) {
                        // The data string is parsed as MyGroupBean; getMyTeam and getBelongTeam
                        // are dereferenced without null checks.
                        MyGroupBean myGroupBean = new Gson().fromJson(resultBean.getData(),MyGroupBean.class);

                        // layout1 is made visible only when the own-team list is non-empty; a null
                        // or empty list leaves layout1 and slots 1 to 3 as the layout defined
                        // them.
                        if(myGroupBean.getMyTeam().getMyTeamList()!=null && myGroupBean.getMyTeam().getMyTeamList().size()>0){
                            layout1.setVisibility(View.VISIBLE);

                            // The header name comes from the locally stored user, while the count
                            // comes from the reply's myTeamCount, which need not equal the list
                            // size.
                            layoutName1.setText(SqlUtil.getUser().getGroupName());
                            layoutCount1.setText(myGroupBean.getMyTeam().getMyTeamCount()+"");

                            // Slots are chosen by list size: with one entry, index 0 goes to slot
                            // 2; with two, index 1 also goes to slot 3; with three, index 2 also
                            // goes to slot 1, so the middle slot is always filled first.
                            switch (myGroupBean.getMyTeam().getMyTeamList().size()) {
                                case 1:
                                    ImageLoader.getInstance().displayImage(myGroupBean.getMyTeam().getMyTeamList().get(0).getHeadImage(), mHeadImg2);
                                    mTotalCount2.setText(myGroupBean.getMyTeam().getMyTeamList().get(0).getTotalCount() + "包");
                                    mName2.setText(myGroupBean.getMyTeam().getMyTeamList().get(0).getNick());
                                    break;
                                case 2:
                                    ImageLoader.getInstance().displayImage(myGroupBean.getMyTeam().getMyTeamList().get(0).getHeadImage(), mHeadImg2);
                                    mTotalCount2.setText(myGroupBean.getMyTeam().getMyTeamList().get(0).getTotalCount() + "包");
                                    mName2.setText(myGroupBean.getMyTeam().getMyTeamList().get(0).getNick());

                                    ImageLoader.getInstance().displayImage(myGroupBean.getMyTeam().getMyTeamList().get(1).getHeadImage(), mHeadImg3);
                                    mName3.setText(myGroupBean.getMyTeam().getMyTeamList().get(1).getNick());
                                    mTotalCount3.setText(myGroupBean.getMyTeam().getMyTeamList().get(1).getTotalCount() + "包");
                                    break;
                                case 3:
                                    ImageLoader.getInstance().displayImage(myGroupBean.getMyTeam().getMyTeamList().get(0).getHeadImage(), mHeadImg2);
                                    mTotalCount2.setText(myGroupBean.getMyTeam().getMyTeamList().get(0).getTotalCount() + "包");
                                    mName2.setText(myGroupBean.getMyTeam().getMyTeamList().get(0).getNick());

                                    ImageLoader.getInstance().displayImage(myGroupBean.getMyTeam().getMyTeamList().get(1).getHeadImage(), mHeadImg3);
                                    mName3.setText(myGroupBean.getMyTeam().getMyTeamList().get(1).getNick());
                                    mTotalCount3.setText(myGroupBean.getMyTeam().getMyTeamList().get(1).getTotalCount() + "包");

                                    // The third entry lands in slot 1, so slot 1 is filled only
                                    // when exactly three entries arrive.
                                    ImageLoader.getInstance().displayImage(myGroupBean.getMyTeam().getMyTeamList().get(2).getHeadImage(), mHeadImg1);
                                    mName1.setText(myGroupBean.getMyTeam().getMyTeamList().get(2).getNick());
                                    mTotalCount1.setText(myGroupBean.getMyTeam().getMyTeamList().get(2).getTotalCount() + "包");
                                    break;
                            }
                        }

                        // Unlike the first panel, visibility is not changed here, so the panel
                        // keeps the state set in onCreateView. For an excluded user, the data is
                        // written into a hidden panel.
                        if(myGroupBean.getBelongTeam().getBelongTeamList()!=null && myGroupBean.getBelongTeam().getBelongTeamList().size()>0){
                            layoutName2.setText(SqlUtil.getUser().getTopGroupName());
                            layoutCount2.setText(myGroupBean.getBelongTeam().getBelongTeamCount()+"");

                            // Belonging-team mapping by list size: index 0 goes to slot 5, index 1
                            // to slot 6, and index 2 to slot 4, mirroring the own-team order.
                            switch (myGroupBean.getBelongTeam().getBelongTeamList().size()) {
                                case 1:
                                    ImageLoader.getInstance().displayImage(myGroupBean.getBelongTeam().getBelongTeamList().get(0).getHeadImage(), mHeadImg5);
                                    mTotalCount5.setText(myGroupBean.getBelongTeam().getBelongTeamList().get(0).getTotalCount() + "包");
                                    mName5.setText(myGroupBean.getBelongTeam().getBelongTeamList().get(0).getNick());
                                    break;
                                case 2:
                                    ImageLoader.getInstance().displayImage(myGroupBean.getBelongTeam().getBelongTeamList().get(0).getHeadImage(), mHeadImg5);
                                    mTotalCount5.setText(myGroupBean.getBelongTeam().getBelongTeamList().get(0).getTotalCount() + "包");
                                    mName5.setText(myGroupBean.getBelongTeam().getBelongTeamList().get(0).getNick());

                                    ImageLoader.getInstance().displayImage(myGroupBean.getBelongTeam().getBelongTeamList().get(1).getHeadImage(), mHeadImg6);
                                    mTotalCount6.setText(myGroupBean.getBelongTeam().getBelongTeamList().get(1).getTotalCount() + "包");
                                    mName6.setText(myGroupBean.getBelongTeam().getBelongTeamList().get(1).getNick());
                                    break;
                                case 3:
                                    ImageLoader.getInstance().displayImage(myGroupBean.getBelongTeam().getBelongTeamList().get(0).getHeadImage(), mHeadImg5);
                                    mTotalCount5.setText(myGroupBean.getBelongTeam().getBelongTeamList().get(0).getTotalCount() + "包");
                                    mName5.setText(myGroupBean.getBelongTeam().getBelongTeamList().get(0).getNick());

                                    ImageLoader.getInstance().displayImage(myGroupBean.getBelongTeam().getBelongTeamList().get(1).getHeadImage(), mHeadImg6);
                                    mTotalCount6.setText(myGroupBean.getBelongTeam().getBelongTeamList().get(1).getTotalCount() + "包");
                                    mName6.setText(myGroupBean.getBelongTeam().getBelongTeamList().get(1).getNick());

                                    ImageLoader.getInstance().displayImage(myGroupBean.getBelongTeam().getBelongTeamList().get(2).getHeadImage(), mHeadImg4);
                                    mTotalCount4.setText(myGroupBean.getBelongTeam().getBelongTeamList().get(2).getTotalCount() + "包");
                                    mName4.setText(myGroupBean.getBelongTeam().getBelongTeamList().get(2).getNick());
                                    break;
                            }
                        }
                    }
                }
            }

            // On a failed request, a connection-failure toast is shown and every slot keeps its
            // layout default.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast("服务器连接失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            // Returns false for any cached reply.
            @Override
            public boolean onCache(String result) {
                return false;
            }

        });
    }

    /**
     * Routes panel taps by view id: layout1 opens MyAgentActivity, and layout2 opens
     * BelongsActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout1:
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyAgentActivity.class);
                startActivity(intent);
                break;
            case R.id.layout2:
                // This repeats the test from onCreateView, so BelongsActivity opens only for users
                // whose second panel was shown.
                if(!SqlUtil.getUser().getPcode().equals("080577") && SqlUtil.getUser().getId()!=1) {
                    Intent intent2 = new Intent();
                    intent2.setClass(getActivity(), BelongsActivity.class);
                    startActivity(intent2);
                }
                break;
        }
    }
}
