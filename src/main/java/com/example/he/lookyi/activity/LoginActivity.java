/*
 * Runs the login screen: it fills in the last account name, sends taps to the register,
 * forgot-password and dynamic-login screens, and performs a two-request login. The first POST
 * sends a random 16-character secret and its signature to the getRSA endpoint. On an "ok" reply,
 * it waits two seconds and then, on the UI thread, builds an RSA public key from the reply's
 * modulus and exponent and encrypts the password. It then posts account, encrypted password, the
 * same secret and a signature to the login endpoint. Success stores token, uid and account in sp,
 * broadcasts, and after three more seconds leaves only MainActivity open. initDate depends on sp
 * being set in init.
 */
package com.example.he.lookyi.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
import com.example.he.lookyi.http.XHttpUtils;
import com.example.he.lookyi.interfaces.ResultCallBack;
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.utils.AlertDilogUtils;
import com.example.he.lookyi.utils.RSAUtils;
import com.example.he.lookyi.utils.SharePreferenceUtil;
import com.example.he.lookyi.utils.ThreadPoolUtils;

import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 登陆activity
 */
@ContentView(R.layout.fragment_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.fragment_login_et_phone)
    private EditText et_phone;//用户名
    @ViewInject(R.id.fragment_login_et_password)
    private EditText et_password;    //密码
    @ViewInject(R.id.fragment_login_iv_btn)
    private ImageView iv_btn;    //登陆button
    @ViewInject(R.id.fragment_login_tv_forgetpassword)
    private TextView tv_forgetpassword;    //忘记密码
    @ViewInject(R.id.fragment_login_tv_resigter)
    private TextView tv_resigter;    //注册
    @ViewInject(R.id.fragment_login_tv_dynamiclogin)
    private TextView tv_dynamiclogin;    //动态登陆
    /**
     * Passed as the last argument to every AlertDilogUtils.show call in this class.
     */
    @ViewInject(R.id.login_ll)
    private LinearLayout login_ll;
    @ViewInject(R.id.fragment_login_iv_back)
    private ImageView iv_back;
    /**
     * Set in init, read in initDate for the saved account, and written with token, uid and account
     * after a successful login.
     */
    private SharePreferenceUtil sp;
    private ActivityManager activityManager = null;

    //登陆时所用的用户名及密码
    private String userName;
    private String password;

    /**
     * Registers this activity with the shared ActivityManager, which later pops it (back button)
     * or closes it together with others after login.
     */
    @Override
    public void init() {
        //初始化sp
        sp = SharePreferenceUtil.getInstance();
        activityManager = ActivityManager.getInstance();
        //将此activity加入到activitymanager中
        activityManager.pushActivity(this);
    }

    /**
     * Fills the phone field with the account saved by the last successful login; sp must already
     * have been set by init.
     */
    @Override
    public void initDate() {
        //显示上次登陆的用户名
        et_phone.setText(sp.getAccount());
    }

    @Override
    public void initListener() {
        //初始化点击事件
        iv_back.setOnClickListener(this);
        tv_resigter.setOnClickListener(this);
        et_phone.setOnClickListener(this);
        et_password.setOnClickListener(this);
        tv_forgetpassword.setOnClickListener(this);
        tv_dynamiclogin.setOnClickListener(this);
        iv_btn.setOnClickListener(this);
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Sends each tap by view id; an id not listed leaves the switch without any action.
        switch (v.getId()) {
            case R.id.fragment_login_iv_back:
                //左上角返回键
                activityManager.popActivity(this);
                break;
            case R.id.fragment_login_tv_resigter:
                //跳转到注册界面
                activityManager.startNextActivity(RegisterSelectActivity.class);
                break;
            case R.id.fragment_login_tv_forgetpassword:
                //跳转到忘记密码界面
                activityManager.startNextActivity(ForgetPassWordActivity.class);
                break;
            case R.id.fragment_login_tv_dynamiclogin:
                //动态登陆页面
                activityManager.startNextActivity(DynamicActivity.class);
                break;
            // Login runs only when both fields are non-empty; otherwise a toast names the empty
            // field and no request is sent.
            case R.id.fragment_login_iv_btn:
                //判断用户名密码是否为空
                if ("".equals(et_phone.getText().toString())) {
                    ShowToast("用户名不能为空");
                } else if ("".endsWith(et_password.getText().toString())) {
                    ShowToast("密码不能为空");
                } else {
                    //保存用户名及密码
                    userName = et_phone.getText().toString();
                    password = et_password.getText().toString();

                    // Step one asks the server for RSA key parts; the password is not sent in this
                    // request.
                    String url = Constant.HOST + "/api/getRSA";
                    //获取rsa
                    RequestParams requestParams = new RequestParams(url);
                    //获取随机数
                    final String secret = SecureUtil.generateLenString(16);
                    //初始化map
                    final Map<String, String> map = new HashMap<String, String>();
                    map.put("secret", secret);
                    //获取签名
                    final String result = SecureUtil.getSign(map);
                    requestParams.addBodyParameter("secret", secret);
                    requestParams.addBodyParameter("sign", result);
                    //调用网络
                    XHttpUtils.doPost(requestParams, new ResultCallBack() {
                        @Override
                        public void getResult(String result) {
                            try {
                                //解析
                                final JSONObject jsonObject = new JSONObject(result);
                                // Only a status of "ok" moves on; any other status ends the flow
                                // with no dialog or message.
                                if (jsonObject.get("status").equals("ok")) {
                                    // The "logging in" dialog (flag 0) stays up until the login
                                    // reply arrives and dismisses it.
                                    AlertDilogUtils.show(LoginActivity.this, "正在登录", R.mipmap.success, 0, R.layout.alert_style_one, login_ll);
                                    //延时后在主线程中进行登陆
                                    ThreadPoolUtils.onRunThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Two-second pause while the "logging in" dialog is
                                                // shown; an interrupt skips the rest of the login.
                                                Thread.sleep(2000);
                                                ThreadPoolUtils.onRunUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //获取公钥及私钥并对密码进行加密
                                                        RSAPublicKey pubKey = null;
                                                        try {
                                                            // The key is built from the getRSA reply's modulus
                                                            // and exponent as strings; if either key is missing,
                                                            // the JSONException is logged and pubKey stays null.
                                                            pubKey = RSAUtils.getPublicKey(String.valueOf(jsonObject.get("modulus")), String.valueOf(jsonObject.get("exponent")));
                                                            RSAUtils.getPrivateKey(String.valueOf(jsonObject.get("modulus")), String.valueOf(jsonObject.get("exponent")));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        //加密后的密码
                                                        final String mi = RSAUtils.encryptByPublicKey(password, pubKey);
                                                        String logUrl = Constant.HOST + "/api/login";
                                                        //对用户名,加密后的密码及随机数进行签名获取sign
                                                        Map<String, String> mp = new HashMap<>();
                                                        mp.put("account", userName);
                                                        mp.put("password", mi);
                                                        mp.put("secret", secret);
                                                        final String rs = SecureUtil.getSign(mp);
                                                        mp.put("sign", rs);
                                                        // The body parameters repeat the four entries of mp,
                                                        // so the server receives exactly the signed values
                                                        // plus the sign.
                                                        RequestParams LoginrequestParams = new RequestParams(logUrl);
                                                        LoginrequestParams.addBodyParameter("account", userName);
                                                        LoginrequestParams.addBodyParameter("password", mi);
                                                        LoginrequestParams.addBodyParameter("secret", secret);
                                                        LoginrequestParams.addBodyParameter("sign", rs);
                                                        //登陆时的请求网络
                                                        XHttpUtils.doPost(LoginrequestParams, new ResultCallBack() {
                                                            @Override
                                                            public void getResult(String result) {
                                                                try {
                                                                    // This local jsonObject hides the outer getRSA reply
                                                                    // inside this callback.
                                                                    JSONObject jsonObject = new JSONObject(result);
                                                                    //关闭dialog
                                                                    AlertDilogUtils.dissmiss();
                                                                    if (jsonObject.get("status").equals("ok")) {
                                                                        //显示登陆成功的dialog
                                                                        AlertDilogUtils.show(LoginActivity.this, "登录成功", R.mipmap.success, 1, R.layout.alert_style_one, login_ll);
                                                                        //将token,用户id及本次登陆的用户名保存到sp
                                                                        sp.setToken((String) jsonObject.get("token"));
                                                                        sp.setUid((Integer) jsonObject.get("uid"));
                                                                        sp.setAccount(userName);
                                                                        //关闭dialog的异步方式
                                                                        ThreadPoolUtils.onRunThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                try {
                                                                                    Thread.sleep(3000);
                                                                                    // BOARD_HEADICON is received by MainActivity's
                                                                                    // UpdateHeadIconBroadcastReceiver, which fetches the
                                                                                    // profile again with the newly saved token. The UI
                                                                                    // step then closes the dialog and asks
                                                                                    // activityManager to close every activity except
                                                                                    // MainActivity.
                                                                                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            //发送广播
                                                                                            sendBroadcast(new Intent(Constant.BOARD_USER));
                                                                                            //发送广播
                                                                                            sendBroadcast(new Intent(Constant.BOARD_HEADICON));
                                                                                            //关闭dialog
                                                                                            AlertDilogUtils.dissmiss();
                                                                                            //关闭该界面的全部activity仅留下主界面
                                                                                            activityManager.popOtherActivity(MainActivity.class);
                                                                                        }
                                                                                    });
                                                                                } catch (InterruptedException e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        });
                                                                    } else {
                                                                        //登陆错误时关闭dialog的不同效果
                                                                        AlertDilogUtils.show(LoginActivity.this, "用户名或密码错误", R.mipmap.falut, 1, R.layout.alert_style_one, login_ll);
                                                                        // On a non-"ok" login reply, the error dialog closes
                                                                        // after three seconds and the user stays on this
                                                                        // screen with the fields kept.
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
                                                                    // If the login reply is not valid JSON, the error is
                                                                    // logged and the "logging in" dialog is dismissed so
                                                                    // it does not stay up.
                                                                    e.printStackTrace();
                                                                    AlertDilogUtils.dissmiss();
                                                                }
                                                            }

                                                        });
                                                    }
                                                });
                                            } catch (InterruptedException e) {
                                                // When the two-second wait is interrupted, the login
                                                // request is never sent.
                                                e.printStackTrace();
                                            }
                                        }
                                    });


                                }
                            } catch (JSONException e) {
                                // A getRSA reply that is not valid JSON, or any other exception in
                                // this callback, is only logged; the user gets no message.
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;

        }
    }
}
