/*
 * Logs a user in with a phone number and an SMS verification code. Tapping the send label checks
 * the number with PhoneUtils.isMobileNO, posts it with a sign to /api/getSMS and, on an ok status,
 * starts a TimeCountUtil on that label. Tapping the login button posts account, validCode and sign
 * to /api/smsLogin through XHttpUtils.doPost. The reply is kept in the jsonObject field so that
 * the nested runnables can read it. On success the token, uid and account are saved in
 * SharePreferenceUtil, and after two 3-second pauses MainActivity is started and popOtherActivity
 * is called.
 */
package com.example.he.lookyi.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
import com.example.he.lookyi.http.XHttpUtils;
import com.example.he.lookyi.interfaces.ResultCallBack;
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.utils.AlertDilogUtils;
import com.example.he.lookyi.utils.PhoneUtils;
import com.example.he.lookyi.utils.SharePreferenceUtil;
import com.example.he.lookyi.utils.ThreadPoolUtils;
import com.example.he.lookyi.utils.TimeCountUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_dynamic)
public class DynamicActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.activity_dynamic_iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.activity_dynamic_et_phone)
    private EditText et_phone;
    @ViewInject(R.id.activity_dynamic_code_et)
    private EditText code_et;
    /**
     * Root layout passed to every AlertDilogUtils.show call on this screen.
     */
    @ViewInject(R.id.activity_dynamic_ll)
    private LinearLayout activity_dynamic_ll;
    /**
     * Send label that also receives the TimeCountUtil after a successful SMS request.
     */
    @ViewInject(R.id.activity_dynamic_tv_send)
    private TextView tv_send;
    @ViewInject(R.id.activity_dynamic_rl_btn)
    private RelativeLayout rl_btn;
    private ActivityManager activityManager = null;
    private SharePreferenceUtil sp;
    /**
     * Holds the login reply; it is a field because it is assigned inside a callback and read later
     * by nested anonymous runnables.
     */
    private JSONObject jsonObject = null;


    /**
     * Sets up ActivityManager and SharePreferenceUtil, which onClick uses for navigation and for
     * storing the login result.
     */
    @Override
    public void init() {
        activityManager = ActivityManager.getInstance();
        activityManager.pushActivity(this);
        sp = SharePreferenceUtil.getInstance();
    }

    @Override
    public void initDate() {

    }


    @Override
    public void initListener() {
        rl_btn.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }


    /**
     * Handles three targets: back, send code and log in.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_dynamic_iv_back:
                activityManager.popActivity(this);
                break;
            case R.id.activity_dynamic_tv_send:
                //获取短信验证码
                if (PhoneUtils.isMobileNO(et_phone.getText().toString())) {
                    //发送网络请求
                    ThreadPoolUtils.onRunThread(new Runnable() {
                        // The phone text is read again inside this task, so the request uses
                        // whatever the field holds when the task runs.
                        @Override
                        public void run() {

                            Map<String, String> map = new HashMap<>();
                            String url = Constant.HOST + "/api/getSMS";
                            map.put("mobile", et_phone.getText().toString());
                            // The sign covers only the mobile pair, and the same value is sent
                            // beside it as a body parameter.
                            String result = SecureUtil.getSign(map);
                            RequestParams requestParams = new RequestParams(url);
                            requestParams.addBodyParameter("mobile", et_phone.getText().toString());
                            requestParams.addBodyParameter("sign", result);
                            // xUtils post is asynchronous and reports back through the callback
                            // below.
                            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        // This local shadows the jsonObject field, so the SMS
                                        // reply never overwrites the login reply.
                                        JSONObject jsonObject = new JSONObject(result);
                                        if (jsonObject.get("status").equals("ok")) {
                                            ThreadPoolUtils.onRunUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Constructed with tv_send and the values 60000 and
                                                    // 1000, and started only after the server has
                                                    // accepted the number.
                                                    TimeCountUtil timeCountUtil=new TimeCountUtil(DynamicActivity.this,60000,1000,tv_send);
                                                    timeCountUtil.start();
                                                }
                                            });
                                        } else {
                                            // On a non-ok status, the server's msg text is shown
                                            // in the alert.
                                            String msg = (String) jsonObject.get("msg");
                                            AlertDilogUtils.show(DynamicActivity.this, msg, 0, 1, R.layout.alert_style_three, activity_dynamic_ll);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {

                                }

                                @Override
                                public void onCancelled(CancelledException cex) {

                                }

                                @Override
                                public void onFinished() {

                                }
                            });
                        }
                    });

                } else {
                    //弹出提示框号码不正确
                    AlertDilogUtils.show(DynamicActivity.this, "请输入正确的号码", 0, 1, R.layout.alert_style_three, activity_dynamic_ll);

                }
                break;
            // Login runs the two emptiness checks below, in order, but not isMobileNO.
            case R.id.activity_dynamic_rl_btn:
                // The phone is checked first, so with both fields empty only the first toast
                // appears.
                if ("".equals(et_phone.getText().toString())) {
                    ShowToast("用户名不能为空");
                } else if ("".endsWith(code_et.getText().toString())) {
                    ShowToast("验证码不能为空");
                } else {
                    Map<String, String> map = new HashMap<>();
                    String url = Constant.HOST + "/api/smsLogin";
                    map.put("account", et_phone.getText().toString());
                    map.put("validCode", code_et.getText().toString());
                    // The sign is built from the account and validCode pairs, and the same two
                    // values go into the body next to it.
                    String result = SecureUtil.getSign(map);
                    RequestParams requestParams = new RequestParams(url);
                    requestParams.addBodyParameter("account", et_phone.getText().toString());
                    requestParams.addBodyParameter("validCode", code_et.getText().toString());
                    requestParams.addBodyParameter("sign", result);
                    // The "logging in" alert stays up until the dismiss call after the first
                    // pause.
                    AlertDilogUtils.show(this, "正在登录", R.mipmap.success, 0, R.layout.alert_style_one, activity_dynamic_ll);
                    XHttpUtils.doPost(requestParams, new ResultCallBack() {
                        @Override
                        public void getResult(String result) {
                            try {
                                // If the reply is not valid JSON, the catch at the end prints the
                                // trace and the loading alert is never dismissed.
                                jsonObject = new JSONObject(result);
                                ThreadPoolUtils.onRunThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // A 3000 ms pause before the reply is handled, so the
                                            // loading alert is shown for at least three seconds.
                                            Thread.sleep(3000);
                                            ThreadPoolUtils.onRunUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The loading alert is dismissed before the status
                                                    // check, so it closes for both outcomes.
                                                    AlertDilogUtils.dissmiss();
                                                    try {
                                                        if (jsonObject.get("status").equals("ok")) {
                                                            AlertDilogUtils.show(DynamicActivity.this, "登录成功", R.mipmap.success, 1, R.layout.alert_style_one, activity_dynamic_ll);
                                                            // The casts expect a string token and an integer uid
                                                            // in the reply; any other JSON type throws
                                                            // ClassCastException, which these catches do not
                                                            // handle.
                                                            sp.setToken((String) jsonObject.get("token"));
                                                            sp.setUid((Integer) jsonObject.get("uid"));
                                                            // The stored account is the phone text the user
                                                            // typed.
                                                            sp.setAccount(et_phone.getText().toString());
                                                            ThreadPoolUtils.onRunThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        // A second 3000 ms pause keeps the success alert
                                                                        // visible, so a successful login takes at least six
                                                                        // seconds before navigation.
                                                                        Thread.sleep(3000);
                                                                        ThreadPoolUtils.onRunUIThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                AlertDilogUtils.dissmiss();
                                                                                // MainActivity is started first, and
                                                                                // popOtherActivity is then called with
                                                                                // MainActivity.class.
                                                                                activityManager.startNextActivity(MainActivity.class);
                                                                                activityManager.popOtherActivity(MainActivity.class);
                                                                            }
                                                                        });
                                                                    } catch (InterruptedException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            // A failed login shows the server's msg as a toast,
                                                            // and the user stays on this screen.
                                                            ShowToast(String.valueOf(jsonObject.get("msg")));
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
                break;
        }
    }
}
