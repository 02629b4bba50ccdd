/*
 * Lets the user choose between an artist and an audience sign-up and opens RegisterActivity with
 * that choice as the integer extra "num" (1 for artists, 0 for audience). RegisterActivity reads
 * that value as its role.
 */
package com.example.he.lookyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.utils.ActivityManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_register_select)
public class RegisterSelectActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.fragment_register_select_iv_back)
    private ImageView ivBack;
    @ViewInject(R.id.fragment_register_select_btn_artists)
    private Button btnArtists;
    @ViewInject(R.id.fragment_register_select_btn_audience)
    private Button btnAudience;
    /**
     * A fresh Bundle is created on every click, so one choice never carries over to another.
     */
    private Bundle bundle;

    private ActivityManager activityManager = null;

    @Override
    public void init() {
        // Pushing onto the ActivityManager lets the back button close this screen with
        // popActivity.
        activityManager = ActivityManager.getInstance();
        activityManager.pushActivity(this);
    }

    @Override
    public void initDate() {
    }

    @Override
    public void initListener() {
        btnArtists.setOnClickListener(this);
        btnAudience.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.fragment_register_select_iv_back:
                activityManager.popActivity(this);
                break;
            case R.id.fragment_register_select_btn_artists:
                bundle = new Bundle();
                // The value 1 becomes the role sent in RegisterActivity's registration request.
                bundle.putInt("num", 1);
                activityManager.startNextActivitywithBundle(RegisterActivity.class,bundle);
                break;
            case R.id.fragment_register_select_btn_audience:
                bundle = new Bundle();
                // The value 0 becomes the audience role in the same request.
                bundle.putInt("num", 0);
                activityManager.startNextActivitywithBundle(RegisterActivity.class,bundle);
                break;
        }
    }
}
