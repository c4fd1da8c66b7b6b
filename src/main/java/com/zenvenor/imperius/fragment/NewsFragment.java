/*
 * Hosts three news tabs as child fragments in one container and switches between them with a radio
 * group. Each switch runs one transaction that hides every tab created so far, then adds the
 * chosen tab on first use or shows it after that, so created tabs keep their views and state. The
 * tags 0, 1 and 2 tie each tab to its index, which lets onCreateView find tabs the child manager
 * kept.
 */
package com.zenvenor.imperius.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.utils.Tool;

public class NewsFragment extends Fragment {
    RadioGroup radioGroup;

    private FragmentManager fm;
    private FragmentTransaction ft;

    /**
     * Each stays null until its tab is first shown or found by tag; showFragment and hideFragment
     * treat null as not yet added.
     */
    private NewsFragment1 newsFragment1;
    private NewsFragment2 newsFragment2;
    private NewsFragment3 newsFragment3;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tool.translucentStatusBar(getActivity(), false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_layout, container, false);

        radioGroup= (RadioGroup) view.findViewById(R.id.radiogroup);

        fm = getChildFragmentManager();
        // Tabs that the manager brings back after a recreate are found again by tag.
        newsFragment1 = (NewsFragment1) fm.findFragmentByTag("0");
        newsFragment2 = (NewsFragment2) fm.findFragmentByTag("1");
        newsFragment3 = (NewsFragment3) fm.findFragmentByTag("2");

        // The third tab is shown first, whatever the radio group has checked; a later check of
        // radio3 just shows it again.
        showFragment(2);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids of other buttons match no case and change nothing.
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
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void showFragment(int index) {
        // Hiding and showing go into one transaction so the swap applies together on commit.
        FragmentTransaction ft = fm.beginTransaction();
        hideFragment(ft);
        // An index outside 0 to 2 matches no case, so the commit only hides every tab.
        switch (index) {
            case 0:
                if (newsFragment1 == null) {
                    newsFragment1 = new NewsFragment1();
                    // The tag must match the findFragmentByTag lookup in onCreateView, or a
                    // recreated view would add a second copy of this tab.
                    ft.add(R.id.fragment_content, newsFragment1, "0");
                } else {
                    ft.show(newsFragment1);
                }
                break;
            case 1:
                if (newsFragment2 == null) {
                    newsFragment2 = new NewsFragment2();
                    ft.add(R.id.fragment_content, newsFragment2, "1");
                } else {
                    ft.show(newsFragment2);
                }
                break;
            case 2:
                if (newsFragment3 == null) {
                    newsFragment3 = new NewsFragment3();
                    ft.add(R.id.fragment_content, newsFragment3, "2");
                } else {
                    ft.show(newsFragment3);
                }
                break;
        }
        ft.commit();
    }

    public void hideFragment(FragmentTransaction ft) {
        if (newsFragment1 != null) {
            ft.hide(newsFragment1);
        }
        if (newsFragment2 != null) {
            ft.hide(newsFragment2);
        }
        if (newsFragment3 != null) {
            ft.hide(newsFragment3);
        }
    }
}
