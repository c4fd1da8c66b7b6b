// Stand-in for the TwinklingRefreshLayout library's layout: wraps a list; a pull down at its top calls
// the listener's onRefresh, a pull up at its bottom its onLoadMore.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

import com.canyinghao.canrefresh.PullLayout;

public class TwinklingRefreshLayout extends PullLayout {
    private RefreshListenerAdapter listener;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    /** Shows the refresh state and calls onRefresh at once, also before the first layout. */
    public void startRefresh() {
        pull(true);
    }

    public void finishRefreshing() {
        finishPull();
    }

    public void finishLoadmore() {
        finishPull();
    }

    @Override
    protected void onPull(boolean down) {
        if (listener == null) {
            return;
        }
        if (down) {
            listener.onRefresh(this);
        } else {
            listener.onLoadMore(this);
        }
    }
}
