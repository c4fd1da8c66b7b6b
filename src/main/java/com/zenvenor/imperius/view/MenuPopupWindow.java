/*
 * Builds a full-screen popup menu from popup_menu and hands every tap on its listed items and on
 * the cancel button to the listener the caller passes in; the popup handles none of these taps
 * itself, not even cancel.
 */
package com.zenvenor.imperius.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenvenor.imperius.R;

/**
 * 首页菜单，铺满整个界面。各项的点击交给传入的监听（MainActivity.onClick）。
 */
public class MenuPopupWindow extends PopupWindow {

    public MenuPopupWindow(Activity activity, View.OnClickListener listener) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_menu, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes key events such as Back while it is showing.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xCC000000));
        int[] ids = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6, R.id.item7,
                R.id.item8, R.id.item10, R.id.item11, R.id.cancel_btn};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(listener);
        }
    }
}
