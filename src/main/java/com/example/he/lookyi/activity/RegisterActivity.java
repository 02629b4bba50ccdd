/*
 * Collects registration details, requests an SMS verification code and submits a signed
 * registration request. The role comes from the launching intent's "num" extra, the account type
 * from the category radio group, and gender from the gender group, which is shown only for the
 * personal category. Both network calls fill a parameter map, sign it with SecureUtil.getSign,
 * send the same pairs plus "sign" as POST body parameters from a pool thread, and switch back with
 * ThreadPoolUtils.onRunUIThread before touching views. A successful registration stores the mobile
 * number through SharePreferenceUtil.
 */
package com.example.he.lookyi.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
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

/**
 * The screen is its own click listener; onClick dispatches on the view id to the back, send-code,
 * agreement and submit actions.
 */
@ContentView(R.layout.fragment_register)
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.fragment_register_iv_back)
    private ImageView ivBack;
    @ViewInject(R.id.fragment_register_btn_submit)
    private Button btnSubmit;
    @ViewInject(R.id.fragment_register_et_phone)
    private EditText etPhoneNumber;
    @ViewInject(R.id.fragment_register_et_password)
    private EditText etPassword;
    @ViewInject(R.id.fragment_register_et_make_password)
    private EditText etMakePassword;
    @ViewInject(R.id.fragment_register_et_nickname)
    private EditText etNickName;
    @ViewInject(R.id.fragment_register_ll)
    private LinearLayout fragment_register_ll;
    @ViewInject(R.id.fragment_register_catagery_radioGroup)
    private RadioGroup catageryRadioGroup;
    @ViewInject(R.id.fragment_register_catagery_rb_person)
    private RadioButton catagery_rb_person;
    @ViewInject(R.id.fragment_register_catagery_rb_group)
    private RadioButton catagery_rb_group;
    @ViewInject(R.id.fragment_register_catagery_rb_institution)
    private RadioButton catagery_rb_institution;
    @ViewInject(R.id.fragment_register_gender_radioGroup)
    private RadioGroup genderRadioGroup;
    @ViewInject(R.id.fragment_register_gender_rb_man)
    private RadioButton gender_rb_man;
    @ViewInject(R.id.fragment_register_gender_rb_women)
    private RadioButton gender_rb_women;
    @ViewInject(R.id.fragment_register_tv_gender)
    private TextView tvGender;
    @ViewInject(R.id.fragment_register_et_code)
    private EditText etCode;
    @ViewInject(R.id.fragment_register_tv_send_code)
    private TextView tvSendCode;
    @ViewInject(R.id.fragment_register_tv_accord)
    private TextView tvAccord;
    @ViewInject(R.id.fragment_register_checkbox)
    private CheckBox mCheckBox;

    /**
     * Both helpers are singletons fetched in init, so they stay null until init has run.
     */
    private SharePreferenceUtil sharePreferenceUtil = null;
    private ActivityManager activityManager = null;

    /**
     * Set once in init from the "num" extra, which RegisterSelectActivity puts as 1 for artists
     * and 0 for audience.
     */
    private int role;
    /**
     * 0 for person, 1 for group, 2 for any other checked category; it stays 0 until a category is
     * picked.
     */
    private int type;
    /**
     * "male", "female" or null; it is reset to null whenever the category changes, so it is null
     * unless a gender was picked under the current category.
     */
    private String gender;
    /**
     * These four hold copies of the input fields, taken just before the registration thread
     * starts, so the background code reads plain strings instead of the EditTexts.
     */
    private String userName;
    private String validCode;
    private String mobile;
    private String password;
    @Override
    public void init() {
        activityManager = ActivityManager.getInstance();
        activityManager.pushActivity(this);
        Intent intent=getIntent();//而通过上个页面的点击事件中的getIntent().getExtras可得到传过来的键值对bundle
        // The key "num" must match the one written by RegisterSelectActivity.
        role = intent.getExtras().getInt("num");
        // The gender row starts hidden because no category is checked yet.
        setVisible(View.GONE);
        sharePreferenceUtil = SharePreferenceUtil.getInstance();
    }

    @Override
    public void initDate() {

    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
        tvAccord.setOnClickListener(this);
        // Each category change recomputes type and the gender row's visibility from scratch.
        catageryRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Hiding first means only the person branch ends with the row visible.
                setVisible(View.GONE);
                if(checkedId==R.id.fragment_register_catagery_rb_person){
                    type=0;
                    setVisible(View.VISIBLE);
                }
                else if(checkedId==R.id.fragment_register_catagery_rb_group){
                    type=1;
                }
                else{
                    // The institution button and any other id both map to 2.
                    type=2;
                }
                // Clearing the gender group makes its listener run with the id -1, which falls to
                // the else branch and sets gender to null, so a gender chosen under one category
                // never carries over to another.
                genderRadioGroup.clearCheck();
            }
        });
        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.fragment_register_gender_rb_man)
                    gender="male";
                else if(checkedId==R.id.fragment_register_gender_rb_women)
                    gender="female";
                else
                    gender=null;
            }
        });
    }
    /**
     * Shows or hides the gender radio group and its label together so they never disagree.
     */
    private void setVisible(int visible){
        genderRadioGroup.setVisibility(visible);
        tvGender.setVisibility(visible);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.fragment_register_iv_back:
                activityManager.popActivity(this);
            break;
            case R.id.fragment_register_tv_send_code:
                // The number is checked with PhoneUtils.isMobileNO before any request; on failure
                // only an alert is shown and nothing is sent.
                if(!PhoneUtils.isMobileNO(etPhoneNumber.getText().toString())){
                    AlertDilogUtils.show(this,"请输入正确的手机号码",0,1,R.layout.alert_style_three,fragment_register_ll);
                }else{
                    ThreadPoolUtils.onRunThread(new Runnable() {
                        @Override
                        public void run() {
                            // The signed map holds only "mobile", the same single pair that goes
                            // into the body next to "sign".
                            Map<String, String> map=new HashMap<String, String>();
                            String url = Constant.HOST + "/api/getSMS";
                            map.put("mobile",etPhoneNumber.getText().toString());
                            String result= SecureUtil.getSign(map);
                            RequestParams requestParams = new RequestParams(url);
                            requestParams.addBodyParameter("mobile", etPhoneNumber.getText().toString());
                            requestParams.addBodyParameter("sign", result);
                            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(final String result) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // Only status "ok" starts the countdown on the send-code
                                        // view; any other status shows a retry alert, and JSON
                                        // that cannot be parsed or lacks "status" is only printed.
                                        if(jsonObject.get("status").equals("ok")){
                                            ThreadPoolUtils.onRunUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The countdown is built and started on the UI
                                                    // thread because it is bound to the tvSendCode view.
                                                    TimeCountUtil timeCountUtil=new TimeCountUtil(RegisterActivity.this, 60000,1000,tvSendCode);
                                                    timeCountUtil.start();
                                                }
                                            });
                                        }else{
                                            AlertDilogUtils.show(RegisterActivity.this,"请稍后重新获取",0,1,R.layout.alert_style_three,fragment_register_ll);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Network failure, cancellation and completion are all ignored, so
                                // a failed request leaves the send-code view unchanged and shows
                                // nothing.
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
                }
                break;
            case R.id.fragment_register_tv_accord:
                activityManager.startNextActivity(ServiceContractActivity.class);
                break;
            case R.id.fragment_register_btn_submit:
                        // Checks run in order (nickname, phone, code, password, confirmation,
                        // agreement box) and only the first failing one shows a toast.
                        if("".equals(etNickName.getText().toString())){
                            ShowToast("用户名不能为空");
                        }else if("".equals(etPhoneNumber.getText().toString())){
                            ShowToast("电话号码不能为空");
                        }else if("".endsWith(etCode.getText().toString())){
                            ShowToast("验证码不能为空");
                        }else if("".endsWith(etPassword.getText().toString())){
                            ShowToast("密码不能为空");
                        }else if("".endsWith(etMakePassword.getText().toString())){
                            ShowToast("确认密码不能为空");
                        }else if(!mCheckBox.isChecked()){
                            ShowToast("请阅读协议");
                        }else{
                            // On a mismatch both password fields are cleared, so the user has to
                            // type the pair again.
                            if(!etMakePassword.getText().toString().equals(etPassword.getText().toString())){
                                ShowToast("两次输入密码不一致");
                                etMakePassword.setText("");
                                etPassword.setText("");
                            }else if(etPassword.getText().toString().length()>18||etPassword.getText().toString().length()<6){
                                ShowToast("密码必须是6~18位");
                            }else if(etPhoneNumber.getText().toString().length()<11){
                                ShowToast("手机号码必须是11位");
                            }else
                            {
                                userName=etNickName.getText().toString();
                                password=etPassword.getText().toString();
                                mobile=etPhoneNumber.getText().toString();
                                validCode=etCode.getText().toString();
                                ThreadPoolUtils.onRunThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The map must hold exactly the pairs sent as body
                                        // parameters below, because the sign is computed from it;
                                        // gender is null when no gender is checked.
                                        Map<String, String> map=new HashMap<String, String>();
                                        String url = Constant.HOST + "/api/reg";
                                        map.put("userName", userName);
                                        map.put("password", password);
                                        map.put("gender", gender);
                                        map.put("role", String.valueOf(role));
                                        map.put("type", String.valueOf(type));
                                        map.put("validCode", validCode);
                                        map.put("mobile", mobile);
                                        // The sign covers all seven pairs; a parameter added to
                                        // the body but not to this map would not be covered by it.
                                        String result= SecureUtil.getSign(map);
                                        RequestParams requestParams = new RequestParams(url);
                                        requestParams.addBodyParameter("userName", userName);
                                        requestParams.addBodyParameter("password", password);
                                        requestParams.addBodyParameter("gender", gender);
                                        requestParams.addBodyParameter("role", String.valueOf(role));
                                        requestParams.addBodyParameter("type", String.valueOf(type));
                                        requestParams.addBodyParameter("validCode", validCode);
                                        requestParams.addBodyParameter("mobile", mobile);
                                        requestParams.addBodyParameter("sign", result);
                                        x.http().post(requestParams, new Callback.CommonCallback<String>() {
                                            @Override
                                            public void onSuccess(final String result) {
                                                // The response is parsed inside the UI runnable
                                                // because every outcome ends in an alert.
                                                ThreadPoolUtils.onRunUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            JSONObject json=new JSONObject(result);
                                                            // The three status checks are independent ifs; a
                                                            // status other than "ok", "already_reg" or
                                                            // "validCode_error" shows nothing.
                                                            if(json.get("status").equals("ok")){
                                                                // Only on success is the mobile number saved as the
                                                                // account.
                                                                sharePreferenceUtil.setAccount(mobile);
                                                                AlertDilogUtils.show(RegisterActivity.this,"注册成功",0,1,R.layout.alert_style_three,fragment_register_ll);
                                                            }
                                                            if(json.get("status").equals("already_reg")){
                                                                AlertDilogUtils.show(RegisterActivity.this,"该手机已被注册",0,1,R.layout.alert_style_three,fragment_register_ll);
                                                            }
                                                            if(json.get("status").equals("validCode_error")){
                                                                AlertDilogUtils.show(RegisterActivity.this,"验证码错误",0,1,R.layout.alert_style_three,fragment_register_ll);
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });

                                            }

                                            @Override
                                            public void onError(Throwable ex, boolean isOnCallback) {
                                                // Network failures are reported only through this
                                                // toast; no field is cleared.
                                                ShowToast("注册失败，请检查网络");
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
                            }
                        }
                break;
        }
    }
}
