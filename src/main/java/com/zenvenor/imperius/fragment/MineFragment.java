/*
 * Drives a two-page profile screen inside a VerticalViewPager. The first page shows the user's
 * head image, nickname and grade badge. The second page holds a paged ranking list, refreshed
 * through CanRefreshLayout, and a paged score list, refreshed through TwinklingRefreshLayout; a
 * radio group shows one of the two. onCreateView wires every view, requests the user info and the
 * first ranking page, and starts the score refresh. onResume re-reads the stored user from
 * SqlUtil, and onActivityCreated sets up the blurred header that fades as the user drags. All
 * requests are xUtils POSTs with a JSON body, and each callback reads the shared page or pageScore
 * counter to decide whether to replace its list or append to it.
 */
package com.zenvenor.imperius.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.acitivty.BelongsActivity;
import com.zenvenor.imperius.acitivty.DeliveryActivity;
import com.zenvenor.imperius.acitivty.EarningsActivity;
import com.zenvenor.imperius.acitivty.KuCunActivity;
import com.zenvenor.imperius.acitivty.MyAgentActivity;
import com.zenvenor.imperius.acitivty.MyOrderActivity;
import com.zenvenor.imperius.acitivty.RankingActivity;
import com.zenvenor.imperius.acitivty.SettingActivity;
import com.zenvenor.imperius.acitivty.ShenPiActivity;
import com.zenvenor.imperius.acitivty.UserInfoActivity;
import com.zenvenor.imperius.adapter.AAComAdapter;
import com.zenvenor.imperius.adapter.AAViewHolder;
import com.zenvenor.imperius.adapter.RankingListAdapter;
import com.zenvenor.imperius.bean.RankListBean;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.bean.ScoreListItem;
import com.zenvenor.imperius.bean.ScorePageBean;
import com.zenvenor.imperius.bean.UserInfoBean;
import com.zenvenor.imperius.utils.HttpUtil;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.utils.ToastUtils;
import com.zenvenor.imperius.utils.Tool;
import com.zenvenor.imperius.view.PullToZoomScrollView;
import com.zenvenor.imperius.view.SharePopupWindow;
import com.zenvenor.imperius.view.VerticalViewPager;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Acts as the click listener for every navigation view and as the refresh and load-more listener
 * for the ranking list's CanRefreshLayout.
 */
