// Stand-in for the CanRefresh library's CanRefreshLayout: wraps a list; a pull down at its top calls
// OnRefreshListener.onRefresh, a pull up at its bottom OnLoadMoreListener.onLoadMore.
package com.canyinghao.canrefresh;

import android.content.Context;
import android.util.AttributeSet;

public class CanRefreshLayout extends PullLayout {
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    public CanRefreshLayout(Context context) {
        this(context, null);
    }

    public CanRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in has one look, so the header and footer styles change nothing. */
    public void setStyle(int headStyle, int footStyle) {
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /** Shows the refresh state and calls onRefresh at once, also before the first layout. */
    public void autoRefresh() {
        pull(true);
    }

    public void refreshComplete() {
        finishPull();
    }

    public void loadMoreComplete() {
        finishPull();
    }

    @Override
    protected void onPull(boolean down) {
        if (down && onRefreshListener != null) {
            onRefreshListener.onRefresh();
        } else if (!down && onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
