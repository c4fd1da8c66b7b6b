/*
 * Shows share text in a full-width popup and, on share, sends it as plain text through the system
 * chooser. Callers set the text with setmShareContent before showing it; either button dismisses
 * the popup once it has been handled.
 */
package com.zenvenor.imperius.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvenor.imperius.R;

/**
 * 分享推荐码：把文字交给系统的分享选择器。
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Kept so onClick can start the chooser.
     */
    private Activity activity;
    /**
     * Sent as EXTRA_TEXT; it stays null until setmShareContent is called.
     */
    private String mShareContent;
    private TextView content;

    public SharePopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_share, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        content = (TextView) view.findViewById(R.id.share_content);
        view.findViewById(R.id.share_btn).setOnClickListener(this);
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
    }

    public void setmShareContent(String mShareContent) {
        this.mShareContent = mShareContent;
        content.setText(mShareContent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_btn) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, mShareContent);
            // Any id other than share_btn skips this block and acts as cancel.
            activity.startActivity(Intent.createChooser(intent, "分享到"));
        }
        dismiss();
    }
}
