/*
 * Hosts three approval fragments under one header and switches between them with a radio group.
 * showFragment builds one transaction that first hides every fragment already created, then adds
 * the chosen one on first use or shows it again later, so each fragment is created at most once
 * and stays alive while hidden. initView shows the first fragment before attaching the listener
 * and then checks the first radio button.
 */
package com.zenvenor.imperius.acitivty;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.fragment.ShenPiFragment1;
import com.zenvenor.imperius.fragment.ShenPiFragment2;
import com.zenvenor.imperius.fragment.ShenPiFragment3;

public class ShenPiActivity extends BaseActivity {
    private ShenPiFragment1 shenPiFragment1;
    private ShenPiFragment2 shenPiFragment2;
    private ShenPiFragment3 shenPiFragment3;
    private RadioGroup radioGroup;
    private FragmentManager fm;
    private FragmentTransaction ft;
    /**
     * Index of the fragment last requested: 0, 1 or 2.
     */
    private int position;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shenpi);
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("申请审批");
        back.setOnClickListener(this);
        initView();


    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    private void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        fm = getSupportFragmentManager();
        // Runs before the listener is registered, so the first tab is shown whatever the radio
        // group starts with checked.
        showFragment(0);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio1:
                        showFragment(0);
                        break;
                    case R.id.radio2:
                        showFragment(1);
                        break;
                    case R.id.radio3:
                        showFragment(2);
                        break;
                }
            }

        });
        // When the first child is radio1 and it was not already checked, the listener runs
        // showFragment(0) again, which only hides and re-shows the fragment already added.
        radioGroup.check(radioGroup.getChildAt(0).getId());
    }

    /**
     * Fragments are created lazily and never removed; hiding all of them before showing one keeps
     * a single one visible in fragment_content for indexes 0 to 2. Example: 0, then 2, then 0 adds
     * the first fragment, then adds the third while hiding the first, then hides the third and
     * shows the first again.
     */
    public void showFragment(int index) {
        FragmentTransaction ft = fm.beginTransaction();
        hideFragment(ft);
        position = index;

        switch (position) {
            case 0:

                if (shenPiFragment1 == null) {
                    shenPiFragment1 = new ShenPiFragment1();
                    ft.add(R.id.fragment_content, shenPiFragment1);
                } else {
                    ft.show(shenPiFragment1);
                }
                break;
            case 1:

                if (shenPiFragment2 == null) {
                    shenPiFragment2 = new ShenPiFragment2();
                    ft.add(R.id.fragment_content, shenPiFragment2);
                } else {
                    ft.show(shenPiFragment2);
                }
                break;
            case 2:

                if (shenPiFragment3 == null) {
                    shenPiFragment3 = new ShenPiFragment3();
                    ft.add(R.id.fragment_content, shenPiFragment3);
                } else {
                    ft.show(shenPiFragment3);
                }
                break;
        }
        // commit schedules the transaction to run later on the main thread rather than applying it
        // at once.
        ft.commit();
    }

    /**
     * The null checks skip fragments not yet created; hiding a fragment that is already hidden
     * changes nothing.
     */
    public void hideFragment(FragmentTransaction ft) {
        if (shenPiFragment1 != null) {
            ft.hide(shenPiFragment1);
        }
        if (shenPiFragment2 != null) {
            ft.hide(shenPiFragment2);
        }
        if (shenPiFragment3 != null) {
            ft.hide(shenPiFragment3);
        }

    }
}
