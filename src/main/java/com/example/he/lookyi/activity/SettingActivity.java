/*
 * Shows the app's version name and handles logout. Logout replaces the stored token with a fixed
 * text, shows a progress alert, then on a pool thread waits 3 s before opening LoginActivity,
 * popping other screens through ActivityManager and sending two broadcasts.
 */
package com.example.he.lookyi.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.utils.AlertDilogUtils;
import com.example.he.lookyi.utils.SharePreferenceUtil;
import com.example.he.lookyi.utils.ThreadPoolUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.version_tv)
    private TextView version_tv;
    @ViewInject(R.id.back_login)
    private TextView back_login;
    @ViewInject(R.id.linear_ll)
    private LinearLayout linear_ll;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    /**
     * Fetched in init together with the preferences helper, so both are null until init runs.
     */
    private ActivityManager activityManager = null;
    private SharePreferenceUtil sp;
    @Override
    public void init() {
        activityManager = ActivityManager.getInstance();
        activityManager.pushActivity(this);
        sp = SharePreferenceUtil.getInstance();
    }

    @Override
    public void initDate() {
        // The label shows null text when the version lookup fails.
        version_tv.setText(getVersion());
    }

    @Override
    public void initListener() {
        back_login.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_back:
                activityManager.popActivity(this);
                break;
            case R.id.back_login:
                // Overwriting the token, rather than removing it, is what ends the session for
                // code that later sends the stored token.
                sp.setToken("token超时失效");
                AlertDilogUtils.show(this,"正在退出登录",R.mipmap.success,0,R.layout.alert_style_one,linear_ll);
                // The 3000 ms sleep runs off the UI thread so the alert stays visible while the
                // thread waits; an interrupt skips the navigation and the broadcasts entirely.
                ThreadPoolUtils.onRunThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            activityManager.startNextActivity(LoginActivity.class);
                            // MainActivity.class is passed to popOtherActivity right after
                            // LoginActivity is started.
                            activityManager.popOtherActivity(MainActivity.class);
                            // The two broadcasts use the Constant action strings so listeners
                            // elsewhere can react to logout.
                            sendBroadcast(new Intent(Constant.BOARD_OUT_SLIDING));
                            sendBroadcast(new Intent(Constant.BOARD_OUT));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }
    }
    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    public String getVersion() {
        // Reads versionName from the PackageManager for this package; any exception is printed and
        // null is returned.
        String version = null;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
