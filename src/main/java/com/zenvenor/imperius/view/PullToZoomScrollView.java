/*
 * Plain ScrollView subclass with the two usual constructors; it adds no behaviour of its own.
 */
package com.zenvenor.imperius.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 个人页的滚动区。下拉时头部背景的变化由 MineFragment 的触摸监听完成。
 */
public class PullToZoomScrollView extends ScrollView {

    public PullToZoomScrollView(Context context) {
        super(context);
    }

    public PullToZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
