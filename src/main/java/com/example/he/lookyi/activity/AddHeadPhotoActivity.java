/*
 * Reuses the whole avatar pick, crop and upload flow of ChangeHeadPhotoActivity right after
 * registration. It changes only the screen title and shows a skip link. It also changes the two
 * hooks: owner() uploads under the account saved at registration instead of a token, and
 * uploaded() opens the login screen instead of just closing.
 */
package com.example.he.lookyi.activity;

import android.view.View;

import com.example.he.lookyi.R;
import com.example.he.lookyi.utils.SharePreferenceUtil;

/**
 * 注册成功后上传头像(与更换头像共用布局和流程),可跳过;完成后去登录,显示刚注册的账号。
 * 注册不会登录,没有token:按注册时保存的账号上传,服务器只给刚注册的账号上传一次
 */
public class AddHeadPhotoActivity extends ChangeHeadPhotoActivity {

    @Override
    public void initDate() {
        // The base call still loads the "icon" extra if one was passed. The title and skip link
        // are set after it so they are the last values applied.
        super.initDate();
        tv_title.setText(R.string.add_headphoto_title);
        tv_skip.setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener() {
        super.initListener();
        // The activity itself is the click listener, so the skip click ends up in the onClick
        // override below, alongside the base class's buttons.
        tv_skip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.headphoto_tv_skip) {
            // Skipping leaves the same way a successful upload does, so nothing is sent to the
            // server.
            uploaded();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected String[] owner() {
        // The first element is both the multipart field name and the key in the signed map. The
        // second element is its value. Here that is the account stored at registration, since no
        // login token exists yet.
        return new String[]{"account", SharePreferenceUtil.getInstance().getAccount()};
    }

    @Override
    protected void uploaded() {
        activityManager.startNextActivity(LoginActivity.class);
        activityManager.popOtherActivity(MainActivity.class);//只留下主界面
    }
}
