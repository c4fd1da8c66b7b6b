/*
 * Shows a static about page: it fills the shared title bar, puts in the app name from resources
 * and a version label built from the build's version name, and closes when the back arrow is
 * tapped.
 */
package com.zenvenor.imperius.acitivty;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvenor.imperius.BuildConfig;
import com.zenvenor.imperius.R;

/**
 * 关于我们: 应用名称和版本
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ImageView back = (ImageView) findViewById(R.id.back);
        // The activity is its own listener, so every view registered here is routed to onClick
        // below.
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("关于我们");
        TextView name = (TextView) findViewById(R.id.name);
        name.setText(getString(R.string.app_name));
        TextView version = (TextView) findViewById(R.id.version_name);
        version.setText("版本 " + BuildConfig.VERSION_NAME);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
