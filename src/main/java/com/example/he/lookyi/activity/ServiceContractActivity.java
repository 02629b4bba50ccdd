/*
 * Static service contract screen whose content comes entirely from the layout. It only registers
 * with ActivityManager and pops itself when the back icon is tapped.
 */
package com.example.he.lookyi.activity;

import android.view.View;
import android.widget.ImageView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.utils.ActivityManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 服务协议activity
 */
@ContentView(R.layout.activity_service_contract)
public class ServiceContractActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.contract_iv_back)
    private ImageView iv_back;
    private ActivityManager activityManager = null;

    @Override
    public void init() {
        activityManager = ActivityManager.getInstance();
        // Pushing onto the shared stack is what lets popActivity on back remove this screen.
        activityManager.pushActivity(this);
    }

    @Override
    public void initDate() {
    }

    @Override
    public void initListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.contract_iv_back) {
            activityManager.popActivity(this);
        }
    }
}
