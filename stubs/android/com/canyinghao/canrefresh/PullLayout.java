// Not a class of either refresh library: the pull gesture that the stand-ins CanRefreshLayout and
// TwinklingRefreshLayout share. A pull down while no child can scroll up, or a pull up while no
// child can scroll down, moves the children with the finger; released beyond PULL_DP, it holds them
// PULL_DP away (the indicator) and calls onPull, and finishPull puts them back.
package com.canyinghao.canrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public abstract class PullLayout extends FrameLayout {
    private static final int PULL_DP = 50;
    private final int touchSlop;
    private final float pullDistance;
    private float downY;

    public PullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = PULL_DP * context.getResources().getDisplayMetrics().density;
    }

    /** down: a pull down (refresh), otherwise a pull up (load more). */
    protected abstract void onPull(boolean down);

    /** Holds the children pulled, as a refresh or load indicator, and calls onPull. */
    protected void pull(boolean down) {
        moveChildren(down ? pullDistance : -pullDistance);
        onPull(down);
    }

    /** Puts the children back; safe at any time. */
    protected void finishPull() {
        moveChildren(0);
    }

    private void moveChildren(float y) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(y);
        }
    }

    private boolean canChildrenScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).canScrollVertically(direction)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                return dy > touchSlop && !canChildrenScroll(-1) || dy < -touchSlop && !canChildrenScroll(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveChildren(dy / 2);
                break;
            case MotionEvent.ACTION_UP:
                if (dy > pullDistance && !canChildrenScroll(-1)) {
                    pull(true);
                } else if (dy < -pullDistance && !canChildrenScroll(1)) {
                    pull(false);
                } else {
                    finishPull();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                finishPull();
                break;
        }
        return true;
    }
}
