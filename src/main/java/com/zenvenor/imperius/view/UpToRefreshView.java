/*
 * A vertical LinearLayout that wraps one AdapterView or ScrollView between an inflated header and
 * footer, and turns drags past the content's top or bottom into pull-to-refresh and pull-to-load
 * gestures. onInterceptTouchEvent claims a move once isRefreshViewScroll finds the content at an
 * edge and sets mPullState. onTouchEvent then feeds each move to headerPrepareToRefresh or
 * footerPrepareToRefresh, which scroll this whole layout with damping and update the labels and
 * the isDownRefresh/isUpRefresh flags. On release those flags decide between starting a refresh,
 * which calls the listener, and springing back through scrollOrigin. Every settle animation runs
 * on the shared Scroller, stepped by computeScroll, and callers end a refresh with
 * onRefreshComplete.
 */
package com.zenvenor.imperius.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.utils.Display;

/**
 * The footer and the content lookup are only set up in onFinishInflate, so footer setters and
 * touch handling rely on this view being inflated from XML with its content as a child.
 */
public class UpToRefreshView extends LinearLayout {
    private static final String TAG = "UpToRefreshView";
    /**
     * Values held by mPullState; the field starts at 0, which equals PULL_UP_STATE, until a touch
     * or a setter changes it.
     */
    private final static int RELEASE_TO_BOTTOM  = 3;
    private final static int REFRESHING         = 4;
    private final static int PULL_DOWN_STATE    = 1;
    private final static int PULL_UP_STATE      = 0;
    private final static int PULL_TO_NONE       = 5;
    private final static int RELEASE_NO_MORE    = 6;
    private final static int DISABLE_PULL       = 7;
    private static final int DEFAULT_ORIENTATION = LinearLayout.VERTICAL;

    private Context mContext;

    private ScrollListener scrollListener;

    private boolean ifNotFullShow=false;

    /**
     * mInflater must be assigned before addHeaderView runs, since the header is inflated through
     * it.
     */
    private void init(Context context) {
        mContext = context;
        //初始化箭头的旋转动画
        mReverseFlipAnimation = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        setOrientation(DEFAULT_ORIENTATION);

        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(250);
        mReverseFlipAnimation.setFillAfter(true);

        mScroller = new Scroller(context);

        //初始化inflater
        mInflater = LayoutInflater.from(getContext());
        // Scrolling goes through this layout itself, so getScrollY and scrollTo move header,
        // content and footer together; negative scrollY reveals the header, positive reveals the
        // footer.
        mContentView = this;
        addHeaderView();
    }

    public UpToRefreshView(Context context) {
        super(context);
       init(context);
    }

