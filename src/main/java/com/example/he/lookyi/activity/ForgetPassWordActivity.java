/*
 * Lets a user request a password-reset verification code for a phone number, then forwards that
 * number and the typed code to PassWordRestActivity. Tapping the send text checks the number with
 * PhoneUtils.isMobileNO and builds a signed request on a worker thread. The request posts account
 * and sign to /api/forgetPassword/one. When the reply's status is "ok", a one-minute countdown
 * starts on that same text; otherwise the server's msg is shown in an alert. The confirm button
 * only checks that both fields are non-empty before passing them on in a Bundle. The shared
 * ActivityManager registers this screen, closes it on back and starts the next screen.
 */
package com.example.he.lookyi.activity;

import android.os.Bundle;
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
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.utils.AlertDilogUtils;
import com.example.he.lookyi.utils.PhoneUtils;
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

@ContentView(R.layout.fragment_password_reset)
public class ForgetPassWordActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.fragment_passwordrest_et_phone)
    private EditText et_phone;
    @ViewInject(R.id.fragment_code_et)
    private EditText code_et;
    @ViewInject(R.id.fragment_passwordrest_iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.fragment_rl_btn)
    private RelativeLayout rl_btn;
    @ViewInject(R.id.fragment_tv_send)
    private TextView tv_send;
    /**
     * Only used as the anchor view handed to AlertDilogUtils.show for both alert cases below.
     */
    @ViewInject(R.id.fragment_forgetpassword_ll)
    private LinearLayout fragment_forgetpassword_ll;
    /**
     * Assigned in init; onClick dereferences it, so clicks depend on init having run first.
     */
    private ActivityManager activityManager = null;

    @Override
    public void init() {
        // Registering with the shared manager is what lets the back case and
        // startNextActivitywithBundle below work on this instance.
        activityManager = ActivityManager.getInstance();
        activityManager.pushActivity(this);
    }

    @Override
    public void initDate() {

    }

    @Override
    public void initListener() {
        // Only these three views get the listener, and onClick's cases match exactly their ids.
        rl_btn.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_passwordrest_iv_back:
                activityManager.popActivity(this);
                break;
            case R.id.fragment_tv_send:
                // The number is validated before anything touches the network; an invalid one goes
                // straight to the alert in the else branch.
                if (PhoneUtils.isMobileNO(et_phone.getText().toString())) {
                    ThreadPoolUtils.onRunThread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> map = new HashMap<String, String>();
                            String url = Constant.HOST + "/api/forgetPassword/one";
                            map.put("account", et_phone.getText().toString());
                            // The signature covers only the account value, which is then sent as a
                            // body parameter alongside it.
                            String result = SecureUtil.getSign(map);
                            final RequestParams requestParams = new RequestParams(url);
                            requestParams.addBodyParameter("account", et_phone.getText().toString());
                            requestParams.addBodyParameter("sign", result);
                            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject json = new JSONObject(result);
                                        // A reply without status throws JSONException, which is
                                        // caught below; equals on the Object matches only the
                                        // string "ok".
                                        if (json.get("status").equals("ok")) {
                                            ThreadPoolUtils.onRunUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // 60000 ms in 1000 ms ticks gives 60 updates of
                                                    // tv_send; the timer is created on the UI thread.
                                                    TimeCountUtil timeCountUtil = new TimeCountUtil(ForgetPassWordActivity.this, 60000, 1000, tv_send);
                                                    timeCountUtil.start();
                                                }
                                            });
                                        } else {
                                            // msg is read by casting to String; a missing msg
                                            // throws JSONException and is handled below like a
                                            // parse failure.
                                            AlertDilogUtils.show(ForgetPassWordActivity.this, (String) json.get("msg"), 0, 1, R.layout.alert_style_three, fragment_forgetpassword_ll);
                                        }
                                    } catch (JSONException e) {
                                        // A parse failure is only logged, so the user sees no
                                        // alert and no countdown.
                                        e.printStackTrace();
                                    }

                                }

                                // Errors, cancellation and completion are all ignored, so a failed
                                // request leaves the screen unchanged.
                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {

                                }

                                @Override
                                public void onCancelled(Callback.CancelledException cex) {

                                }

                                @Override
                                public void onFinished() {

                                }
                            });
                        }
                    });
                } else {//提示输入正确的手机号
                    AlertDilogUtils.show(this, "请输入正确的号码", 0, 1, R.layout.alert_style_three, fragment_forgetpassword_ll);
                }
                break;
            case R.id.fragment_rl_btn:
                // Here the phone is only checked for emptiness, not re-validated with isMobileNO.
                if ("".equals(et_phone.getText().toString())) {
                    ShowToast("用户名不能为空");
                } else if ("".endsWith(code_et.getText().toString())) {
                    ShowToast("验证码不能为空");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("code", code_et.getText().toString());
                    bundle.putString("account", et_phone.getText().toString());
                    // The entered code is forwarded unverified under the keys "code" and
                    // "account".
                    activityManager.startNextActivitywithBundle(PassWordRestActivity.class, bundle);
                }
                break;
        }

    }

}
