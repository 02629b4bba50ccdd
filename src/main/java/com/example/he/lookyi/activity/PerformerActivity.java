/*
 * Shows an artist's profile page: the artist id comes from the launching Intent, and a signed
 * request for that artist's profile is run synchronously on a pool thread. The result is applied
 * on the UI thread. When a head image URL is present, a second pool thread downloads it and blurs
 * it for the background. A separate signed request follows the artist and switches the label to
 * followed on success. Both requests read id and sp, which init sets, so init must run before
 * initDate or any click.
 */
package com.example.he.lookyi.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.bean.PerformerBean;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
import com.example.he.lookyi.http.XHttpUtils;
import com.example.he.lookyi.interfaces.ResultCallBack;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 艺人主页
 */
@ContentView(R.layout.activity_performer)
public class PerformerActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Shared activity stack: init pushes this screen onto it and the back button pops it from it,
     * rather than calling finish directly.
     */
    private ActivityManager activityManager = null;//APP界面管理
    @ViewInject(R.id.fragment_userimfornation_iv_back)
    private ImageView iv_back;//返回
    @ViewInject(R.id.profile_image)
    private CircleImageView profile_image;//头像
    @ViewInject(R.id.tupain_bg)
    private ImageView tupain_bg;//背景
    @ViewInject(R.id.fragment_tv_username)
    private TextView username;//用户名
    @ViewInject(R.id.activity_attention)
    private TextView activity_attention;//已关注
    @ViewInject(R.id.btn_rl)
    private RelativeLayout btn_rl;//关注按钮
    /**
     * Last parsed profile response; it is written on a pool thread and then read by the UI
     * runnables that post from there.
     */
    private PerformerBean performerBean = null;//艺人主页实体
    //个人信息
    @ViewInject(R.id.activity_indruction)
    private TextView activity_indruction;//个人简介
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
    private TextView activity_tv_scool;//毕业院校
    @ViewInject(R.id.activity_tv_xueli)
    private TextView activity_tv_xueli;//学历
    @ViewInject(R.id.activity_tv_year)
    private TextView activity_tv_year;//从业时间
    @ViewInject(R.id.activity_tv_money)
    private TextView activity_tv_money;//演出价格
    @ViewInject(R.id.activity_type_content)
    private TextView activity_type_content;//演出类型
    @ViewInject(R.id.activity_caiyi_content)
    private TextView activity_caiyi_content;//特长
    @ViewInject(R.id.activity_jieshao_content)
    private TextView activity_jieshao_content;//自我介绍
    @ViewInject(R.id.activity_jiangli_content)
    private TextView activity_jiangli_content;//获得奖励
    @ViewInject(R.id.activity_hightest_content)
    private TextView activity_hightest_content;//获奖称号
    @ViewInject(R.id.activity_jingli_content)
    private TextView activity_jingli_content;//经历
    //引导邀请艺人演出
    @ViewInject(R.id.activity_select_btn_artists)
    private Button btn_select;
    /**
     * Passed to AlertDilogUtils.show together with the server's message when the profile status is
     * not "ok".
     */
    @ViewInject(R.id.out_rl)
    private LinearLayout out_rl;
    //登录参数
    private String id;//id
    /**
     * Supplies the login token that both the profile request and the follow request send and sign.
     */
    private SharePreferenceUtil sp;
    /**
     * Progress overlay: it is made visible when a profile loads with status "ok" and hidden once
     * the head image and background are set, or at once when there is no head URL.
     */
    @ViewInject(R.id.activity_prograssbar)
    private RelativeLayout activity_prograssbar;
    /**
     * Content container, hidden when the profile request returns a status other than "ok".
     */
    @ViewInject(R.id.activity_ll)
    private LinearLayout activity_ll;
    /**
     * Decoded head image, shared between the worker that downloads it and the UI runnable that
     * shows it in profile_image.
     */
    private Bitmap bmp=null;

    /**
     * Registers the screen, reads the artist id and prepares the token store that later requests
     * depend on.
     */
    @Override
    public void init() {
        activityManager = ActivityManager.getInstance();
        activityManager.pushActivity(this);
        // The launching Intent must carry extras with an "id" string; the value is sent as uid in
        // both the profile and the follow requests.
        id = getIntent().getExtras().getString("id");
        sp = SharePreferenceUtil.getInstance();
        // The invite button's text is set here rather than taken from the layout.
        btn_select.setText("邀请演出");
    }

    /**
     * Builds a signed profile request and fills every profile view from the response, switching
     * between a worker thread and the UI thread.
     */
    @Override
    public void initDate() {
        //组装参数
        Map<String, String> map = new HashMap<>();
        // The sign covers only uid and token, and the same two values are sent next to it, so the
        // body parameters and the map must stay in step.
        map.put("uid", id);
        map.put("token", sp.getToken());
        String result = SecureUtil.getSign(map);
        //请求艺人个人信息
        String url = Constant.HOST + "/api/getUserIndex";
        // Declared final so the anonymous Runnable below can capture it.
        final RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("uid", id);
        requestParams.addBodyParameter("token", sp.getToken());
        requestParams.addBodyParameter("sign", result);
        // postSync blocks until the response arrives, so the call is moved off the UI thread into
        // the pool.
        ThreadPoolUtils.onRunThread(new Runnable() {

            @Override
            public void run() {
                try {
                   // The response body is parsed straight into PerformerBean; any failure in the
                   // call or in parsing jumps to the catch below.
                   performerBean =  x.http().postSync(requestParams,PerformerBean.class);
                    ThreadPoolUtils.onRunUIThread(new Runnable() {

                        @Override
                        public void run() {
                            // Only the exact status "ok" fills the page; any other status hides
                            // the content and shows the returned msg instead.
                            if(performerBean.getStatus().equals("ok")){
                                // Kept visible until the head-image branch below finishes, in
                                // either of its two paths.
                                activity_prograssbar.setVisibility(View.VISIBLE);
                                // Without a head URL both the avatar and the background get the
                                // same placeholder image, and no download is started.
                                if(performerBean.getHead_url()==null){
                                    //头像
                                    profile_image.setImageResource(R.mipmap.picture);
                                    //背景
                                    tupain_bg.setImageResource(R.mipmap.picture);
                                    activity_prograssbar.setVisibility(View.GONE);
                                }else{
                                    //启动子线程
                                    ThreadPoolUtils.onRunThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The download and decode run on another pool thread,
                                            // because this runnable is running on the UI thread.
                                            bmp = BitmapUtils.getBitMBitmap(ImageUtils.formatPath(performerBean.getHead_url()));
                                            // The blur is also done off the UI thread; the result
                                            // is held in a final local so the next UI runnable can
                                            // use it.
                                            final Drawable drawable = BlurImageview.BlurImages(bmp, PerformerActivity.this);
                                            ThreadPoolUtils.onRunUIThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    tupain_bg.setImageDrawable(drawable);
                                                    //头像
                                                    profile_image.setImageBitmap(bmp);
                                                    activity_prograssbar.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    });
                                }
                                // A user who already follows sees a white "已关注" label and a
                                // disabled button, so the follow request cannot be sent again;
                                // otherwise a deep red "关注" label keeps the button enabled.
                                if (performerBean.isIs_fans()) {
                                    activity_attention.setText("已关注");
                                    activity_attention.setTextColor(getResources().getColor(R.color.white));
                                    btn_rl.setEnabled(false);
                                } else {
                                    activity_attention.setText("关注");
                                    activity_attention.setTextColor(getResources().getColor(R.color.deepred));
                                    btn_rl.setEnabled(true);
                                }
                                //用户名
                                username.setText(performerBean.getName());
                                //个人简介
                                if(performerBean.getIntroduction()==null){
                                    // The short intro line stays blank when the intro is missing,
                                    // unlike the detail fields, which show "未填写".
                                    activity_indruction.setText("");
                                }else{
                                    activity_indruction.setText(performerBean.getIntroduction());
                                }
                                //姓名
                                if(performerBean.getName()==null){
                                    // From here on, each missing detail field shows "未填写" instead
                                    // of an empty view.
                                    activity_tv_name.setText("未填写");
                                }else{
                                    activity_tv_name.setText(performerBean.getName());
                                }
                                //血型
                                if(performerBean.getBlood_type()==null){
                                    activity_tv_xuetype.setText("未填写");
                                }else{
                                    activity_tv_xuetype.setText(performerBean.getBlood_type());
                                }
                                //身高
                                if(performerBean.getStature()==null){
                                    activity_tv_height.setText("未填写");
                                }else{
                                    activity_tv_height.setText(performerBean.getStature());
                                }
                                //体重
                                if(performerBean.getWeight()==null){
                                    activity_tv_weight.setText("未填写");
                                }else{
                                    activity_tv_weight.setText(performerBean.getWeight());
                                }
                                //生日
                                activity_tv_date.setText(performerBean.getBirthday());
                                //星座
                                activity_tv_xingzuo.setText(performerBean.getXinzuo());
                                //年龄
                                activity_tv_old.setText(performerBean.getAge());
                                //三围
                                if(performerBean.getBust()==null&&performerBean.getWaist()==null&&performerBean.getHips()==null){
                                    // "未填写" is used only when all three measures are null. If only
                                    // some are null, string concatenation prints them as "null":
                                    // bust 85, waist null and hips 88 give "85-null-88".
                                    activity_tv_sanwei.setText("未填写");
                                }else{
                                    // Joins the three measures with dashes, so bust 85, waist 60
                                    // and hips 88 display as "85-60-88".
                                    activity_tv_sanwei.setText(performerBean.getBust() + "-" + performerBean.getWaist() + "-" + performerBean.getHips());
                                }
                                //毕业院校
                                if(performerBean.getSchool_name()==null){
                                    activity_tv_scool.setText("未填写");
                                }else{
                                    activity_tv_scool.setText(performerBean.getSchool_name());
                                }
                                //学历
                                if(performerBean.getSchool_record()==null){
                                    activity_tv_xueli.setText("未填写");
                                }else{
                                    activity_tv_xueli.setText(performerBean.getSchool_record());
                                }
                                //从业时间
                                if(performerBean.getYear()==null){
                                    activity_tv_year.setText("未填写");
                                }else{
                                    activity_tv_year.setText(performerBean.getYear());
                                }
                                //演出价格
                                if(performerBean.getPrice()==null){
                                    activity_tv_money.setText("未填写");
                                }else{
                                    activity_tv_money.setText(performerBean.getPrice());
                                }
                                //演出类型
                                if(performerBean.getJob()==null){
                                    activity_type_content.setText("未填写");
                                }else{
                                    activity_type_content.setText(performerBean.getJob());
                                }
                                //艺术特长
                                if(performerBean.getSkill()==null){
                                    activity_caiyi_content.setText("未填写");
                                }else{
                                    activity_caiyi_content.setText(performerBean.getSkill());
                                }
                                //演出类型
                                if(performerBean.getJob()==null){
                                    activity_type_content.setText("未填写");
                                }else{
                                    activity_type_content.setText(performerBean.getJob());
                                }
                                //自我介绍
                                if(performerBean.getIntroduction()==null){
                                    // The same introduction also fills the self-introduction
                                    // section, and here it falls back to "未填写".
                                    activity_jieshao_content.setText("未填写");
                                }else{
                                    activity_jieshao_content.setText(performerBean.getIntroduction());
                                }
                                //获得奖励
                                if(performerBean.getPrize_history()==null){
                                    activity_jiangli_content.setText("未填写");
                                }else{
                                    activity_jiangli_content.setText(performerBean.getPrize_history());
                                }
                                //获奖称号
                                if(performerBean.getTop_prize()==null){
                                    activity_hightest_content.setText("未填写");
                                }else{
                                    activity_hightest_content.setText(performerBean.getTop_prize());
                                }
                                //演出经历
                                if(performerBean.getShow_history()==null){
                                    activity_jingli_content.setText("未填写");
                                }else{
                                    activity_jingli_content.setText(performerBean.getShow_history());
                                }
                            }else{
                                // Failure path: the content is hidden and the server's msg is
                                // shown in a dialog that uses out_rl.
                                activity_ll.setVisibility(View.GONE);
                                AlertDilogUtils.show(PerformerActivity.this, performerBean.getMsg(), 0, 0, R.layout.alert_style_two, out_rl);
                            }
                        }
                    });
                } catch (Throwable throwable) {
                    // Only errors thrown by postSync or by posting the UI runnable reach this
                    // catch. They are printed, and the views keep whatever state they already had.
                    throwable.printStackTrace();
                }

            }
        });

    }

    /**
     * The back arrow, the follow button and the invite button all go to onClick.
     */
    @Override
    public void initListener() {
        iv_back.setOnClickListener(this);
        btn_rl.setOnClickListener(this);
        btn_select.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Chooses the action by the id of the clicked view.
        switch (v.getId()) {
            case R.id.fragment_userimfornation_iv_back://返回
                // Closing through the manager keeps its activity stack in step with the push done
                // in init.
                activityManager.popActivity(this);
                break;
            case R.id.btn_rl://关注
                //组装参数
                Map<String, String> map = new HashMap<>();
                // Signed the same way as the profile request; uid here is the artist being
                // followed.
                map.put("uid", id);
                map.put("token", sp.getToken());
                String result = SecureUtil.getSign(map);
                String url = Constant.HOST + "/api/addFollow";
                RequestParams requestParams = new RequestParams(url);
                requestParams.addBodyParameter("uid", id);
                requestParams.addBodyParameter("token", sp.getToken());
                requestParams.addBodyParameter("sign", result);
                // The reply arrives as a raw string in getResult and is parsed by hand instead of
                // being mapped to a bean.
                XHttpUtils.doPost(requestParams, new ResultCallBack() {

                    @Override
                    public void getResult(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // Only the status "ok" marks the artist as followed, with the same
                            // white label and disabled button that the profile load uses for
                            // is_fans.
                            if (object.get("status").equals("ok")) {
                                activity_attention.setText("已关注");
                                activity_attention.setTextColor(PerformerActivity.this.getResources().getColor(R.color.white));
                                btn_rl.setEnabled(false);
                            } else {
                                // Any other status shows a toast and leaves the label unchanged; a
                                // reply that is not valid JSON is only printed.
                                ShowToast("关注失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
                break;
            case R.id.activity_select_btn_artists://选择艺人
                // The invite button only shows a toast and sends no request.
                ShowToast("请关注下个版本");
                break;
        }
    }
}
