/*
 * A singleton around the private "user_info" preferences file of BaseApplication, which stores the
 * token, the uid and the account. Writes use apply, which updates the in-memory values at once and
 * saves to disk in the background.
 */
package com.example.he.lookyi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.he.lookyi.base.BaseApplication;

/**
 * 保存登录信息：token、用户id、账号
 */
public class SharePreferenceUtil {
    private static SharePreferenceUtil instance;

    private SharePreferenceUtil() {
    }

    /**
     * 每次从当前的Application取，应用重建后不会读到旧对象
     */
    private SharedPreferences sp() {
        return BaseApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public static synchronized SharePreferenceUtil getInstance() {
        if (instance == null) {
            instance = new SharePreferenceUtil();
        }
        return instance;
    }

    /**
     * 未登录时为"token超时失效"
     */
    public String getToken() {
        // When no token has been stored, this returns the default text rather than null.
        return sp().getString("token", "token超时失效");
    }

    public void setToken(String token) {
        sp().edit().putString("token", token).apply();
    }

    public void setUid(int uid) {
        sp().edit().putInt("uid", uid).apply();
    }

    public String getAccount() {
        // When no account has been saved, this returns an empty string, not null.
        return sp().getString("account", "");
    }

    public void setAccount(String account) {
        sp().edit().putString("account", account).apply();
    }
}