    public UpToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
       init(context);
    }
    /**列表上方的view**/
    private View mHeaderView;
    /**列表下方的view**/
    private View mFooterView;
    private TextView mHeaderTextView;
    private TextView mHeaderUpdateTextView;
    private ImageView mHeaderImageView;
    private ProgressBar mHeaderProgressBar;
    private TextView mFooterTextView;
    private ImageView mFooterImageView;
    private ImageView iv_footer_bottom_image;
    private ProgressBar mFooterProgressBar;
    private RelativeLayout pullToRefreshFooter;
    /** 需要去下拉刷新的ListView */
    private AdapterView mAdapterView;
    private ScrollView mScrollView;
    /**实现了平滑移动的函数**/
    private Scroller mScroller;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;
    private FooteRefreshProgressIndexListener mFooterProgressListener;
    /**
     * Raw screen Y of the previous touch point. It is set on ACTION_DOWN and then after every
     * handled move, so each move delta is incremental.
     */
    private int mLastMotionY;

    //header和footer各自的高度
    private int mHeaderViewHeight;
    private int mFooterViewHeight;

    private LayoutInflater mInflater;

    private RotateAnimation mReverseFlipAnimation;

    private int mPullState;

    private int viewBottom;

    //上拉下拉刷新的文字描述
    private String mGeneralText;
    private String mRefreshText;
    private String mLoadText;

    private boolean isPullDown = true;//默认支持下拉刷新
    private boolean isPullUp = true;//默认支持上拉刷新

    /**
     * Running sum of raw finger deltas for the current drag, used for damping and progress; only
     * scrollOrigin and scrollOriginTop reset it to 0.
     */
    int allDeltaY = 0;

    private View mContentView;

    /**是否可以向上拉**/
    private boolean isUpRefresh=false;
    /**是否可以向下拉**/
    private boolean isDownRefresh=false;

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        mOnHeaderRefreshListener = headerRefreshListener;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener,ScrollListener scrollListener) {
        mOnHeaderRefreshListener = headerRefreshListener;
        this.scrollListener=scrollListener;
    }
    public void setIfNotFullShow(boolean ifNotFullShow){
        this.ifNotFullShow=ifNotFullShow;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
        mOnFooterRefreshListener = footerRefreshListener;
    }

    public void setOnFooterProgressListener(FooteRefreshProgressIndexListener l){
        this.mFooterProgressListener=l;
    }
    /**初始化头部下拉刷新的view及对应的控件**/
    private void addHeaderView() {
            mHeaderView = mInflater.inflate(R.layout.refresh_header, this,false);
            mHeaderImageView=(ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
            mHeaderTextView=(TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
            mHeaderUpdateTextView=(TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
            mHeaderProgressBar=(ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);

            measureView(mHeaderView);
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
            LayoutParams mlp=new LayoutParams(LayoutParams.MATCH_PARENT,mHeaderViewHeight);
            mlp.topMargin=-mHeaderViewHeight;
            // 重设topMargin的值
            addView(mHeaderView, mlp);
    }
    /**初始化底部上拉刷新的view及对应的控件**/
    private void addFooterView(int visibility) {
            mFooterView = mInflater.inflate(R.layout.refresh_footer, this,false);
            mFooterImageView=(ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
            iv_footer_bottom_image=(ImageView) mFooterView.findViewById(R.id.iv_footer_bottom_image);
            mFooterTextView=(TextView) mFooterView.findViewById(R.id.pull_to_load_text);
            pullToRefreshFooter=(RelativeLayout) mFooterView.findViewById(R.id.pull_to_refresh_footer);
            mFooterProgressBar=(ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
            //默认不让其隐藏
            //设置底部bottom隐藏
            if(visibility!=-1)
                this.iv_footer_bottom_image.setVisibility(visibility);
            measureView(mFooterView);
            mFooterViewHeight = mFooterView.getMeasuredHeight();
            LayoutParams mlp=new LayoutParams(LayoutParams.MATCH_PARENT,mFooterViewHeight);
            addView(mFooterView, mlp);
    }

    /**
     * 设置下拉刷新的文字描述
     *
     */
    public void setFooterThreeTypeText(String generalText, String refreshText, String loadText) {
        this.mGeneralText = generalText;
        this.mRefreshText = refreshText;
        this.mLoadText = loadText;
        if (TextUtils.isEmpty(mGeneralText)) {
            mFooterTextView.setText(mContext.getResources().getString(R.string.pull_to_refresh_footer_pull_label));
        } else {
            mFooterTextView.setText(mGeneralText);
        }
    }

    /**
     * 设置上拉加载的背景图片
     *
     */
    public void setFooterBackGround(int resid) {
        pullToRefreshFooter.setBackgroundResource(resid);
    }

    /**
     * 设置上拉加载的背景颜色
     *
     */
    public void setFooterBackGroundColor(int color) {
        pullToRefreshFooter.setBackgroundColor(color);
    }

    /**
     * 控制底部摇臂隐藏
     * @param visibility
     */
    public void setFooterBottomImage(int visibility){
        if(mFooterView!=null)
            this.removeView(mFooterView);
        this.addFooterView(visibility);
    }

    /**
     * 计算headerView的width及height值
     */
    private void measureView(View child){
        ViewGroup.LayoutParams p = child.getLayoutParams();
        //没有设置相应的布局，通过xml或者代码
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            //精准模式
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            //未指定模式，不确定每一个item大小的情况下使用
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //添加底部的view及其对应的控件
        addFooterView(-1);
        initContentAdapterView();
    }
    /**
     * Scans every child except the last, which is the footer. If several match, the last
     * AdapterView and the last ScrollView win, and both fields may be set. It throws when neither
     * kind is present.
     */
    private void initContentAdapterView() {
        int count = getChildCount();
        if (count < 2) {
            throw new IllegalArgumentException("no view");
        }
        View view = null;
        for (int i = 0; i < count - 1; ++i) {
            view = getChildAt(i);
            if (view instanceof AdapterView<?>) {
                mAdapterView = (AdapterView) view;
            }
            if (view instanceof ScrollView) {
                mScrollView = (ScrollView) view;
            }
        }
        if (mAdapterView == null && mScrollView == null) {
            throw new IllegalArgumentException(
                    "must contain a AdapterView or ScrollView in this layout");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            //按下的哪个时候
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                int deltaY = y - mLastMotionY;
                // Moves within 13 px of the down point are ignored. Shifting by 13 keeps the sign:
                // +20 becomes +7 (pull down) and -20 becomes -33 (pull up).
                if(deltaY<-13||deltaY>13){
                    if (mPullState == REFRESHING) {
                        break;
                    }
                    if (isRefreshViewScroll(deltaY-13)) {
                        // Returning true routes the rest of the gesture to onTouchEvent. Its first
                        // move is measured against the down point, so it includes the slop
                        // distance.
                        return true;
                    }

                }
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int y = (int) event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            //按下动作
            case MotionEvent.ACTION_DOWN:
                this.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            //抬起或取消
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The flags were set by the last move; past the 0.7 threshold the release starts a
                // refresh, otherwise it springs back. REFRESHING, PULL_TO_NONE and the disabled
                // states do nothing on release.
                if (mPullState == PULL_UP_STATE) {
                   if(isUpRefresh()){
                       footerRefreshing();
                   }else{
                       scrollOrigin();
                   }
                } else if (mPullState == PULL_DOWN_STATE) {
                    if(isDownRefresh()){
                        headerRefreshing();
                    }else{
                        scrollOrigin();
                    }
                } else if (mPullState == RELEASE_TO_BOTTOM) {
                    scrollOrigin();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                this.getParent().requestDisallowInterceptTouchEvent(true);
                int deltaY = y - mLastMotionY;
                if (mPullState == PULL_DOWN_STATE) {
                    headerPrepareToRefresh(deltaY);
                } else if (mPullState == PULL_UP_STATE) {
                    footerPrepareToRefresh(deltaY);
                }
                // Updated after the move is applied, so the next delta covers only the distance
                // since this event.
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 底部状态为刷新中
     */
    private void footerRefreshing() {
        mPullState = REFRESHING;
        setFooterBottomMargin();
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    /**
     * 顶部状态为刷新中
     */
    private void headerRefreshing() {
        mPullState = REFRESHING;
        setHeaderTopMargin();
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }


    /**
     * RELEASE_NO_MORE makes isRefreshViewScroll refuse both directions. Because scrollOrigin
     * resets the state to PULL_TO_NONE, calling this before onRefreshComplete has no lasting
     * effect.
     */
    public void setNoMoreItem() {
        mPullState = RELEASE_NO_MORE;
    }

    public void setMoreItem() {
        mPullState = PULL_TO_NONE;
    }

    public void setNotPull() {
        mPullState = DISABLE_PULL;
    }

    /**
     * The argument is stored as is: true allows pulling down and false blocks it.
     */
    public void setNotPullDown(boolean isPullDown) {
        this.isPullDown = isPullDown;
    }

    public void setNotPullUP(boolean isPullUp) {
        this.isPullUp = isPullUp;
    }

    /**
     * 加载完成
     */
    public void onRefreshComplete() {
        scrollOrigin();
    }

    /**列表向上滑动**/
    private void footerPrepareToRefresh(int deltaY) {
        allDeltaY = allDeltaY + deltaY;

        /*************************************上拉移动速度递减*********************************************/
        int refreshHeight = mFooterViewHeight/2;
        double deltaProgress =  Math.abs((double)refreshHeight/allDeltaY);
        if(deltaProgress>0.6){
            deltaProgress = 0.6;
        }
        double currentUpDelta = deltaY*deltaProgress;
        if (deltaY > 0) {
            deltaY = (int) Math.ceil(currentUpDelta);
        }
        else {
            deltaY = (int) Math.floor(currentUpDelta);
        }

        int ScrollY =  mContentView.getScrollY();
        // A negative scroll here means the layout is offset toward the header during an up-pull,
        // so it snaps to 0 and is marked for spring-back on release.
        if(ScrollY<-5){
            mPullState = RELEASE_TO_BOTTOM;
            scrollTo(0, 0);
        }else{
            // Upward moves stop at twice the footer height: with a 100 px footer the scroll is
            // pinned at 200.
            if((ScrollY>=mFooterViewHeight*2)&&deltaY<0){
                scrollTo(0, mFooterViewHeight*2);
            }else{
                scrollBy(0, -deltaY);
            }
            //判断箭头的移动方向，剩的像素点是否还能让出来
            setFooterBottomState(ScrollY > mFooterViewHeight * 0.7 ? true : false);
        }

        /************************************** 松手加载更多*************************************************/
        int progress = (int)(((double)allDeltaY/mFooterViewHeight)*100);
        progress = Math.abs(progress);
        if(progress>100){
            progress = 100;
        }
        if(mFooterProgressListener!=null){
            mFooterProgressListener.onProgress(progress);
        }
    }

    /**列表向下移动**/
    private void headerPrepareToRefresh(int deltaY) {
        //列表上方视图隐藏后再次向下动的时候，其高度在加上其他view的高度大于整个列表的视图
        //此时给其设置直接将其移动到0位置，然后在让其正常向上滑动
        allDeltaY = allDeltaY + deltaY;
        Log.d("PullDebug","allDeltaY:"+allDeltaY);

        /*************************************下拉移动速度递减*********************************************/
        int refreshHeight = mHeaderViewHeight/2;

        double deltaProgress =  Math.abs((double)refreshHeight/allDeltaY);

        if(deltaProgress>0.6){
            deltaProgress = 0.6;
        }
        double currentUpDelta = deltaY*deltaProgress;
        if (deltaY > 0) {
            deltaY = (int) Math.ceil(currentUpDelta);
        }
        else {
            deltaY = (int) Math.floor(currentUpDelta);
        }

        int ScrollY =  mContentView.getScrollY();

        if(ScrollY>5){
            mPullState = RELEASE_TO_BOTTOM;
            scrollTo(0, 0);
        }else{
            if((Math.abs(ScrollY)>=(mHeaderViewHeight*2))&&deltaY>0){
                //下拉刷新
                scrollTo(0, -(mHeaderViewHeight*2));
            }else{
                //下拉刷新.
                scrollBy(0, -deltaY);
            }
            //判断箭头的移动方向，剩的像素点是否还能让出来
            setHeaderBottomState(ScrollY,Math.abs(ScrollY) > mHeaderViewHeight * 0.7 ? true : false);
        }

        /************************************** 松手刷新*************************************************/
        int progress = (int)(((double)allDeltaY/mHeaderViewHeight)*100);
        progress = Math.abs(progress);
        if(progress>100){
            progress = 100;
        }
        // Header progress is reported through the same progress listener as the footer path, on
        // the same 0–100 scale.
        if(mFooterProgressListener!=null){
            mFooterProgressListener.onProgress(progress);
        }
    }
    /**
     * UP up、down
     */
    public boolean isUpRefresh(){
        return this.isUpRefresh;
    }
    public boolean isDownRefresh(){
        return this.isDownRefresh;
    }

    /**设置socllView是什么状态**/
    private void setHeaderBottomState(boolean b) {
        isDownRefresh=b;
        //如果scrollY超过刷新高度
        if (b) {
            //释放到下一个状态
            mHeaderImageView.setVisibility(View.GONE);
            mHeaderProgressBar.setVisibility(View.GONE);
            mHeaderImageView.setImageResource(R.mipmap.ic_pulltorefresh_arrow_up);
            if (TextUtils.isEmpty(mRefreshText)) {
                mHeaderTextView.setText(mContext.getResources().getString(R.string.pull_to_refresh_header_pull_label));
            } else {
                mHeaderTextView.setText(mRefreshText);
            }
        }
        else {
            mHeaderImageView.setVisibility(View.GONE);
            mHeaderProgressBar.setVisibility(View.GONE);
            mHeaderImageView.setImageResource(R.mipmap.ic_pulltorefresh_arrow);
            if (TextUtils.isEmpty(mGeneralText)) {
                mHeaderTextView.setText(mContext.getResources().getString(R.string.pull_to_refresh_pull_label));
            } else {
                mHeaderTextView.setText(mGeneralText);
            }
        }
    }

    /**设置socllView是什么状态**/
    private void setHeaderBottomState(int ScrollY,boolean b) {
        if (scrollListener!=null) {
            scrollListener.getScrollY(Math.abs(ScrollY));
        }
        isDownRefresh=b;
        //如果scrollY超过刷新高度
        if (b) {
            //释放到下一个状态
            mHeaderImageView.setVisibility(View.GONE);
            mHeaderProgressBar.setVisibility(View.GONE);
            mHeaderImageView.setImageResource(R.mipmap.ic_pulltorefresh_arrow_up);
            if (TextUtils.isEmpty(mRefreshText)) {
                mHeaderTextView.setText(mContext.getResources().getString(R.string.pull_to_refresh_header_pull_label));
            } else {
                mHeaderTextView.setText(mRefreshText);
            }
        }
        else {
            mHeaderImageView.setVisibility(View.GONE);
            mHeaderProgressBar.setVisibility(View.GONE);
            mHeaderImageView.setImageResource(R.mipmap.ic_pulltorefresh_arrow);
            if (TextUtils.isEmpty(mGeneralText)) {
                mHeaderTextView.setText(mContext.getResources().getString(R.string.pull_to_refresh_pull_label));
            } else {
                mHeaderTextView.setText(mGeneralText);
            }
        }
    }
    /**
     * A startScroll with dy 0 holds the current pulled offset, so a header pulled to -150 stays at
     * -150 while the progress bar shows.
     */
    private  void setHeaderTopMargin(){
        int delta = mContentView.getScrollY();
        mHeaderImageView.setVisibility(View.GONE);
        mHeaderProgressBar.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(mLoadText)) {
            mHeaderTextView.setText(mContext.getResources().getString(R.string.pull_to_refresh_header_pull_refreshing_label));
        } else {
            mHeaderTextView.setText(mLoadText);
        }
        // 保持当前位置，显示刷新中的头部
        mScroller.startScroll(0, delta, 0, 0, Math.abs(delta));
        postInvalidate();
    }
    private void setFooterBottomState(boolean b) {
        isUpRefresh=b;
        //如果scrollY超过刷新高度
        if (b) {
            //释放到下一个状态
            mFooterImageView.setVisibility(View.GONE);
            mFooterProgressBar.setVisibility(View.GONE);
            mFooterImageView.setImageResource(R.mipmap.ic_pulltorefresh_arrow);
            if (TextUtils.isEmpty(mRefreshText)) {
                mFooterTextView.setText(mContext.getResources().getString(R.string.pull_to_refresh_footer_release_label));
            } else {
                mFooterTextView.setText(mRefreshText);
            }
        }
        else {
            mFooterImageView.setVisibility(View.GONE);
            mFooterProgressBar.setVisibility(View.GONE);
            mFooterImageView.setImageResource(R.mipmap.ic_pulltorefresh_arrow_up);
            if (TextUtils.isEmpty(mGeneralText)) {
                mFooterTextView.setText(mContext.getResources().getString(R.string.pull_to_refresh_footer_pull_label));
            } else {
                mFooterTextView.setText(mGeneralText);
            }
        }
    }

    /**
     * Animates from the current scrollY to exactly the footer height. With a 100 px footer pulled
     * to 160, dy is -60 over 160 ms, ending at 100.
     */
    private  void setFooterBottomMargin(){
        int delta = mContentView.getScrollY();
        mFooterImageView.setVisibility(View.GONE);
        mFooterProgressBar.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(mLoadText)) {
            mFooterTextView.setText(mContext.getResources().getString(R.string.pull_to_refresh_footer_refreshing_label));
        } else {
            mFooterTextView.setText(mLoadText);
        }
        // 滑动到正好能显示底部footer的高度
        mScroller.startScroll(0, delta, 0, mFooterViewHeight + (0 - delta), Math.abs(delta));
        postInvalidate();
    }

    /**
     * Duration equals the offset in ms, so a -150 pull returns in 150 ms. The listener gets the
     * offset from before the reset: negative for header pulls, positive for footer pulls.
     */
    private void scrollOrigin() {
        mPullState = PULL_TO_NONE;
        int delta = mContentView.getScrollY();
        mFooterImageView.setVisibility(View.GONE);
        mFooterProgressBar.setVisibility(View.GONE);
        // 滑动回原始位置
        mScroller.startScroll(0, delta, 0, 0-delta, Math.abs(delta));
        postInvalidate();
        allDeltaY =0;
        if (scrollListener!=null) {
            scrollListener.onRefreshComplete(delta);
        }
    }
    /**
     * Same reset as scrollOrigin, but it reports 0 to the listener instead of the previous offset.
     */
    private void scrollOriginTop() {
        mPullState = PULL_TO_NONE;
        int delta = mContentView.getScrollY();
        mFooterImageView.setVisibility(View.GONE);
        mFooterProgressBar.setVisibility(View.GONE);
        // 滑动回原始位置
        mScroller.startScroll(0, delta, 0, 0-delta, Math.abs(delta));
        postInvalidate();
        allDeltaY =0;
        if (scrollListener!=null) {
            scrollListener.onRefreshComplete(0);
        }
    }
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mContentView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
    /** 判断是否下拉刷新或者上啦刷新 上啦：下拉判断标准 **/
    private boolean isRefreshViewScroll(int deltaY) {
        if (mPullState == REFRESHING || mPullState == RELEASE_NO_MORE|| mPullState == DISABLE_PULL) {
            return false;
        }

        if (mAdapterView!=null) {
            View child = mAdapterView.getChildAt(0);

            /**如果是向下滚动**/
            if (deltaY < 0) {
                //上啦判断标准为：最后一个可见的view为最后一个
                View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
                if (last == null) {
                    return false;
                }
                int screenHeight = Display.getScreenHeight();
                //last是list中的最后一个view，但是不一定会显示在屏幕上
                //isPullUp 是否支持上拉刷新

                //判断AdapterView中是否已经滚动到了最后一个
                if (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1 && isPullUp && last != null) {
                    Rect rect = new Rect();
                    //获取视图的可见区域
                    last.getGlobalVisibleRect(rect);
                    int lastViewbottom = rect.bottom;
                    int lastViewheight = last.getHeight();
                    int lastViewtop = rect.top;
                    //上拉，设置状态为up
                    mPullState = PULL_UP_STATE;
                    //最后一项完全可见，并且其底部接近屏幕底部
                    if (lastViewbottom-lastViewtop == lastViewheight && lastViewbottom + 300 > screenHeight) {
                        return true;
                    }
                }
            }
            //如果是向上滚动
            else if (deltaY > 0) {
                //下啦判断标准为：第一个可见的view为第一个，并且用户已经向顶部滚动
                if (child == null) {
                    return false;
                }
                //isPullDown 是否支持话下刷新
                if (mAdapterView.getFirstVisiblePosition() == 0
                        && child.getTop() == 0 && isPullDown) {
                    mPullState = PULL_DOWN_STATE;
                    return true;
                }
            }
        }

        if (mScrollView != null) {
            View child = mScrollView.getChildAt(0);
            View bottomChild = mScrollView.getChildAt(mScrollView.getChildCount()-1);
            if (deltaY>0&&mScrollView.getScrollY() == 0 && isPullDown) {
                mPullState = PULL_DOWN_STATE;
                return true;
            }else if(deltaY<0&&(bottomChild.getMeasuredHeight()<=getHeight()+mScrollView.getScrollY()) && isPullUp){
                mPullState = PULL_UP_STATE;
                return true;
            }
        }
        return false;
    }

    /**
     * 下拉刷新监听
     *
     */
    public static interface OnHeaderRefreshListener {
        public void onHeaderRefresh(UpToRefreshView view);
    }

    /**
     * 上拉加载监听
     *
     */
    public static interface OnFooterRefreshListener {
        public void onFooterRefresh(UpToRefreshView view);
    }
    /**
     * Receives a 0–100 pull progress during both header and footer drags.
     */
    public static interface FooteRefreshProgressIndexListener{
        public void onProgress(int i);
    }

    /**滑动监听
     * @parm scrollY 表示滚动的距离
     * **/
    public static interface ScrollListener {
        public void getScrollY(int scrollY);
        public void onRefreshComplete(int delta);
    }
}
