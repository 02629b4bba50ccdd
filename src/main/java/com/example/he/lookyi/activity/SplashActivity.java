/*
 * Shows a splash screen for 2 seconds, then opens WelcomeActivity on the first launch or
 * MainActivity afterwards, and closes itself. A boolean "flag" in the private "isfirst"
 * preferences (default true) marks the first launch and is set to false once the welcome screen
 * has been started.
 */
package com.example.he.lookyi.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.utils.ActivityManager;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.fragment_splash)
public class SplashActivity extends BaseActivity {
    private ActivityManager activityManager = null;
    /**
     * Kept as a field so onDestroy can cancel the pending jump.
     */
    private Timer timer = null;

    @Override
    public void init() {
        activityManager = ActivityManager.getInstance();
        activityManager.pushActivity(this);
    }

    @Override
    public void initDate() {
        timer = new Timer();
        // The task runs on the Timer's own thread after a 2000 ms delay.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SharedPreferences sp = getSharedPreferences("isfirst", Context.MODE_PRIVATE);
                // A missing key reads as true, so a fresh install counts as the first launch.
                boolean flag = sp.getBoolean("flag", true);
                if (flag) {
                    activityManager.startNextActivity(WelcomeActivity.class);
                    activityManager.popActivity(SplashActivity.this);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("flag", false);
                    // commit writes the flag synchronously, so the next launch goes straight to
                    // MainActivity.
                    editor.commit();
                } else {
                    activityManager.startNextActivity(MainActivity.class);
                    activityManager.popActivity(SplashActivity.this);
                }
            }
        }, 2000);
    }

    @Override
    public void initListener() {

    }

    @Override
    protected void onDestroy() {
        // Cancelling drops the task if it has not run yet, so leaving within 2 s prevents the
        // jump.
        super.onDestroy();
        // 离开启动页后不再跳转
        timer.cancel();
    }
}
