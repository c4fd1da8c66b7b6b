/*
 * Hosts the app's four bottom tabs and a popup menu that opens other screens, and on start runs
 * two background checks. onCreate reads the installed version name, wires the views and tabs, then
 * posts a login that refreshes the locally stored user and a version request that can reveal the
 * in-app update panel. Tab fragments are created lazily and kept in fields; each switch hides all
 * of them in one transaction before showing or adding the chosen one. The version response fills
 * verisonBean, which the update button later reads to either install a downloaded package or start
 * UpdateService.
 */
package com.zenvenor.imperius.acitivty;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.adapter.UpdateContentAdapter;
import com.zenvenor.imperius.bean.AppUser;
import com.zenvenor.imperius.bean.AppUserBean;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.bean.VerisonBean;
import com.zenvenor.imperius.fragment.MainFragment;
import com.zenvenor.imperius.fragment.MineFragment;
import com.zenvenor.imperius.fragment.NewsFragment;
import com.zenvenor.imperius.fragment.RankingFragment;
import com.zenvenor.imperius.listener.MyListener;
import com.zenvenor.imperius.update.UpdateService;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.utils.Tool;
import com.zenvenor.imperius.utils.Util;
import com.zenvenor.imperius.view.MenuPopupWindow;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements MyListener, View.OnClickListener {

    /**
     * Tab bar container; showMessage raises it above the fragment area.
     */
    @ViewInject(R.id.bottom_layout)
    private View bottomView;
    /**
     * The four tab fragments stay null until first shown, or until onCreate finds them again by
     * tag; showFragment and hideFragment rely on null meaning "not added yet".
     */
    private MainFragment mainFragment;
    private NewsFragment newsFragment;
    private FragmentManager fm;
    private RankingFragment rankingFragment;
    private MineFragment mineFragment;
    private FragmentTransaction ft;
    /**
     * Index of the tab most recently passed to showFragment.
     */
    private int position;
    private String currFragTag = "";

    @ViewInject(R.id.radiogroup)
    RadioGroup radioGroup;
    private MenuPopupWindow menuPopupWindow;
    /**
     * Latest server version info; null until getVersion succeeds, and the update button treats
     * null as "nothing to install".
     */
    private VerisonBean verisonBean;
    @ViewInject(R.id.layout_update)
    LinearLayout layout_update;
    @ViewInject(R.id.listview_updateContent)
    ListView listview_updateContent;
    @ViewInject(R.id.btn_cancle)
    Button btn_cancle;
    @ViewInject(R.id.btn_update)
    Button btn_update;
    /**
     * Installed versionName, compared as a plain string with the server version; stays null if the
     * package lookup fails, in which case any non-empty server version counts as newer.
     */
    private String version;
    ProgressDialog mProgressDialog;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields; initView dereferences them, so this must come first.
        x.view().inject(this);

        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        menuPopupWindow = new MenuPopupWindow(this, this);

        ImageView menu_bt = (ImageView) findViewById(R.id.menu_bt);
        menu_bt.setOnClickListener(this);

        // The views must be wired before the requests go out, since getVersion's callback writes
        // into listview_updateContent and layout_update.
        initView();
        // Login body carries the stored user's phone, the push registration id and the password
        // kept in the "test" preferences, defaulting to an empty string when none was saved.
        Map<String, String> mapLogin = new HashMap<String, String>();
        mapLogin.put("phone", SqlUtil.getUser().getPhone());
        SharedPreferences sharedPreferences = this.getSharedPreferences("test",
                MODE_PRIVATE);
        mapLogin.put("jpushId", JPushInterface.getRegistrationID(this));
        mapLogin.put("password", sharedPreferences.getString("password", ""));
        String jsonLogin = new Gson().toJson(mapLogin);
        login(jsonLogin);

        // An empty map serialises to "{}", so the version request sends no fields.
        Map<String, String> map = new HashMap<>();
        String json = new Gson().toJson(map);
        getVersion(json);
    }

    private void initView() {
        // A listener on the panel itself consumes taps on its background; onClick has no case for
        // this id, so they do nothing.
        layout_update.setOnClickListener(this);
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_update.setVisibility(View.GONE);
            }
        });
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no version info or no download URL there is nothing to fetch, so the panel
                // just closes.
                if (verisonBean == null || TextUtils.isEmpty(verisonBean.getUrl())) {
                    layout_update.setVisibility(View.GONE);
                } else {
                    // Local name is "1_" plus the last URL path segment, e.g. a URL ending in
                    // "/app.apk" gives "1_app.apk" under the apk folder of Util.getSdPath().
                    String newFilename = "1_" + verisonBean.getUrl().substring(verisonBean.getUrl().lastIndexOf("/") + 1);
                    final File file = new File(Util.getSdPath() + "/apk", newFilename);
                    // An already-downloaded package is handed straight to the system installer
                    // through a file: URI; otherwise UpdateService receives the whole VerisonBean
                    // as an extra.
                    if (file.exists()) {
                        Intent inten = new Intent(Intent.ACTION_VIEW);
                        String filePath = file.getAbsolutePath();
                        inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        inten.setDataAndType(Uri.parse("file:" + filePath), "application/vnd.android.package-archive");
                        startActivity(inten);
                    } else {
                        Intent intentService = new Intent();
                        intentService.setClass(MainActivity.this, UpdateService.class);
                        intentService.putExtra("verisonBean", verisonBean);

                        startService(intentService);
                    }

                    // The panel closes in both branches once the install or download has been
                    // started.
                    layout_update.setVisibility(View.GONE);
                }
            }
        });
        fm = getSupportFragmentManager();
        // Tabs that the manager brings back after a recreate are found again by tag.
        mainFragment = (MainFragment) fm.findFragmentByTag("0");
        newsFragment = (NewsFragment) fm.findFragmentByTag("1");
        rankingFragment = (RankingFragment) fm.findFragmentByTag("2");
        mineFragment = (MineFragment) fm.findFragmentByTag("3");

        // Shows the first tab directly; this does not depend on the later check call firing the
        // listener.
        showFragment(0);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Buttons map to tab indexes: rb_1 to 0, rb_2 to 1, rb_4 to 2 and rb_5 to 3; other
                // ids change nothing.
                switch (checkedId) {
                    case R.id.rb_1:
                        showFragment(0);
                        break;
                    case R.id.rb_2:
                        showFragment(1);
                        break;
                    case R.id.rb_4:
                        showFragment(2);
                        break;
                    case R.id.rb_5:
                        showFragment(3);
                        break;
                }
            }
        });

        // The listener is already attached, so if this check fires it, showFragment(0) runs again
        // and, with mainFragment now set, only re-shows it.
        radioGroup.check(radioGroup.getChildAt(0).getId());
    }


    /**
     * MyListener callback; the parameter hides the position field, and only 0 raises the bottom
     * bar.
     */
    @Override
    public void showMessage(int position) {
        if (position == 0) {
            bottomView.bringToFront();
        }
    }

    /**
     * Every switch hides all existing tabs first, then adds the chosen fragment under tag "0" to
     * "3" the first time or shows it afterwards. The tags must match the findFragmentByTag lookups
     * in initView. An index outside 0 to 3 leaves every tab hidden.
     */
    public void showFragment(int index) {
        FragmentTransaction ft = fm.beginTransaction();
        hideFragment(ft);
        position = index;
        switch (index) {
            case 0:
                if (mainFragment == null) {
                    mainFragment = new MainFragment();
                    ft.add(R.id.fragment_content, mainFragment, "0");
                } else {
                    ft.show(mainFragment);
                }
                break;
            case 1:
                if (newsFragment == null) {
                    newsFragment = new NewsFragment();
                    ft.add(R.id.fragment_content, newsFragment, "1");
                } else {
                    ft.show(newsFragment);
                }
                break;
            case 2:
                if (rankingFragment == null) {
                    rankingFragment = new RankingFragment();
                    ft.add(R.id.fragment_content, rankingFragment, "2");
                } else {
                    ft.show(rankingFragment);
                }
                break;
            case 3:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    ft.add(R.id.fragment_content, mineFragment, "3");
                } else {
                    ft.show(mineFragment);
                }
                break;
        }
        ft.commit();
    }

    /**
     * Only fragments already created are hidden; the caller commits the transaction.
     */
    public void hideFragment(FragmentTransaction ft) {
        if (mainFragment != null) {
            ft.hide(mainFragment);
        }
        if (rankingFragment != null) {
            ft.hide(rankingFragment);
        }
        if (mineFragment != null) {
            ft.hide(mineFragment);
        }
        if (newsFragment != null) {
            ft.hide(newsFragment);
        }
    }

    /**
     * Posts the login JSON. On ret 1 the data is parsed as an AppUserBean, its top group name is
     * copied onto the nested AppUser, and the AppUser table is dropped before saving, so the
     * stored user is replaced rather than merged. Database errors are only printed, and any other
     * ret is ignored.
     */
    private void login(String jsonString) {
        RequestParams requestParams = Tool.getParams2(jsonString, this, "http://203.0.113.10:8080/yprs/rest/register/login2.shtml");
        x.http().post(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                if (resultBean != null && resultBean.getRet() == 1) {
                    Gson gson = new Gson();
                    AppUserBean appUserBean = gson.fromJson(resultBean.getData(), AppUserBean.class);
                    try {
                        appUserBean.getAppUser().setTopGroupName(appUserBean.getTopGroupName());
                        SqlUtil.db.dropTable(AppUser.class);
                        SqlUtil.db.save(appUserBean.getAppUser());
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MainActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    /**
     * Created during field initialisation on the activity's thread; used to delay scrolling on the
     * Mine tab.
     */
    private Handler handler = new Handler();

    /**
     * Handles the menu icon and the popup items, since both register this activity as their click
     * listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_bt:
                // A fresh popup is built on each open and shown at offset 0,0 over the activity
                // root, replacing the one created in onCreate.
                menuPopupWindow = new MenuPopupWindow(this, this);
                menuPopupWindow.showAtLocation((View) findViewById(R.id.activity_main), Gravity.NO_GRAVITY, 0, 0);
                break;
            case R.id.item1:
                menuPopupWindow.dismiss();
                Intent intent2 = new Intent();
                intent2.setClass(this, EarningsActivity.class);
                this.startActivity(intent2);
                break;
            case R.id.item3:
                menuPopupWindow.dismiss();
                Intent intent3 = new Intent();
                intent3.setClass(this, DeliveryActivity.class);
                this.startActivity(intent3);
                break;
            case R.id.item4:
                menuPopupWindow.dismiss();
                Intent intent4 = new Intent();
                intent4.setClass(this, MyOrderActivity.class);
                this.startActivity(intent4);
                break;
            case R.id.item5:
                menuPopupWindow.dismiss();
                Intent intent5 = new Intent();
                intent5.setClass(this, MyAgentActivity.class);
                this.startActivity(intent5);
                break;
            case R.id.item6:
                menuPopupWindow.dismiss();
                // Opens BelongsActivity only when the stored user's pcode differs from the fixed
                // code and the user id is not 1; otherwise the tap just closes the menu.
                if (!SqlUtil.getUser().getPcode().equals("080577") && SqlUtil.getUser().getId() != 1) {
                    Intent intent6 = new Intent();
                    intent6.setClass(this, BelongsActivity.class);
                    this.startActivity(intent6);
                }
                break;
            case R.id.item7:
                menuPopupWindow.dismiss();
                Intent intent7 = new Intent();
                intent7.setClass(this, RankingActivity.class);
                this.startActivity(intent7);
                break;
            case R.id.item8:
                menuPopupWindow.dismiss();
                Intent intent8 = new Intent();
                intent8.setClass(this, MyCodeActivity.class);
                this.startActivity(intent8);
                break;
            case R.id.item10:
                menuPopupWindow.dismiss();
                Intent intent10 = new Intent();
                intent10.setClass(this, ApplyLevelActivity.class);
                this.startActivity(intent10);
                break;
            case R.id.item11:
                menuPopupWindow.dismiss();
                // Checking rb_5 triggers the tab listener, which creates or shows mineFragment at
                // once, so the field is set when the runnable runs; the 200 ms delay leaves time
                // for the asynchronous commit before scrollBottom.
                radioGroup.check(R.id.rb_5);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mineFragment.scrollBottom();
                    }
                }, 200);
                break;
            case R.id.item2:
                menuPopupWindow.dismiss();
                Intent intent1 = new Intent();
                intent1.setClass(this, KuCunActivity.class);
                this.startActivity(intent1);
                break;
            case R.id.cancel_btn:
                menuPopupWindow.dismiss();
                break;
        }
    }

    /**
     * Fetches the latest version; the update panel appears only when ret is 1, the version and URL
     * are both non-empty and the version string differs from the installed one by exact
     * comparison, so "1.2" and "1.2.0" count as different.
     */
    private void getVersion(String jsonString) {
        RequestParams requestParams = Tool.getParams2(jsonString, this, "http://203.0.113.10:8080/yprs/rest/personal/getVersion.shtml");
        x.http().post(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                if (resultBean != null && resultBean.getRet() == 1) {
                    Gson gson = new Gson();
                    verisonBean = gson.fromJson(resultBean.getData(), VerisonBean.class);
                    if (verisonBean != null && !TextUtils.isEmpty(verisonBean.getVersion())
                            && !TextUtils.isEmpty(verisonBean.getUrl())
                            && !verisonBean.getVersion().equals(version)) {
                        String remark = verisonBean.getRemark();
                        //更新内容解析
                        if (!TextUtils.isEmpty(remark)) {
                            // Splits only on "\r\n", e.g. "Fix A\r\nFix B" becomes two list rows,
                            // while text using bare "\n" stays one row.
                            String[] updateContents = remark.split("\r\n");
                            if (updateContents != null && updateContents.length > 0) {
                                List<String> list = new ArrayList<String>();
                                for (String content : updateContents) {
                                    list.add(content);
                                }

                                UpdateContentAdapter adapter = new UpdateContentAdapter(MainActivity.this, list);
                                listview_updateContent.setAdapter(adapter);
                            }
                        }
                        // The panel is shown even when the remark is empty, leaving the list with
                        // whatever adapter it had.
                        layout_update.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MainActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }
}
