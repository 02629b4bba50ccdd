/*
 * Loads the signed-in user's profile from the server and fills a read-only profile screen with it.
 * initDate signs the stored token and posts it to /api/getMyIndex with the blocking xUtils
 * postSync call, run through ThreadPoolUtils.onRunThread. The parsed CurrentUserBean is kept in a
 * field, and the view updates are posted through onRunUIThread. A second onRunThread hop downloads
 * and blurs the avatar before it is shown. onClick reads the same field, so avatar taps do nothing
 * until a response has been stored.
 */
package com.example.he.lookyi.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.bean.CurrentUserBean;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.utils.AlertDilogUtils;
import com.example.he.lookyi.utils.BitmapUtils;
import com.example.he.lookyi.utils.ImageUtils;
import com.example.he.lookyi.utils.SharePreferenceUtil;
import com.example.he.lookyi.utils.ThreadPoolUtils;
import com.example.he.lookyi.weight.BlurImageview;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Views come from the activity_performer layout named in ContentView; each field below holds the
 * view whose id is given in its ViewInject annotation.
 */
@ContentView(R.layout.activity_performer)
public class CurrentUserInformationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Whole content container, hidden when the server reports a non-ok status.
     */
    @ViewInject(R.id.activity_ll)
    private LinearLayout activity_ll;
    @ViewInject(R.id.activity_tupian_bg)
    private RelativeLayout activity_tupian_bg;
    @ViewInject(R.id.profile_image)
    private CircleImageView profile_image;
    @ViewInject(R.id.fragment_userimfornation_iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.fragment_tv_username)
    private TextView username;
    @ViewInject(R.id.activity_indruction)
    private TextView activity_indruction;
    @ViewInject(R.id.activity_tv_name)
    private TextView activity_tv_name;//姓名
    @ViewInject(R.id.activity_tv_xuetype)
    private TextView activity_tv_xuetype;//血型
    @ViewInject(R.id.activity_tv_height)
    private TextView activity_tv_height;//身高
    @ViewInject(R.id.activity_tv_weight)
    private TextView activity_tv_weight;//体重
    @ViewInject(R.id.activity_tv_date)
    private TextView activity_tv_date;//生日
    @ViewInject(R.id.activity_tv_xingzuo)
    private TextView activity_tv_xingzuo;//星座
    @ViewInject(R.id.activity_tv_old)
    private TextView activity_tv_old;//年龄
    @ViewInject(R.id.activity_tv_sanwei)
    private TextView activity_tv_sanwei;//三围
    @ViewInject(R.id.activity_tv_scool)
    private TextView activity_tv_scool;//学校名称
    @ViewInject(R.id.activity_tv_xueli)
    private TextView activity_tv_xueli;//学历
    @ViewInject(R.id.activity_tv_year)
    private TextView activity_tv_year;//级别
    @ViewInject(R.id.activity_tv_money)
    private TextView activity_tv_money;//出场费用
    @ViewInject(R.id.activity_caiyi_content)
    private TextView activity_caiyi_content;//个人才艺
    @ViewInject(R.id.activity_type_content)
    private TextView activity_type_content;//职业
    @ViewInject(R.id.activity_jieshao_content)
    private TextView activity_jieshao_content;//职业简介
    @ViewInject(R.id.activity_jiangli_content)
    private TextView activity_jiangli_content;//所获奖励
    @ViewInject(R.id.activity_hightest_content)
    private TextView activity_hightest_content;//所获最高
    @ViewInject(R.id.activity_jingli_content)
    private TextView activity_jingli_content;//演出经历
    @ViewInject(R.id.activity_select_btn_artists)
    private Button btn_select;//修改信息
    /**
     * Passed to AlertDilogUtils.show together with the logged-in-elsewhere alert.
     */
    @ViewInject(R.id.out_rl)
    private LinearLayout out_rl;
    /**
     * Loading indicator, shown from the ok response until the avatar branch has finished.
     */
    @ViewInject(R.id.activity_prograssbar)
    private RelativeLayout activity_prograssbar;
    /**
     * Row around the edit button, hidden in init.
     */
    @ViewInject(R.id.btn_rl)
    private RelativeLayout btn_rl;

    /**
     * Used for navigation in onClick.
     */
    private ActivityManager activityManager = null;
    private SharePreferenceUtil sp;
    private String id;
    /**
     * Stays null until postSync returns; onClick checks for this before using it.
     */
    private CurrentUserBean currentUserBean = null;
    /**
     * Written by the worker runnable and read by the UI runnable that follows it, so it is kept in
     * a field rather than a local.
     */
    private Bitmap bmp = null;

    /**
     * Sets up the shared helpers that initDate and onClick depend on, and hides the button row so
     * the edit button is not shown on this screen.
     */
    @Override
    public void init() {
        activityManager = ActivityManager.getInstance();
        activityManager.pushActivity(this);
        sp = SharePreferenceUtil.getInstance();
        btn_rl.setVisibility(View.GONE);
    }

    @Override
    public void initDate() {
        // The sign is computed over a map holding only the token, and the body then carries that
        // token plus the sign, so both must use the same sp.getToken() value.
        final Map<String, String> map = new HashMap<>();
        map.put("token", sp.getToken());
        final String result = SecureUtil.getSign(map);
        final String url = Constant.HOST + "/api/getMyIndex";
        final RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("token", sp.getToken());
        requestParams.addBodyParameter("sign", result);
        // The synchronous postSync call is handed to onRunThread; only the view updates go through
        // onRunUIThread.
        ThreadPoolUtils.onRunThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // postSync parses the reply straight into CurrentUserBean; if it throws, the
                    // catch below only prints the trace, currentUserBean stays null and no view is
                    // filled.
                    currentUserBean = x.http().postSync(requestParams,CurrentUserBean.class);
                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // An "ok" status fills every field of the screen; any other status
                            // hides the content and shows an alert instead.
                            if (currentUserBean.getStatus().equals("ok")) {
                                activity_prograssbar.setVisibility(View.VISIBLE);
                                // A null or empty head URL uses the bundled picture for both
                                // avatar and background and hides the progress view at once,
                                // without a download.
                                if (currentUserBean.getHead_url() == null || currentUserBean.getHead_url().equals("")) {
                                    profile_image.setImageResource(R.mipmap.picture);
                                    activity_tupian_bg.setBackgroundResource(R.mipmap.picture);
                                    activity_prograssbar.setVisibility(View.GONE);
                                } else {
                                    // The avatar is fetched and blurred in another onRunThread
                                    // task, and the result is applied in a nested onRunUIThread
                                    // task.
                                    ThreadPoolUtils.onRunThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The same ImageUtils.formatPath conversion of the
                                            // head URL is used again when the avatar is tapped.
                                            bmp = BitmapUtils.getBitMBitmap(ImageUtils.formatPath(currentUserBean.getHead_url()));
                                            final Drawable drawable = BlurImageview.BlurImages(bmp, CurrentUserInformationActivity.this);
                                            ThreadPoolUtils.onRunUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The background gets the blurred drawable while the
                                                    // avatar gets the unblurred bitmap; in this branch
                                                    // the progress view is hidden only here.
                                                    activity_tupian_bg.setBackgroundDrawable(drawable);
                                                    profile_image.setImageBitmap(bmp);
                                                    activity_prograssbar.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    });
                                }
                                // The text fields below are filled straight after the avatar task
                                // is queued, without waiting for the image.
                                btn_select.setText("修改信息");
                                username.setText("我的信息");
                                // The header introduction is left empty when null, whereas the
                                // introduction section further down shows the placeholder text.
                                if (currentUserBean.getIntroduction() == null) {
                                    activity_indruction.setText("");
                                } else {
                                    activity_indruction.setText(String.valueOf(currentUserBean.getIntroduction()));
                                }
                                // Each field from here shows the placeholder text when its getter
                                // returns null; otherwise the value is shown, passed through
                                // String.valueOf for some fields.
                                if (currentUserBean.getName() == null) {
                                    activity_tv_name.setText("未填写");
                                } else {
                                    activity_tv_name.setText(currentUserBean.getName());
                                }
                                if (currentUserBean.getBlood_type() == null) {
                                    activity_tv_xuetype.setText("未填写");
                                } else {
                                    activity_tv_xuetype.setText(String.valueOf(currentUserBean.getBlood_type()));
                                }
                                if (currentUserBean.getStature() == null) {
                                    activity_tv_height.setText("未填写");
                                } else {
                                    activity_tv_height.setText(String.valueOf(currentUserBean.getStature()));
                                }
                                if (currentUserBean.getWeight() == null) {
                                    activity_tv_weight.setText("未填写");
                                } else {
                                    activity_tv_weight.setText(String.valueOf(currentUserBean.getWeight()));
                                }
                                // Birthday, constellation and age are set straight from the bean
                                // with no null check.
                                activity_tv_date.setText(currentUserBean.getBirthday());
                                activity_tv_xingzuo.setText(currentUserBean.getXinzuo());
                                activity_tv_old.setText(currentUserBean.getAge());
                                // The placeholder is used only when all three measurements are
                                // null; otherwise they are joined with dashes, e.g. 84, 60 and 88
                                // give "84-60-88".
                                if (currentUserBean.getBust() == null && currentUserBean.getWaist() == null && currentUserBean.getHips() == null) {
                                    activity_tv_sanwei.setText("未填写");
                                } else {
                                    activity_tv_sanwei.setText(currentUserBean.getBust() + "-" + currentUserBean.getWaist() + "-" + currentUserBean.getHips());
                                }
                                if (currentUserBean.getSchool_name() == null) {
                                    activity_tv_scool.setText("未填写");
                                } else {
                                    activity_tv_scool.setText(String.valueOf(currentUserBean.getSchool_name()));
                                }
                                if (currentUserBean.getSchool_record() == null) {
                                    activity_tv_xueli.setText("未填写");
                                } else {
                                    activity_tv_xueli.setText(String.valueOf(currentUserBean.getSchool_record()));
                                }
                                if (currentUserBean.getYear() == null) {
                                    activity_tv_year.setText("未填写");
                                } else {
                                    activity_tv_year.setText(currentUserBean.getYear());
                                }
                                if (currentUserBean.getPrice() == null) {
                                    activity_tv_money.setText("未填写");
                                } else {
                                    activity_tv_money.setText(currentUserBean.getPrice());
                                }
                                if (currentUserBean.getSkill() == null) {
                                    activity_caiyi_content.setText("未填写");
                                } else {
                                    activity_caiyi_content.setText(String.valueOf(currentUserBean.getSkill()));
                                }
                                if (currentUserBean.getJob() == null) {
                                    activity_type_content.setText("未填写");
                                } else {
                                    activity_type_content.setText(String.valueOf(currentUserBean.getJob()));
                                }


                                // Same introduction value as the header, shown a second time in
                                // this section.
                                if (currentUserBean.getIntroduction() == null) {
                                    activity_jieshao_content.setText("未填写");
                                } else {
                                    activity_jieshao_content.setText(String.valueOf(currentUserBean.getIntroduction()));
                                }

                                if (currentUserBean.getPrize_history() == null) {
                                    activity_jiangli_content.setText("未填写");
                                } else {
                                    activity_jiangli_content.setText(String.valueOf(currentUserBean.getPrize_history()));
                                }
                                if (currentUserBean.getTop_prize() == null) {
                                    activity_hightest_content.setText("未填写");
                                } else {
                                    activity_hightest_content.setText(String.valueOf(currentUserBean.getTop_prize()));
                                }
                                if (currentUserBean.getShow_history() == null) {
                                    activity_jingli_content.setText("未填写");
                                } else {
                                    activity_jingli_content.setText(String.valueOf(currentUserBean.getShow_history()));
                                }
                            } else {
                                // Non-ok status: the content is hidden and an alert says the
                                // account is logged in elsewhere; nothing else on the screen is
                                // filled.
                                activity_ll.setVisibility(View.GONE);
                                AlertDilogUtils.show(CurrentUserInformationActivity.this, "你的账号已在其他地方登录", 0, 0, R.layout.alert_style_two, out_rl);
                            }
                        }
                    });
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });

    }

    /**
     * Wires the back arrow, edit button and avatar to onClick.
     */
    @Override
    public void initListener() {
        iv_back.setOnClickListener(this);
        btn_select.setOnClickListener(this);
        profile_image.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_image:
                // The bean is null until initDate's request has returned, so taps before that are
                // ignored.
                if (currentUserBean == null) {
                    break;
                }
                Bundle bundle = new Bundle();
                // Passes the formatted avatar path to ChangeHeadPhotoActivity under the key
                // "icon".
                bundle.putString("icon", ImageUtils.formatPath(currentUserBean.getHead_url()));
                activityManager.startNextActivitywithBundle(ChangeHeadPhotoActivity.class, bundle);
                break;
            case R.id.fragment_userimfornation_iv_back:
                // Closes this screen through the same ActivityManager it was registered with in
                // init.
                activityManager.popActivity(this);
                break;
            case R.id.activity_select_btn_artists:
                // The edit button only shows a toast and opens nothing.
                ShowToast("请关注下个版本");
                break;
        }
    }
}