public class MineFragment extends Fragment implements View.OnClickListener, CanRefreshLayout.OnRefreshListener,
    CanRefreshLayout.OnLoadMoreListener {

    /**
     * Shows the total score from the latest successful score-list response.
     */
    private TextView jifen;

    /**
     * The radio group keeps exactly one of these two containers visible, so the ranking and score
     * panels take turns.
     */
    public LinearLayout layout1, layout2;
    private RadioGroup radioGroup;

    /**
     * Paging controller for the ranking list; its pull and load-more gestures arrive in this
     * fragment's onRefresh and onLoadMore.
     */
    private CanRefreshLayout refresh;

    /**
     * Paging controller for the score list; its gestures go to the anonymous listener set in
     * onCreateView, not to this fragment's own callbacks.
     */
    private TwinklingRefreshLayout mRefresh;

    /**
     * getUserInfo shows either this badge or iv_head_img_bg, never both at once.
     */
    private ImageView iv_grade;

    private ImageView iv_head_img_bg;

    private ListView mListView2;

    /**
     * Row adapter for mAllList2; getScoreList replaces its mDatas whenever it loads a first page.
     */
    private AAComAdapter adapter;

    /**
     * Its text, enabled state and visibility come from the stored user's sGrade in onCreateView.
     */
    private Button mApply;

    //总体高斯模糊
    private float oldY = 0;
    /**
     * oldY is captured on ACTION_DOWN and newY on each ACTION_MOVE; their difference, divided by
     * mTopViewHeight, gives gaussPercent.
     */
    private float newY = 0;
    /**
     * Fraction of the header height dragged so far; the blurred overlay's alpha is 1 minus this
     * value.
     */
    private float gaussPercent = 0;
    /**
     * Holds the sharp head image loaded by ImageLoader; mBackGround2 holds a blurred copy laid
     * over it.
     */
    private ImageView mBackGround;
    private ImageView mBackGround2;
    private PullToZoomScrollView mPullToZoomScrollView;
    /**
     * Divisor for the drag fraction; for example, a 300-pixel pull gives 300/1200 = 0.25, so the
     * blurred layer drops to alpha 0.75.
     */
    private int mTopViewHeight = 1200;//顶部区域大图的高度
    private TextView mRecode;
    private TextView person_num;
    private SimpleDraweeView mHeadImg;
    private TextView mNickName;
    private ImageView svip_icon;
    /**
     * Created once in onCreateView and reused by every apply request.
     */
    public ProgressDialog mProgressDialog;
    /**
     * Its share content is reset to the stored recode on every onResume; it opens when
     * my_code_layout is clicked.
     */
    private SharePopupWindow mSharePopupWindow;
    private VerticalViewPager verticalViewPager;
    private ListView mListView;
    private RankingListAdapter mRankingListAdapter;
    /**
     * Current ranking page; 1 means the next successful response replaces mAllList instead of
     * appending to it.
     */
    private int page = 1;
    private int tip = 1;
    /**
     * rankList can swap this field for a new list object, which is why the adapter's list field is
     * reassigned after each load.
     */
    public ArrayList<RankListBean.RankItem> mAllList = new ArrayList<>();
    public ArrayList<ScoreListItem> mAllList2 = new ArrayList<>();
    /**
     * Current score-list page, read by getScoreList's callback to choose between replace and
     * append.
     */
    private int pageScore = 1;

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate (R.layout.fragment_mine_layout, container, false);
        verticalViewPager = (VerticalViewPager) view.findViewById (R.id.vertical_viewpager);
        verticalViewPager.setMineFragment (MineFragment.this);
        List<View> viewList = new ArrayList<View> ();
        // Both pages are inflated without a parent; the pager takes ownership of them through
        // setViewList.
        final View view1 = LayoutInflater.from (getActivity ()).inflate (R.layout.user_view, null);
        View view2 = LayoutInflater.from (getActivity ()).inflate (R.layout.chuhuoliang_view, null);
        mRefresh = (TwinklingRefreshLayout) view2.findViewById (R.id.refresh2);
        jifen = (TextView) view2.findViewById (R.id.jifen);
        mListView2 = (ListView) view2.findViewById (R.id.listview);
        radioGroup = (RadioGroup) view2.findViewById (R.id.radiogroup);
        layout1 = (LinearLayout) view2.findViewById (R.id.layout1);
        layout2 = (LinearLayout) view2.findViewById (R.id.layout2);
        mListView = (ListView) view2.findViewById (R.id.can_content_view);
        refresh = (CanRefreshLayout) view2.findViewById (R.id.refresh);
        refresh.setStyle (1, 1);
        refresh.setOnLoadMoreListener (MineFragment.this);
        refresh.setOnRefreshListener (MineFragment.this);
        ImageView setting = (ImageView) view1.findViewById (R.id.setting);
        mHeadImg = (SimpleDraweeView) view1.findViewById (R.id.head_img);
        iv_head_img_bg = (ImageView) view1.findViewById (R.id.iv_head_img_bg);
        iv_grade = (ImageView) view1.findViewById (R.id.iv_grade);
        svip_icon = (ImageView) view1.findViewById (R.id.svip_icon);
        mNickName = (TextView) view1.findViewById (R.id.nickname);
        TextView editInfo = (TextView) view1.findViewById (R.id.edit_info);
        TextView apply_list = (TextView) view1.findViewById (R.id.apply_list);
        TextView name = (TextView) view2.findViewById (R.id.name);
        // The name on the second page is set only here, so onResume does not update it.
        name.setText (SqlUtil.getUser ().getNick ());

        // The add order fixes each page's index in the list given to setViewList; scrollBottom
        // later asks the pager for screen 1.
        viewList.add (view1);
        viewList.add (view2);



        verticalViewPager.setViewList (viewList);

        // Must exist before any click reaches apply, which only null-checks it.
        mProgressDialog = new ProgressDialog (getActivity ());

        mSharePopupWindow = new SharePopupWindow (getActivity ());
        mBackGround = (ImageView) view.findViewById (R.id.top_background);
        mBackGround2 = (ImageView) view.findViewById (R.id.top_background2);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById (R.id.my_code_layout);
        relativeLayout.setOnClickListener (MineFragment.this);
        apply_list.setOnClickListener (MineFragment.this);


        mPullToZoomScrollView = (PullToZoomScrollView) view.findViewById (R.id.pc_scroll_view);

        TextView myEarnings = (TextView) view.findViewById (R.id.my_earnings);
        TextView delivery = (TextView) view.findViewById (R.id.delivery);
        TextView myOrder = (TextView) view.findViewById (R.id.my_order);
        TextView kucun = (TextView) view.findViewById (R.id.kucun);
        TextView ranking = (TextView) view.findViewById (R.id.ranking);
        person_num = (TextView) view.findViewById (R.id.person_num);
        TextView suo_shu_team = (TextView) view.findViewById (R.id.suo_shu_team);
        TextView my_agent_tip = (TextView) view.findViewById (R.id.my_agent_tip);
        // The group and top-group names are read once from the stored user and not refreshed
        // later.
        my_agent_tip.setText (SqlUtil.getUser ().getGroupName ());
        suo_shu_team.setText(SqlUtil.getUser ().getTopGroupName ());
        RelativeLayout myAgentLayout = (RelativeLayout) view.findViewById (R.id.my_agent_layout);
        mApply = (Button) view.findViewById (R.id.apply);
        mApply.setOnClickListener (MineFragment.this);
        mRecode = (TextView) view.findViewById (R.id.recode);
        editInfo.setOnClickListener (MineFragment.this);
        setting.setOnClickListener (MineFragment.this);
        myEarnings.setOnClickListener (MineFragment.this);
        delivery.setOnClickListener (MineFragment.this);
        myOrder.setOnClickListener (MineFragment.this);
        suo_shu_team.setOnClickListener (MineFragment.this);
        myAgentLayout.setOnClickListener (MineFragment.this);
        kucun.setOnClickListener (MineFragment.this);
        ranking.setOnClickListener (MineFragment.this);
        // sGrade 1 shows the button as already applied and disables it, 2 hides it entirely, and
        // any other value leaves it clickable.
        if (SqlUtil.getUser ().getsGrade () == 1) {
            mApply.setText ("已申请");
            mApply.setEnabled (false);
        } else if (SqlUtil.getUser ().getsGrade () == 2) {
            mApply.setVisibility (View.GONE);
        } else {
            mApply.setEnabled (true);
        }
        // The adapter starts on the empty list; later loads hand it whichever list object mAllList
        // then points to.
        mRankingListAdapter = new RankingListAdapter (getActivity (), mAllList);
        mListView.setAdapter (mRankingListAdapter);

        //加载用户个人信息
        Map<String, String> mapUserinfo = new HashMap<> ();
        // The id is concatenated to an empty string so the Gson body carries it as a string, for
        // example {"userId":"42"}.
        mapUserinfo.put ("userId", "" + SqlUtil.getUser ().getId ());
        String jsonUserinfo = new Gson ().toJson (mapUserinfo);
        getUserInfo (jsonUserinfo);

        //加载目录下排行榜
        Map<String, String> mapLogin = new HashMap<> ();
        // page is still 1 here, so this first response replaces the list instead of appending.
        mapLogin.put ("page", "" + page);
        mapLogin.put ("userId", "" + SqlUtil.getUser ().getId ());
        String jsonLogin = new Gson ().toJson (mapLogin);
        rankList (jsonLogin);



        // When scrolling stops with the first row visible, the pager's isTuch flag is set to true.
        mListView.setOnScrollListener (new AbsListView.OnScrollListener () {
            @Override
            public void onScrollStateChanged (AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: //当不滚动时
                        // 判断滚动到底部
                        if (mListView.getLastVisiblePosition () == (mListView.getCount () - 1)) {

                        }
                        // 判断滚动到顶部
                        if (mListView.getFirstVisiblePosition () == 0) {
                            verticalViewPager.isTuch = true;
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Applies the same top-of-list rule to the score list, so whichever list is showing can
        // set the flag.
        mListView2.setOnScrollListener (new AbsListView.OnScrollListener () {
            @Override
            public void onScrollStateChanged (AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: //当不滚动时
                        // 判断滚动到底部
                        if (mListView2.getLastVisiblePosition () == (mListView2.getCount () - 1)) {

                        }
                        // 判断滚动到顶部
                        if (mListView2.getFirstVisiblePosition () == 0) {
                            verticalViewPager.isTuch = true;
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // radio1 shows layout1 and radio2 shows layout2; other ids leave the layouts unchanged.
        radioGroup.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener () {
            @Override
            public void onCheckedChanged (RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio1:
                        layout1.setVisibility (View.VISIBLE);
                        layout2.setVisibility (View.GONE);
                        break;
                    case R.id.radio2:
                        layout1.setVisibility (View.GONE);
                        layout2.setVisibility (View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });

        // Binds one score row: the remark, the creation time formatted to the minute on a 24-hour
        // clock, and the score.
        adapter = new AAComAdapter<ScoreListItem> (getActivity (), R.layout.score_list_item, mAllList2) {
            @Override
            public void convert (AAViewHolder holder, ScoreListItem mt) {
                TextView remark = holder.getTextView (R.id.remark);
                TextView date = holder.getTextView (R.id.date);
                TextView score = holder.getTextView (R.id.core);
                remark.setText (mt.getRemark ());
                // A new formatter is built for each bound row; DateFormat.format accepts either a
                // Date or a Number of epoch milliseconds.
                SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
                date.setText (df.format (mt.getCreate_date ()));
                score.setText (mt.getScore ());
            }
        };



        mListView2.setAdapter (adapter);

        // A refresh resets pageScore to 1 and load-more increments it before the request;
        // getScoreList's callback reads the same field.
        mRefresh.setOnRefreshListener (new RefreshListenerAdapter () {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                pageScore = 1;
                //加载成长列表
                Map<String, String> mapLogin = new HashMap<> ();
                mapLogin.put ("page", "" + pageScore);
                mapLogin.put ("userId", "" + SqlUtil.getUser ().getId ());
                String jsonLogin = new Gson ().toJson (mapLogin);
                getScoreList (jsonLogin);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                pageScore = pageScore +1;
                //加载成长列表
                Map<String, String> mapLogin = new HashMap<> ();
                mapLogin.put ("page", "" + pageScore);
                mapLogin.put ("userId", "" + SqlUtil.getUser ().getId ());
                String jsonLogin = new Gson ().toJson (mapLogin);
                getScoreList (jsonLogin);
            }
        });

        // Fires the onRefresh above programmatically, so the first score page loads as soon as the
        // view is built.
        mRefresh.startRefresh();
        return view;
    }




    /**
     * Re-reads the stored user on every resume; the nickname and head image change only when their
     * stored values are non-empty.
     */
    @Override
    public void onResume () {
        super.onResume ();
        if (!TextUtils.isEmpty (SqlUtil.getUser ().getNick ())) {
            mNickName.setText (SqlUtil.getUser ().getNick ());
        }
        // The count gets a unit suffix, so a count of 12 is shown as "12位".
        person_num.setText (SqlUtil.getUser ().getManCount () + "位");
        mRecode.setText (SqlUtil.getUser ().getRecode ());
        mSharePopupWindow.setmShareContent (SqlUtil.getUser ().getRecode ());

        if (!TextUtils.isEmpty (SqlUtil.getUser ().getHeadImage ())) {
            mHeadImg.setImageURI (Uri.parse (SqlUtil.getUser ().getHeadImage ()));
        }

    }



    @Override
    public void onActivityCreated (@Nullable Bundle savedInstanceState) {
        super.onActivityCreated (savedInstanceState);
        // Returning false leaves every event for the scroll view to handle as usual; this listener
        // only watches the drag to adjust alpha.
        mPullToZoomScrollView.setOnTouchListener (new View.OnTouchListener () {
            @Override
            public boolean onTouch (View v, MotionEvent event) {
                if (event.getAction () == MotionEvent.ACTION_DOWN) {
                    oldY = event.getY ();
                }
                if (event.getAction () == MotionEvent.ACTION_MOVE) {
                    newY = event.getY ();
                    // A downward drag makes the fraction positive and fades the blur; ACTION_UP
                    // resets the blurred layer to alpha 1.
                    gaussPercent = (newY - oldY) / mTopViewHeight;
                    mBackGround2.setAlpha (1 - gaussPercent);
                }
                if (event.getAction () == MotionEvent.ACTION_UP) {
                    mBackGround2.setAlpha (1);
                }
                return false;
            }
        });
        // Loads the head image into the sharp background; only the completion callback does any
        // work.
        ImageLoader.getInstance ().displayImage (SqlUtil.getUser ().getHeadImage (), mBackGround, new ImageLoadingListener () {
            @Override
            public void onLoadingStarted (String s, View view) {

            }

            @Override
            public void onLoadingFailed (String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete (String s, View view, Bitmap bitmap) {
                // post queues the blur on the view's message queue, so it runs after this callback
                // returns and reads whatever drawable the view then holds.
                mBackGround.post (new Runnable () {
                    @Override
                    public void run () {
                        Tool.blur (getActivity (), Tool.drawable2Bitmap (mBackGround.getDrawable ()), mBackGround2);
                    }
                });
            }

            @Override
            public void onLoadingCancelled (String s, View view) {

            }
        });
    }

    @Override
    public void onClick (View v) {
        // Each navigation branch starts its activity with an explicit class; ids that match no
        // case are ignored.
        switch (v.getId ()) {
            case R.id.setting:
                Intent intent1 = new Intent ();
                intent1.setClass (getActivity (), SettingActivity.class);
                startActivity (intent1);
                break;
            case R.id.edit_info:
                Intent intent = new Intent ();
                intent.setClass (getActivity (), UserInfoActivity.class);
                startActivity (intent);
                break;
            case R.id.apply:
                apply ();
                break;
            case R.id.my_earnings:
                Intent intent2 = new Intent ();
                intent2.setClass (getActivity (), EarningsActivity.class);
                startActivity (intent2);

                break;
            case R.id.kucun:
                Intent intent6 = new Intent ();
                intent6.setClass (getActivity (), KuCunActivity.class);
                startActivity (intent6);
                break;
            case R.id.delivery:
                Intent intent3 = new Intent ();
                intent3.setClass (getActivity (), DeliveryActivity.class);
                startActivity (intent3);
                break;
            case R.id.my_order:
                Intent intent4 = new Intent ();
                intent4.setClass (getActivity (), MyOrderActivity.class);
                startActivity (intent4);
                break;
            case R.id.my_agent_layout:
                Intent intent5 = new Intent ();
                intent5.setClass (getActivity (), MyAgentActivity.class);
                startActivity (intent5);
                break;
            case R.id.suo_shu_team:
                // Opens the team screen only when the stored pcode differs from that fixed value
                // and the user id is not 1; otherwise the click does nothing.
                if(!SqlUtil.getUser ().getPcode ().equals ("080577") && SqlUtil.getUser ().getId () != 1){
                    Intent intent8 = new Intent ();
                    intent8.setClass (getActivity (), BelongsActivity.class);
                    startActivity (intent8);
                }
                break;
            case R.id.ranking:
                Intent intent7 = new Intent ();
                intent7.setClass (getActivity (), RankingActivity.class);
                startActivity (intent7);
                break;
            case R.id.my_code_layout:
                // Anchors the share popup at the bottom of the fragment's foot view, with no
                // offset.
                mSharePopupWindow.showAtLocation ((View) getView().findViewById(R.id.foot), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.apply_list:
                Intent intent9 = new Intent ();
                intent9.setClass (getActivity (), ShenPiActivity.class);
                startActivity (intent9);
                break;
        }
    }

    /**
     * Public entry point that snaps the vertical pager to screen 1, the page added second in
     * onCreateView.
     */
    public void scrollBottom () {
        verticalViewPager.snapToScreen (1);
    }

    /**
     * Sends the grade application for the stored user. Offline, it only shows a toast and returns
     * before the dialog appears.
     */
    private void apply () {
        //判断网络是否可用
        if (!HttpUtil.isNetworkConnected (getActivity ())) {
            ToastUtils.showToast (getString (R.string.net_hint));
            return;
        } else {
            //加载进度条
            if (mProgressDialog != null && !mProgressDialog.isShowing ()) {
                mProgressDialog.show ();
            }
            JSONObject ob = new JSONObject ();
            try {
                // Unlike the Gson maps, JSONObject stores the id as a number here.
                ob.put ("userId", SqlUtil.getUser ().getId ());
            } catch (JSONException e) {
                e.printStackTrace ();
            } catch (Exception e) {
                e.printStackTrace ();
            }
            org.xutils.http.RequestParams params = Tool.getParams2 (ob.toString (), getActivity (),
                    "http://203.0.113.10:8080/yprs/rest/personal/applySgrade.shtml");
            x.http ().post (params, new Callback.CommonCallback<String> () {

                // The dialog is closed in onSuccess, onError and onCancelled; onFinished does
                // nothing. The server's msg is shown as a toast whenever the result parses.
                @Override
                public void onSuccess (String result) {
                    Log.e ("请求成功", "成功" + result);
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss ();
                    }
                    ResultBean resultBean = new ResultBean ();
                    resultBean = resultBean.praseJSONObject (result);
                    if (resultBean != null) {
                        ToastUtils.showToast (resultBean.getMsg ());
                    }
                }

                @Override
                public void onError (Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace ();
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss ();
                    }
                }

                @Override
                public void onCancelled (Callback.CancelledException cex) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss ();
                    }
                }

                @Override
                public void onFinished () {
                }
            });
        }
    }

    @Override
    public void onLoadMore () {
        // The page is incremented before the request; rankList's callback decrements it on
        // failure, so a failed page-3 load returns the counter to 2 and the next load-more asks
        // for page 3 again.
        page++;
        //加载排行榜
        Map<String, String> mapLogin = new HashMap<> ();
        mapLogin.put ("page", "" + page);
        mapLogin.put ("userId", "" + SqlUtil.getUser ().getId ());
        String jsonLogin = new Gson ().toJson (mapLogin);
        rankList (jsonLogin);
    }

    @Override
    public void onRefresh () {
        // Resets to page 1 so the response replaces the list, then sets the pager's touch flag.
        page = 1;
        //加载排行榜
        Map<String, String> mapLogin = new HashMap<> ();
        mapLogin.put ("page", "" + page);
        mapLogin.put ("userId", "" + SqlUtil.getUser ().getId ());
        String jsonLogin = new Gson ().toJson (mapLogin);
        rankList (jsonLogin);
        verticalViewPager.isTuch = true;
    }



    //加载个人信息
    private void getUserInfo (final String jsonString) {
        org.xutils.http.RequestParams params = Tool.getParams2 (jsonString, getActivity (),
                "http://203.0.113.10:8080/yprs/rest/personal/getUserInfo.shtml");
        // onCache returns false, so xUtils does not take a cached body as the result.
        x.http ().post (params, new Callback.CacheCallback<String> () {
            @Override
            public void onSuccess (String result) {
                ResultBean resultBean = new ResultBean ();
                resultBean = resultBean.praseJSONObject (result);
                if (resultBean != null && resultBean.getRet () == 1) {
                    UserInfoBean userInfoBean = new Gson ().fromJson (resultBean.getData (), UserInfoBean.class);
                    if (userInfoBean != null) {
                        mHeadImg.setImageURI (Uri.parse (userInfoBean.getHeadImage ()));

                        // A stored sGrade of 2 shows the S badge whatever grade the response
                        // carries; this check reads SqlUtil, not the response.
                        if (SqlUtil.getUser ().getsGrade () == 2) {
                            iv_head_img_bg.setVisibility (View.GONE);
                            iv_grade.setVisibility (View.VISIBLE);
                            iv_grade.setImageResource (R.mipmap.grade_s);
                        } else {
                            String grade = userInfoBean.getGrade ();
                            if (!TextUtils.isEmpty (grade)) {
                                iv_head_img_bg.setVisibility (View.GONE);
                                iv_grade.setVisibility (View.VISIBLE);

                                // Letters A to E match in either case, so "b" shows grade_b. Any
                                // other value, or an empty grade, restores the plain head
                                // background.
                                if ("A".equals (grade) || "a".equals (grade)) {
                                    iv_grade.setImageResource (R.mipmap.grade_a);
                                } else if ("B".equals (grade) || "b".equals (grade)) {
                                    iv_grade.setImageResource (R.mipmap.grade_b);
                                } else if ("C".equals (grade) || "c".equals (grade)) {
                                    iv_grade.setImageResource (R.mipmap.grade_c);
                                } else if ("D".equals (grade) || "d".equals (grade)) {
                                    iv_grade.setImageResource (R.mipmap.grade_d);
                                } else if ("E".equals (grade) || "e".equals (grade)) {
                                    iv_grade.setImageResource (R.mipmap.grade_e);
                                } else {
                                    iv_head_img_bg.setVisibility (View.VISIBLE);
                                    iv_grade.setVisibility (View.GONE);
                                }
                            } else {
                                iv_head_img_bg.setVisibility (View.VISIBLE);
                                iv_grade.setVisibility (View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError (Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast ("个人信息获取失败");
            }

            @Override
            public void onCancelled (Callback.CancelledException cex) {

            }

            @Override
            public void onFinished () {

            }

            @Override
            public boolean onCache (String result) {
                return false;
            }
        });
    }





    //获取排行榜
    private void rankList (final String jsonString) {
        org.xutils.http.RequestParams params = Tool.getParams2 (jsonString, getActivity (),
                "http://203.0.113.10:8080/yprs/rest/order/getGoodsRankList.shtml");
        x.http ().post (params, new Callback.CacheCallback<String> () {
            @Override
            public void onSuccess (String result) {
                Log.i ("result", result);
                refresh.loadMoreComplete ();
                refresh.refreshComplete ();
                ResultBean resultBean = new ResultBean ();
                resultBean = resultBean.praseJSONObject (result);
                if (resultBean != null && resultBean.getRet () == 1) {
                    RankListBean rankListBean = new Gson ().fromJson (resultBean.getData (), RankListBean.class);
                    // Page 1 adopts the response's list object, and later pages append to it.
                    // Either way the adapter's list field is pointed at mAllList again before
                    // notifying.
                    if (page == 1) {
                        mAllList = rankListBean.getResultList ();
                    } else {
                        mAllList.addAll (rankListBean.getResultList ());
                    }
                    mRankingListAdapter.list = mAllList;
                    mRankingListAdapter.notifyDataSetChanged ();
                } else if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onError (Throwable ex, boolean isOnCallback) {
                if (page > 1) {
                    page--;
                }
                refresh.loadMoreComplete ();
                refresh.refreshComplete ();
                ToastUtils.showToast ("服务器连接失败");
            }

            @Override
            public void onCancelled (Callback.CancelledException cex) {
                refresh.loadMoreComplete ();
                refresh.refreshComplete ();
            }

            // xUtils calls onFinished after success, error or cancel, so the indicators are also
            // ended here.
            @Override
            public void onFinished () {
                refresh.loadMoreComplete ();
                refresh.refreshComplete ();
            }

            @Override
            public boolean onCache (String result) {
                refresh.loadMoreComplete ();
                refresh.refreshComplete ();
                return false;
            }
        });
    }



    //获取成长列表
    private void getScoreList (final String jsonString) {
        org.xutils.http.RequestParams params = Tool.getParams2 (jsonString, getActivity (),
                "http://203.0.113.10:8080/yprs/rest/personal/getScoreList.shtml");
        x.http ().post (params, new Callback.CacheCallback<String> () {
            @Override
            public void onSuccess (String result) {

                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();

                ResultBean resultBean = new ResultBean ();
                resultBean = resultBean.praseJSONObject (result);
                if (resultBean != null && resultBean.getRet () == 1) {
                    // The results sit one level down, inside the bean's page object, while the
                    // total score sits at the top level.
                    ScorePageBean scorePageBean = new Gson ().fromJson (resultBean.getData (), ScorePageBean.class);

                    if (pageScore == 1) {
                        mAllList2 = scorePageBean.getPage ().getResults ();
                    } else {
                        mAllList2.addAll (scorePageBean.getPage ().getResults ());
                    }
                    adapter.mDatas = mAllList2;
                    adapter.notifyDataSetChanged ();
                    jifen.setText(scorePageBean.getTotalScore());
                    // Also re-binds the ranking adapter to mAllList, so both lists show their
                    // current data after a score load.
                    mRankingListAdapter.list = mAllList;
                    mRankingListAdapter.notifyDataSetChanged ();
                }
            }

            @Override
            public void onError (Throwable ex, boolean isOnCallback) {
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
                ToastUtils.showToast ("服务器连接失败");
            }

            @Override
            public void onCancelled (Callback.CancelledException cex) {
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
            }

            @Override
            public void onFinished () {
                // Ends both TwinklingRefreshLayout indicators, because one callback serves both
                // the refresh and the load-more path.
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
            }

            @Override
            public boolean onCache (String result) {
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
                return false;
            }
        });
    }
}
