/*
 * Shows the signed-in user's profile page and acts as its menu. On load, and again whenever a
 * user-refresh broadcast arrives, it posts the stored token with a signature to the profile
 * endpoint on a pool thread, then fills the avatar, name, account and signature views on the UI
 * thread. The signature can be edited in place: tapping its row swaps the label for an editor, and
 * Enter posts the new text. Menu taps go to the login screen while the stored token equals the
 * timeout sentinel, otherwise to the feature screen. init must run before initDate and
 * initListener, because it sets sp, options and activityManager, which they use.
 */
package com.example.he.lookyi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.activity.ChangeHeadPhotoActivity;
import com.example.he.lookyi.activity.CurrentUserInformationActivity;
import com.example.he.lookyi.activity.LoginActivity;
import com.example.he.lookyi.activity.MyPhotoActivity;
import com.example.he.lookyi.activity.SettingActivity;
import com.example.he.lookyi.base.BaseFragment;
import com.example.he.lookyi.bean.UserBean;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
import com.example.he.lookyi.http.XHttpUtils;
import com.example.he.lookyi.interfaces.ResultCallBack;
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.utils.AlertDilogUtils;
import com.example.he.lookyi.utils.ImageUtils;
import com.example.he.lookyi.utils.SharePreferenceUtil;
import com.example.he.lookyi.utils.ThreadPoolUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_user)
public class UserFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Menu rows, each routed through onClick by its view id.
     */
    @ViewInject(R.id.user_fragment_rl_information)
    private RelativeLayout rl_information;
    @ViewInject(R.id.user_fragment_rl_photo)
    private RelativeLayout rl_photo;
    @ViewInject(R.id.user_fragment_rl_friends)
    private RelativeLayout rl_friends;
    @ViewInject(R.id.user_fragment_rl_setting)
    private RelativeLayout rl_setting;
    @ViewInject(R.id.user_fragment_rl_notice)
    private RelativeLayout rl_notice;
    @ViewInject(R.id.user_fragment_rl_diplay)
    private RelativeLayout rl_diplay;
    /**
     * Placeholder avatar, shown when there is no head URL or the session is out; it and imageView
     * are always toggled together so only one shows.
     */
    @ViewInject(R.id.fragment_headphoto)
    private CircleImageView circleImageView;
    /**
     * Holds the user's name, or the login/register prompt after a logout broadcast.
     */
    @ViewInject(R.id.loignid)
    private TextView loign;
    @ViewInject(R.id.user_fragment_tv_account)
    private TextView tv_account;
    @ViewInject(R.id.user_fragment_tv_signature)
    private TextView tv_signature;
    /**
     * Signature editor, visible only in edit mode; it swaps visibility with ll_layout, which holds
     * the read-only signature label.
     */
    @ViewInject(R.id.fragment_ed_dropsigature)
    private EditText et_signature;
    @ViewInject(R.id.fragment_ll_layout)
    private LinearLayout ll_layout;
    /**
     * Root container; tapping it closes the editor, and it also anchors the failure alert.
     */
    @ViewInject(R.id.fragment_ll_all)
    private LinearLayout ll_all;

    /**
     * Shows the avatar loaded from the profile's head URL.
     */
    @ViewInject(R.id.user_fragment_headicon)
    private ImageView imageView;

    /**
     * Token store; the literal timeout string written as the token marks the logged-out state that
     * LoginSuccess checks for.
     */
    private SharePreferenceUtil sp = null;
    /**
     * Last profile response; written on a pool thread, then read on the UI thread and by onClick
     * when opening the avatar screen.
     */
    private UserBean artistShortDataBean = null;
    private ImageOptions options = null;
    /**
     * Both receivers are created with the fragment so the same instances are registered in init
     * and unregistered in onDestroy.
     */
    private MyBroadcastReceiver receiver = new MyBroadcastReceiver();
    private ActivityManager activityManager = null;
    private OutBoardcastRecewiver outBroadcastReceiver = new OutBoardcastRecewiver();

    /**
     * Registers the logout and user-refresh receivers on the hosting activity and builds the
     * shared helpers that the later methods use.
     */
    @Override
    public void init() {
        IntentFilter outFilter = new IntentFilter();
        outFilter.addAction(Constant.BOARD_OUT);
        getActivity().registerReceiver(outBroadcastReceiver, outFilter);

        activityManager = ActivityManager.getInstance();
        sp = SharePreferenceUtil.getInstance();
        // Crops loaded avatars to a circle and shows the default head icon while loading.
        options = new ImageOptions.Builder()
                .setCircular(true)
                .setLoadingDrawableId(R.mipmap.user_headicon)
                .build();

        IntentFilter backFilter = new IntentFilter();
        backFilter.addAction(Constant.BOARD_USER);
        getActivity().registerReceiver(receiver, backFilter);
    }

    /**
     * Loads the profile once for the first display; MyBroadcastReceiver repeats the same request
     * on later refreshes.
     */
    @Override
    public void initDate() {
        ThreadPoolUtils.onRunThread(new Runnable() {
            @Override
            public void run() {
                // The map only feeds the signature; the token is also sent as its own body field
                // next to the sign.
                final Map<String, String> map = new HashMap<>();
                String url = Constant.HOST + "/api/getMine";
                map.put("token", sp.getToken());
                String result = SecureUtil.getSign(map);
                RequestParams requestParams = new RequestParams(url);
                requestParams.addBodyParameter("sign", result);
                requestParams.addBodyParameter("token", sp.getToken());
                try {
                    // postSync blocks until the reply is parsed into a UserBean, which is why this
                    // runs on a pool thread rather than the UI thread.
                    artistShortDataBean = x.http().postSync(requestParams, UserBean.class);
                    // View changes are posted back to the UI thread because Android views may only
                    // be touched there.
                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the server reports the timeout message, it is saved as the
                            // token, so every later LoginSuccess call returns false until a new
                            // token is stored, and the placeholder avatar is shown.
                            if (artistShortDataBean.getMsg().equals("token超时失效")) {
                                sp.setToken("token超时失效");
                                circleImageView.setVisibility(View.VISIBLE);
                                imageView.setVisibility(View.GONE);
                            } else {
                                // Only a non-null, non-empty head URL loads the real avatar; null
                                // or "" keeps the placeholder.
                                if (artistShortDataBean.getArtistShortData().getHead_url() != null &&
                                        !artistShortDataBean.getArtistShortData().getHead_url().equals("")) {
                                    circleImageView.setVisibility(View.GONE);
                                    imageView.setVisibility(View.VISIBLE);
                                    x.image().bind(imageView, ImageUtils.formatPath(artistShortDataBean.getArtistShortData().getHead_url()), options);
                                } else {
                                    circleImageView.setVisibility(View.VISIBLE);
                                    imageView.setVisibility(View.GONE);
                                }
                                loign.setText(artistShortDataBean.getArtistShortData().getName());
                                tv_account.setText(artistShortDataBean.getArtistShortData().getAccount());
                                // A null introduction shows the not-filled-in placeholder;
                                // otherwise String.valueOf turns the value into text.
                                if (artistShortDataBean.getArtistShortData().getShort_introduction() != null) {
                                    tv_signature.setText(String.valueOf(artistShortDataBean.getArtistShortData().getShort_introduction()));
                                } else {
                                    tv_signature.setText("未填写");
                                }
                            }
                        }
                    });
                } catch (Throwable throwable) {
                    // A failed request or parse is only logged; the views keep whatever they
                    // showed before.
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * Every clickable view shares onClick, which tells them apart by view id.
     */
    @Override
    public void initListener() {
        rl_information.setOnClickListener(this);
        rl_notice.setOnClickListener(this);
        rl_photo.setOnClickListener(this);
        rl_friends.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        rl_diplay.setOnClickListener(this);
        et_signature.setOnClickListener(this);
        ll_layout.setOnClickListener(this);
        ll_all.setOnClickListener(this);
        imageView.setOnClickListener(this);
        circleImageView.setOnClickListener(this);
        // Enter in the signature editor posts the edited text to the server.
        et_signature.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // submit once per Enter press, not again on key release
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The signature covers both the token and the new text, so both are sent again
                    // as plain body fields with the same values.
                    Map<String, String> map = new HashMap<>();
                    map.put("token", sp.getToken());
                    map.put("shortIntroduce", et_signature.getText().toString());
                    String result = SecureUtil.getSign(map);
                    String url = Constant.HOST + "/api/editShortIntroduce";
                    RequestParams requestParams = new RequestParams(url);
                    requestParams.addBodyParameter("token", sp.getToken());
                    requestParams.addBodyParameter("shortIntroduce", et_signature.getText().toString());
                    requestParams.addBodyParameter("sign", result);
                    // doPost returns at once, and the result arrives in getResult.
                    XHttpUtils.doPost(requestParams, new ResultCallBack() {
                        @Override
                        public void getResult(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Only a status of "ok" counts as success; any other status shows
                                // the failure alert.
                                if (jsonObject.get("status").equals("ok")) {
                                    // The keyboard is hidden right away, and the editor is closed
                                    // two seconds later by the delayed task below.
                                    HideSoftInput();
                                    ThreadPoolUtils.onRunThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The two-second wait runs on a pool thread so the
                                                // UI thread is not blocked; only the view swap is
                                                // posted back.
                                                Thread.sleep(2000);
                                                ThreadPoolUtils.onRunUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        HideSoftInput();
                                                        et_signature.setVisibility(View.GONE);
                                                        ll_layout.setVisibility(View.VISIBLE);
                                                        // The label takes the edited text, or the
                                                        // placeholder if the text is empty. tv_signature
                                                        // changes only on success; on failure the editor
                                                        // stays open.
                                                        if (et_signature.getText().toString() != null && !et_signature.getText().toString().equals("")) {
                                                            tv_signature.setText(et_signature.getText().toString());
                                                        } else {
                                                            tv_signature.setText("未填写");
                                                        }
                                                    }
                                                });
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    // Shows the failure alert over ll_all; the delayed task
                                    // dismisses it after two seconds but leaves the editor open
                                    // for another try.
                                    AlertDilogUtils.show(getActivity(), "修改失败", R.mipmap.falut, 1, R.layout.alert_style_one, ll_all);
                                    HideSoftInput();
                                    ThreadPoolUtils.onRunThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(2000);
                                                ThreadPoolUtils.onRunUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AlertDilogUtils.dissmiss();
                                                        HideSoftInput();
                                                    }
                                                });
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON, or lacks a status field, is only
                                // logged and nothing changes on screen.
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Returning false leaves the key event unconsumed, so the editor's default Enter
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * Most rows follow one pattern: logged out opens LoginActivity, logged in opens the row's
     * screen, and then setVisibily closes any open signature edit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_headphoto:
                if (!LoginSuccess()) {
                    activityManager.startNextActivity(LoginActivity.class);
                } else {
                    Bundle bundle = new Bundle();
                    // The placeholder avatar passes an empty icon extra, while the loaded avatar
                    // below passes the formatted head URL.
                    bundle.putString("icon", "");
                    activityManager.startNextActivitywithBundle(ChangeHeadPhotoActivity.class, bundle);
                }
                setVisibily();
                break;
            case R.id.fragment_ll_all:
                setVisibily();
                break;
            case R.id.user_fragment_rl_information:
                if (!LoginSuccess()) {
                    activityManager.startNextActivity(LoginActivity.class);
                } else {
                    activityManager.startNextActivity(CurrentUserInformationActivity.class);
                }
                setVisibily();
                break;
            case R.id.user_fragment_headicon:
                if (!LoginSuccess()) {
                    activityManager.startNextActivity(LoginActivity.class);
                } else {
                    Bundle bundle = new Bundle();
                    // Reads the head URL from the last loaded profile, so this relies on initDate
                    // or the refresh receiver having stored a response.
                    bundle.putString("icon", ImageUtils.formatPath(artistShortDataBean.getArtistShortData().getHead_url()));
                    activityManager.startNextActivitywithBundle(ChangeHeadPhotoActivity.class, bundle);
                }
                setVisibily();
                break;
            // Tapping the signature label opens the editor only when logged in; it skips
            // setVisibily, which would close the editor again at once.
            case R.id.fragment_ll_layout:
                if (LoginSuccess()) {
                    ShowSoftInput();
                }
                break;
            // The notice, display and friends rows only redirect to login; when logged in they
            // just close any open edit.
            case R.id.user_fragment_rl_notice:
                if (!LoginSuccess()) {
                    activityManager.startNextActivity(LoginActivity.class);
                }
                setVisibily();
                break;
            case R.id.user_fragment_rl_photo:
                if (!LoginSuccess()) {
                    activityManager.startNextActivity(LoginActivity.class);
                } else {
                    activityManager.startNextActivity(MyPhotoActivity.class);
                }
                setVisibily();
                break;
            case R.id.user_fragment_rl_diplay:
                if (!LoginSuccess()) {
                    activityManager.startNextActivity(LoginActivity.class);
                }
                setVisibily();
                break;
            case R.id.user_fragment_rl_friends:
                if (!LoginSuccess()) {
                    activityManager.startNextActivity(LoginActivity.class);
                }
                setVisibily();
                break;
            case R.id.user_fragment_rl_setting:
                if (!LoginSuccess()) {
                    activityManager.startNextActivity(LoginActivity.class);
                } else {
                    activityManager.startNextActivity(SettingActivity.class);
                }
                setVisibily();
                break;
        }
    }

    /**
     * Logged in means the stored token differs from the timeout sentinel; any other stored value
     * counts as logged in.
     */
    public boolean LoginSuccess() {
        if (sp.getToken().equals("token超时失效")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Unregisters both receivers registered in init, so the activity does not keep sending
     * broadcasts to this destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
        getActivity().unregisterReceiver(outBroadcastReceiver);
    }

    /**
     * 设置个性签名是否可见
     */
    public void setVisibily() {
        // Acts only while the editor is visible: for example, tapping the settings row during an
        // edit hides the editor, shows the label row and closes the keyboard; if no edit is open
        // it does nothing.
        if (et_signature.getVisibility() == View.VISIBLE) {
            et_signature.setVisibility(View.GONE);
            ll_layout.setVisibility(View.VISIBLE);
            HideSoftInput();
        }
    }

    /**
     * 隐藏输入键盘
     */
    public void HideSoftInput() {
        // Hiding goes through the editor's window token and is skipped when the input method
        // manager is not active.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et_signature.getWindowToken(), 0);
        }
    }

    /**
     * 显示输入键盘
     */
    public void ShowSoftInput() {
        // Enters edit mode by swapping the label row for the editor.
        et_signature.setVisibility(View.VISIBLE);
        ll_layout.setVisibility(View.GONE);
        et_signature.setFocusable(true);
        if (tv_signature != null) {
            // Prefills the editor with the current label text, which can be the not-filled-in
            // placeholder if no signature was set.
            et_signature.setText(tv_signature.getText().toString());
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, which HideSoftInput
        // does when the edit ends.
        imm.showSoftInput(et_signature, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Handles the user-refresh broadcast by repeating initDate's profile request. When a head URL
     * is present, it also broadcasts that URL to other listeners.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null intents and any action other than the user-refresh one.
            if (intent != null && Constant.BOARD_USER.equals(intent.getAction())) {
                ThreadPoolUtils.onRunThread(new Runnable() {
                    @Override
                    public void run() {
                        final Map<String, String> map = new HashMap<>();
                        String url = Constant.HOST + "/api/getMine";
                        map.put("token", sp.getToken());
                        String result = SecureUtil.getSign(map);
                        RequestParams requestParams = new RequestParams(url);
                        requestParams.addBodyParameter("sign", result);
                        requestParams.addBodyParameter("token", sp.getToken());
                        try {
                            artistShortDataBean = x.http().postSync(requestParams, UserBean.class);
                            ThreadPoolUtils.onRunUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (artistShortDataBean.getMsg().equals("token超时失效")) {
                                        sp.setToken("token超时失效");
                                        circleImageView.setVisibility(View.VISIBLE);
                                        imageView.setVisibility(View.GONE);
                                    } else {
                                        if (artistShortDataBean.getArtistShortData().getHead_url() != null &&
                                                !artistShortDataBean.getArtistShortData().getHead_url().equals("")) {
                                            circleImageView.setVisibility(View.GONE);
                                            imageView.setVisibility(View.VISIBLE);
                                            x.image().bind(imageView, ImageUtils.formatPath(artistShortDataBean.getArtistShortData().getHead_url()), options);

                                            // This local intent shadows the onReceive parameter.
                                            // It carries the formatted avatar URL under "url" and
                                            // is sent only when the URL is non-empty.
                                            Intent intent = new Intent(Constant.BOARD_HEADICON);
                                            intent.putExtra("url", ImageUtils.formatPath(artistShortDataBean.getArtistShortData().getHead_url()));
                                            getActivity().sendBroadcast(intent);
                                        } else {
                                            circleImageView.setVisibility(View.VISIBLE);
                                            imageView.setVisibility(View.GONE);
                                        }
                                        loign.setText(artistShortDataBean.getArtistShortData().getName());
                                        tv_account.setText(artistShortDataBean.getArtistShortData().getAccount());
                                        if (artistShortDataBean.getArtistShortData().getShort_introduction() != null) {
                                            tv_signature.setText(String.valueOf(artistShortDataBean.getArtistShortData().getShort_introduction()));
                                        } else {
                                            tv_signature.setText("未填写");
                                        }
                                    }
                                }
                            });
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles the logout broadcast by resetting the page to its logged-out look. It does not
     * change the stored token or the cached profile.
     */
    public class OutBoardcastRecewiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && Constant.BOARD_OUT.equals(intent.getAction())) {
                circleImageView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                // The name view falls back to the login/register prompt, and the account and
                // signature are cleared to empty text.
                loign.setText("登陆/注册");
                tv_account.setText("");
                tv_signature.setText("");
            }
        }
    }
}
