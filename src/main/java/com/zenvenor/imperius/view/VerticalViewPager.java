/*
 * Stacks its children vertically, each the full size of the pager, and scrolls the pager itself
 * between them. onInterceptTouchEvent decides whether a vertical drag belongs to the pager,
 * onTouchEvent follows the finger with scrollTo and on release picks a page, and snapToScreen
 * animates there through the Scroller that computeScroll advances each frame. currentScreen is
 * shared by all of these and by onLayout, which realigns the scroll to it after a size change.
 */
package com.zenvenor.imperius.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.zenvenor.imperius.fragment.MineFragment;

import java.util.List;

/**
 * 上下两页的个人页：每页一屏高，竖直拖动后停在最近的一页。
 * A drag is taken from the page only where the view under the finger cannot scroll further
 * that way, so the lists on page 1 scroll first and hand over at their top.
 */
public class VerticalViewPager extends ViewGroup {

    /**
     * Set by MineFragment when one of its lists comes to rest at its top. The pager checks the
     * lists itself when a drag starts.
     */
    public boolean isTuch;
    private MineFragment mineFragment;
    private Scroller scroller;
    private int touchSlop;
    /**
     * Index of the page the pager rests on or is snapping to; snapToScreen clamps it to the pages
     * that exist.
     */
    private int currentScreen;
    /**
     * Y at ACTION_DOWN; the slop test measures from here, not from the last move.
     */
    private float downY;
    /**
     * Y of the previous event, so each move scrolls by its own delta only.
     */
    private float lastY;
    /**
     * True once the pager has taken the current gesture; this is what onInterceptTouchEvent
     * returns.
     */
    private boolean dragging;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        // Distance a finger must move before a move counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMineFragment(MineFragment mineFragment) {
        this.mineFragment = mineFragment;
    }

    /**
     * 立即加入全部页面，页面里的控件随后就能用 findViewById 找到。
     */
    public void setViewList(List<View> viewList) {
        removeAllViews();
        for (View view : viewList) {
            addView(view);
        }
    }

    public void snapToScreen(int whichScreen) {
        // With two pages, snapToScreen(5) gives 1; with none, min gives -1 and max lifts it to 0.
        // From scrollY 350 at height 1000, page 1 gives dy 650, animated over 300 ms.
        currentScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int dy = currentScreen * getHeight() - getScrollY();
        scroller.startScroll(0, getScrollY(), 0, dy, 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Runs on each draw while the Scroller is animating; postInvalidate asks for the next
        // frame until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Every page gets exactly the pager's size, whatever the mode of the parent's spec.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Page i spans i*h to (i+1)*h; at height 1000, page 1 occupies 1000 to 2000.
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        // After a size change the old offset falls between pages, so the animation is stopped and
        // the scroll jumps to currentScreen times the new height.
        if (changed) {
            scroller.forceFinished(true);
            scrollTo(0, currentScreen * height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Only the first move past the slop decides; after that the gesture either belongs
                // to the pager or stays with the children.
                if (!dragging && Math.abs(dy) > touchSlop) {
                    // Finger moving up shows the next page, finger moving down the previous one.
                    int direction = dy < 0 ? 1 : -1;
                    int target = currentScreen + direction;
                    View page = getChildAt(currentScreen);
                    // The touch point is moved into the page's coordinates by adding the pager's
                    // scroll and subtracting the page's offset.
                    if (target >= 0 && target < getChildCount() && !canScroll(page, direction,
                            ev.getX() + getScrollX() - page.getLeft(), ev.getY() + getScrollY() - page.getTop())) {
                        dragging = true;
                        // Restarting from here keeps onTouchEvent from jumping by the slop
                        // distance on its first move.
                        lastY = ev.getY();
                    }
                }
                break;
        }
        // Returning true takes the gesture from the children, which then receive ACTION_CANCEL.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN reaches here only when no child took it; stopping the animation lets the
                // finger catch a page in mid-snap.
                scroller.abortAnimation();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up 20 px gives lastY - y = 20, so the pager scrolls 20 px
                // further down; the clamp keeps it between the first and the last page.
                int y = getScrollY() + (int) (lastY - ev.getY());
                scrollTo(0, Math.max(0, Math.min(y, (getChildCount() - 1) * getHeight())));
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag of a fifth of the height turns the page.
                int delta = getScrollY() - currentScreen * getHeight();
                // At height 1000 on page 0, scrollY 250 gives delta 250 > 200 and turns to page 1;
                // scrollY 150 snaps back to page 0.
                if (delta > getHeight() / 5) {
                    snapToScreen(currentScreen + 1);
                } else if (delta < -getHeight() / 5) {
                    snapToScreen(currentScreen - 1);
                } else {
                    snapToScreen(currentScreen);
                }
                dragging = false;
                break;
        }
        // Always consumed, so the pager receives the rest of the gesture.
        return true;
    }

    /**
     * Whether v, or a visible view inside it under (x, y) (v's coordinates), can scroll in
     * direction (1 down, -1 up).
     */
    private boolean canScroll(View v, int direction, float x, float y) {
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Each child is tested with the point in its own coordinates; only visible children
            // that contain the point count, and the first one that can scroll ends the search.
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft();
                float cy = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth()
                        && cy < child.getHeight() && canScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }
}
