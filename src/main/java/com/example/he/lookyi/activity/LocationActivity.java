/*
 * Shows the device's last known latitude and longitude. It never asks for location updates, so
 * only a fix already cached by the system can appear. initDate asks for fine and coarse location
 * when neither is granted, but calls showLocation immediately anyway; without permission that
 * shows the "none" text. When the permission dialog returns, showLocation runs again whatever the
 * user chose.
 */
package com.example.he.lookyi.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.utils.ActivityManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 定位activity,显示设备最近一次的位置(经纬度)
 */
@ContentView(R.layout.activity_location)
public class LocationActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.location_iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.location_tv_info)
    private TextView tv_info;
    private ActivityManager activityManager = null;

    @Override
    public void init() {
        activityManager = ActivityManager.getInstance();
        activityManager.pushActivity(this);
    }

    @Override
    public void initDate() {
        // requestPermissions returns at once, and request code 0 is not checked by the handler
        // below.
        if (!hasPermission()) {
            //没有定位权限时申请,结果回来后再显示
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
        showLocation();
    }

    @Override
    public void initListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.location_iv_back) {
            activityManager.popActivity(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This runs on every result, granted or not. With no permission it just shows the "none"
        // text again.
        showLocation();
    }

    private boolean hasPermission() {
        // Either permission is enough to try reading a location.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 先取GPS的位置,没有再取网络的位置
     */
    private void showLocation() {
        Location location = null;
        if (hasPermission()) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                // The GPS fix is preferred. The network provider is asked only when GPS has no
                // cached fix.
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (location == null) {
            tv_info.setText(R.string.location_none);
        } else {
            // location_format is given latitude first, then longitude, both as doubles.
            tv_info.setText(getString(R.string.location_format, location.getLatitude(), location.getLongitude()));
        }
    }
}
