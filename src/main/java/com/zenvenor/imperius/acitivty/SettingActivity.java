/*
 * Settings screen that shows the installed version name and the size of the local cache directory,
 * opens other screens from its rows, clears the cache, logs out, and checks the server for a new
 * version. The check takes two steps. A tap on the update row posts an empty JSON object through
 * getVersion, and its callback stores verisonBean and reveals layout_update with the remark lines
 * when the server's version string differs from the installed one. btn_update then either opens an
 * APK already downloaded under the expected name or starts UpdateService to fetch it. The fields
 * version and verisonBean carry state between those steps, and logout drops the stored AppUser
 * table and restarts at the login screen in a cleared task.
 */
package com.zenvenor.imperius.acitivty;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.imperius.R;
import com.zenvenor.imperius.adapter.UpdateContentAdapter;
import com.zenvenor.imperius.bean.AppUser;
import com.zenvenor.imperius.bean.ResultBean;
import com.zenvenor.imperius.bean.VerisonBean;
import com.zenvenor.imperius.update.UpdateService;
import com.zenvenor.imperius.utils.Constants;
import com.zenvenor.imperius.utils.FileSizeUtil;
import com.zenvenor.imperius.utils.SqlUtil;
import com.zenvenor.imperius.utils.Tool;
import com.zenvenor.imperius.utils.Util;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SettingActivity extends BaseActivity {

    private TextView mVersionName;
    /**
     * Installed versionName, read in onCreate; it is compared with the server's version by plain
     * string equality, so any difference, higher or lower, counts as an update.
     */
    private String version;
    /**
     * Set only by a successful getVersion response, and null until the update row has been tapped
     * and answered.
     */
    private VerisonBean verisonBean;
    /**
     * Panel holding the update notes and the two buttons; each button hides it again.
     */
    private LinearLayout layout_update;
    private ListView listview_updateContent;
    private Button btn_cancle, btn_update;
    private TextView catchSize;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        layout_update = (LinearLayout) findViewById(R.id.layout_update);
        listview_updateContent = (ListView) findViewById(R.id.listview_updateContent);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        btn_update = (Button) findViewById(R.id.btn_update);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("设置");
        findViewById(R.id.save).setOnClickListener(this); // "修改手机号" opens ModifyPhoneStep2Activity

        Button logout = (Button) findViewById(R.id.logout);
        logout.setOnClickListener(this);
        TextView feadBack = (TextView) findViewById(R.id.feadback);
        feadBack.setOnClickListener(this);
        TextView aboutUs = (TextView) findViewById(R.id.aboutus);
        aboutUs.setOnClickListener(this);
        TextView changeTeam = (TextView) findViewById(R.id.change_team);
        changeTeam.setOnClickListener(this);
        catchSize = (TextView) findViewById(R.id.catch_size);
        // The size text is computed here and again after clearing, so it reflects the directory
        // only at those moments.
        catchSize.setText(FileSizeUtil.getAutoFileOrFilesSize(Constants.BASE_PATH));
        RelativeLayout clear = (RelativeLayout) findViewById(R.id.clear);
        clear.setOnClickListener(this);
        RelativeLayout update = (RelativeLayout) findViewById(R.id.update);
        update.setOnClickListener(this);

        mVersionName = (TextView) findViewById(R.id.version_name);
        // getPackageInfo throws when the package name is not found; on failure version stays null
        // and the label keeps whatever the layout gave it.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
            mVersionName.setText(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        layout_update.setOnClickListener(this);
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                layout_update.setVisibility(View.GONE);

            }
        });
        btn_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Without a bean or a URL there is nothing to download, so the panel is just
                // hidden.
                if (verisonBean != null && !TextUtils.isEmpty(verisonBean.getUrl())) {
                    // The local file name is "1_" followed by the last path segment of the URL.
                    // Example: a URL ending in "/app.apk" maps to "1_app.apk" in the apk folder
                    // under Util.getSdPath().
                    String newFilename = 1
                            + "_" + verisonBean.getUrl().substring(verisonBean.getUrl().lastIndexOf("/") + 1);
                    File file = new File(Util.getSdPath() + "/apk", newFilename);

                    // A file with that name is treated as a finished earlier download and handed
                    // to the package installer through an ACTION_VIEW file URI, instead of being
                    // downloaded again.
                    if (file.exists()) {


                        Intent inten = new Intent(Intent.ACTION_VIEW);

                        String filePath = file.getAbsolutePath();

                        inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        inten.setDataAndType(Uri.parse("file:" + filePath),
                                "application/vnd.android.package-archive");

                        startActivity(inten);

                    } else {
                        // Otherwise the whole bean is passed to UpdateService as an extra, and the
                        // download is left to that service.
                        Intent intentService = new Intent();
                        intentService.setClass(SettingActivity.this, UpdateService.class);
                        intentService.putExtra("verisonBean", verisonBean);
                        startService(intentService);

                    }
                    layout_update.setVisibility(View.GONE);
                } else {
                    layout_update.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        super.onClick(v);
        // Handles the rows registered in onCreate; super.onClick runs first, before any case here.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save:
                intent = new Intent();
                intent.setClass(this, ModifyPhoneStep2Activity.class);
                startActivity(intent);
                break;
            case R.id.change_team:
                intent = new Intent();
                intent.setClass(this, ChangeTeamActivity.class);
                startActivity(intent);
                break;
            case R.id.feadback:
                intent = new Intent();
                intent.setClass(this, FeadbackActivity.class);
                startActivity(intent);
                break;
            case R.id.aboutus:
                intent = new Intent();
                intent.setClass(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.update:
                // An empty map serialises to "{}", so the version request carries no fields of its
                // own.
                Map<String, String> mapLogin = new HashMap<>();
                String jsonLogin = new Gson().toJson(mapLogin);
                getVersion(jsonLogin);
                break;
            case R.id.clear:
                // Deletes everything under BASE_PATH, the directory itself included, and then
                // measures the path again for the label.
                File file = new File(Constants.BASE_PATH);
                RecursionDeleteFile(file);
                catchSize.setText(FileSizeUtil.getAutoFileOrFilesSize(Constants.BASE_PATH));

                break;
            case R.id.logout:
                try {
                    // Dropping the AppUser table removes the stored login; a DbException is only
                    // printed, and the app still moves on to the login screen.
                    SqlUtil.db.dropTable(AppUser.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                // NEW_TASK combined with CLEAR_TASK removes every activity in the current task, so
                // Back from the login screen cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }

    }

    /**
     * Depth-first delete: a file is removed at once, while a directory has its children removed
     * first because File.delete fails on a non-empty directory. listFiles returns null when a
     * directory cannot be read, and that case is handled like an empty directory. A path that is
     * neither a file nor a directory, such as one that does not exist, is left alone.
     */
    public void RecursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                RecursionDeleteFile(f);
            }
            file.delete();
        }
    }

    private void getVersion(String jsonString) {
        RequestParams params = Tool.getParams2(jsonString, SettingActivity.this, "http://203.0.113.10:8080/yprs/rest/personal/getVersion.shtml");
        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public void onSuccess(String result) {

                ResultBean resultBean = new ResultBean();
                resultBean = resultBean.praseJSONObject(result);
                // A null envelope is ignored, so the panel stays hidden.
                if (resultBean == null) {

                } else {
                    if (resultBean.getRet() == 1) {
                        Gson gson = new Gson();
                        verisonBean = gson.fromJson(resultBean.getData(), VerisonBean.class);
                        // The panel appears only when the server gives both a version and a URL
                        // and that version differs from the installed one; otherwise verisonBean
                        // is still stored but nothing is shown.
                        if (verisonBean != null && !TextUtils.isEmpty(verisonBean.getVersion()) && !TextUtils.isEmpty(verisonBean.getUrl()) && !verisonBean.getVersion().equals(version)) {

                            String remark = verisonBean.getRemark();
                            if (!TextUtils.isEmpty(remark)) {
                                // The remark is split on CRLF so that each line becomes one row in
                                // the notes list; text without CRLF yields a single row.
                                String[] updateContents = remark.split("\r\n");
                                if (updateContents != null && updateContents.length > 0) {
                                    List<String> list = new ArrayList<String>();
                                    for (String content : updateContents) {
                                        list.add(content);
                                    }
                                    UpdateContentAdapter adapter = new UpdateContentAdapter(SettingActivity.this, list);
                                    listview_updateContent.setAdapter(adapter);
                                }
                            }
                            layout_update.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a toast is shown; the panel is not touched, and verisonBean keeps any value
                // left from an earlier check.
                Toast.makeText(SettingActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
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
