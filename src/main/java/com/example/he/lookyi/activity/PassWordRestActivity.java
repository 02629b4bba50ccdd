/*
 * Collects a new password twice, checks it, and posts it to /api/forgetPassword/two together with
 * the account and verification code handed over in the launching intent. The submit path shows a
 * progress dialog, waits three seconds on a pool thread, then sends the request from the UI
 * thread. On an ok status it shows a success dialog and overwrites the stored token. Three seconds
 * later it opens LoginActivity and pops the other screens. On validCode_error it shows an error
 * dialog and dismisses it after three seconds. Dialogs are shown and dismissed only through static
 * AlertDilogUtils calls, with no dialog reference held here.
 */
package com.example.he.lookyi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
import com.example.he.lookyi.http.XHttpUtils;
import com.example.he.lookyi.interfaces.ResultCallBack;
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.utils.AlertDilogUtils;
import com.example.he.lookyi.utils.SharePreferenceUtil;
import com.example.he.lookyi.utils.ThreadPoolUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_password_setting)
public class PassWordRestActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.fragment_passwordsetting_iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.fragment_rl_finish_btn)
    private RelativeLayout rl_finish_btn;
    @ViewInject(R.id.linear_password_setting)
    private LinearLayout lina_ll;
    private ActivityManager activityManager = null;
    @ViewInject(R.id.fragment_newpassword_et_phone)
    private EditText et_newpassword;
    @ViewInject(R.id.fragment_agin_password_et)
    private EditText et_agin_password;
    /**
     * Verification code and account from the previous step; both go into the signature map and the
     * request body unchanged.
     */
    private String code, account;
    private SharePreferenceUtil sp;

    @Override
    public void init() {
        activityManager = ActivityManager.getInstance();
        activityManager.pushActivity(this);
        sp = SharePreferenceUtil.getInstance();
        // Expects the launching intent to carry extras with code and account; a missing key leaves
        // that field null.
        Bundle bundle = getIntent().getExtras();
        code = bundle.getString("code");
        account = bundle.getString("account");

    }

    /**
     * Nothing to load up front; all work starts from the finish button.
     */
    @Override
    public void initDate() {

    }

    @Override
    public void initListener() {
        rl_finish_btn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_passwordsetting_iv_back:
                activityManager.popActivity(this);
                break;
            case R.id.fragment_rl_finish_btn:
                // "".endsWith(s) is true only when s is empty, so this and the next check catch
                // blank fields; input made only of spaces passes them.
                if ("".endsWith(et_newpassword.getText().toString())) {
                    ShowToast("新密码不能为空");
                } else if ("".endsWith(et_agin_password.getText().toString())) {
                    ShowToast("确认密码不能为空");
                } else if (!et_newpassword.getText().toString().equals(et_agin_password.getText().toString())) {
                    ShowToast("两次输入密码不一致");
                    et_newpassword.setText("");
                    et_agin_password.setText("");
                } else if (et_newpassword.getText().toString().length() > 18 || et_newpassword.getText().toString().length() < 6) {
                    ShowToast("密码必须是6~18位");
                } else {
                    // 网络请求，将账号、验证码和新密码传给服务器
                    String url = Constant.HOST + "/api/forgetPassword/two";
                    Map<String, String> map = new HashMap<>();
                    map.put("account", account);
                    map.put("validCode", code);
                    map.put("password", et_newpassword.getText().toString());
                    // The signature covers the same three values that are added to the body below,
                    // so the two sets are built from the same strings.
                    String result = SecureUtil.getSign(map);
                    final RequestParams requestParams = new RequestParams(url);
                    requestParams.addBodyParameter("account", account);
                    requestParams.addBodyParameter("sign", result);
                    requestParams.addBodyParameter("validCode", code);
                    requestParams.addBodyParameter("password", et_newpassword.getText().toString());
                    // The progress dialog stays up until the response arrives; the callback
                    // dismisses it before anything else.
                    AlertDilogUtils.show(this, "正在修改", R.mipmap.success, 0, R.layout.alert_style_one, lina_ll);
                    ThreadPoolUtils.onRunThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Fixed three-second pause before sending, done on a pool thread
                                // so the UI is not blocked; doPost is then called from the UI
                                // thread.
                                Thread.sleep(3000);
                                ThreadPoolUtils.onRunUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        XHttpUtils.doPost(requestParams, new ResultCallBack() {
                                            @Override
                                            public void getResult(String result) {
                                                try {
                                                    JSONObject json = new JSONObject(result);
                                                    // Dismissed before the status checks, so a status
                                                    // other than ok or validCode_error just closes the
                                                    // dialog and leaves the user on this screen.
                                                    AlertDilogUtils.dissmiss();
                                                    if (json.get("status").equals("ok")) {
                                                        AlertDilogUtils.show(PassWordRestActivity.this, "修改成功", R.mipmap.success, 1, R.layout.alert_style_one, lina_ll);
                                                        // The stored token is overwritten with a fixed
                                                        // string, so later requests that read sp.getToken()
                                                        // no longer send the old session's token.
                                                        sp.setToken("token超时失效");
                                                        ThreadPoolUtils.onRunThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    // Keeps the success dialog visible for three seconds
                                                                    // before switching to the login screen.
                                                                    Thread.sleep(3000);
                                                                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            AlertDilogUtils.dissmiss();
                                                                            // 这里传过来的是MainActivity；因为同时要退出其他界面，显示登录界面
                                                                            activityManager.startNextActivity(LoginActivity.class);//下一个activity
                                                                            activityManager.popOtherActivity(MainActivity.class);//退出除了什么之外的所有界面
                                                                        }
                                                                    });
                                                                } catch (InterruptedException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                    }
                                                    // With a wrong code the user stays on this screen
                                                    // with both fields still filled, and the error
                                                    // dialog closes itself after three seconds.
                                                    if (json.get("status").equals("validCode_error")) {
                                                        AlertDilogUtils.show(PassWordRestActivity.this, "验证码错误", R.mipmap.falut, 1, R.layout.alert_style_one, lina_ll);
                                                        ThreadPoolUtils.onRunThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    Thread.sleep(3000);
                                                                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            AlertDilogUtils.dissmiss();
                                                                        }
                                                                    });
                                                                } catch (InterruptedException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    // Reached when parsing fails before the dismiss
                                                    // above, or when status is missing after it; in both
                                                    // cases the progress dialog is closed here.
                                                    AlertDilogUtils.dissmiss();
                                                }
                                            }
                                        });
                                    }
                                });


                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                break;
        }
    }
}
