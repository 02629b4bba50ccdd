/*
 * Shows the details of one member posting, identified by the "id" extra of the launching intent.
 * init must run before initDate, which reads the id and the SharePreferenceUtil it stores.
 * initDate signs the id and token, posts them synchronously on a ThreadPoolUtils worker, and hands
 * the parsed MemberInformationBean to the UI thread. There the text views are filled when the
 * status is "ok"; otherwise the content is hidden and the server message is shown in an alert.
 * initListener wires the back button and a scroll listener that shows the like and dislike buttons
 * only while the scroll position changes.
 */
package com.example.he.lookyi.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.bean.MemberInformationBean;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
import com.example.he.lookyi.interfaces.ScrollViewListener;
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.utils.AlertDilogUtils;
import com.example.he.lookyi.utils.SharePreferenceUtil;
import com.example.he.lookyi.utils.ThreadPoolUtils;
import com.example.he.lookyi.weight.MyScrollView;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 详情界面
 */
@ContentView(R.layout.activity_memberinformation)
@TargetApi(Build.VERSION_CODES.M)
public class   MembersActivityInformation extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.activity_membersinfromation_iv_back)
    private ImageView activity_iv_back;//返回键
    @ViewInject(R.id.scrollView)
    private MyScrollView scrollView;
    @ViewInject(R.id.activity_tv_title)
    private TextView activity_tv_title;//标题
    @ViewInject(R.id.activity_tv_address)
    private TextView activity_tv_address;//地点
    @ViewInject(R.id.activity_tv_time)
    private TextView activity_tv_time;//时间
    @ViewInject(R.id.activity_tv_special)
    private TextView activity_tv_special;//项目
    @ViewInject(R.id.activity_tv_contract)
    private TextView activity_tv_contract;//联系人
    @ViewInject(R.id.activity_tv_phonenum)
    private TextView activity_tv_phonenum;//电话号码
    @ViewInject(R.id.activity_tv_weixin)
    private TextView activity_tv_weixin;//微信号
    @ViewInject(R.id.activity_tv_money)
    private TextView activity_tv_money;//每天价格
    @ViewInject(R.id.activity_tv_personnum)
    private TextView activity_tv_personnum;//人数
    @ViewInject(R.id.activity_tv_sex)
    private TextView activity_tv_sex;//性别要求
    @ViewInject(R.id.activity_tv_height)
    private TextView activity_tv_height;//身高要求
    @ViewInject(R.id.activity_tv_stoptime)
    private TextView activity_tv_stoptime;//截止时间
    @ViewInject(R.id.activity_tv_content)
    private TextView activity_tv_content;//备注
    @ViewInject(R.id.activity_rl)
    private RelativeLayout activity_rl;
    @ViewInject(R.id.linear_ll)
    private LinearLayout linear_ll;
    @ViewInject(R.id.activity_iv_like)
    private ImageView btn_like_sel;//喜欢点击的
    @ViewInject(R.id.activity_iv_dislike)
    private ImageView btn_dislike_nor;//不喜欢点击的
    private SharePreferenceUtil sp;
    /**
     * Written on the worker thread by postSync and read only inside the UI-thread Runnable posted
     * afterwards.
     */
    private MemberInformationBean memberInformationBean;
    private ActivityManager activityManager = null;
    /**
     * Used twice in initDate: once in the map that is signed and once as a body parameter, so both
     * must carry the same value.
     */
    private String id;


    @Override
    public void init() {
        // Both buttons start hidden; after this only the scroll listener or a failed load changes
        // their visibility.
        btn_dislike_nor.setVisibility(View.GONE);
        btn_like_sel.setVisibility(View.GONE);
        activityManager = ActivityManager.getInstance();
        activityManager.pushActivity(this);
      // Requires the launching intent to carry extras with an "id" string, because getExtras()
      // returns null when there are none.
      id =  getIntent().getExtras().getString("id");
        sp = SharePreferenceUtil.getInstance();
    }

    @Override
    public void initDate() {
        //个人发布详情页
        Map<String,String> map = new HashMap<>();
        // The map holds exactly the id and token that go into the body, so the sign covers those
        // two fields and not itself.
        map.put("id",id);
        map.put("token",sp.getToken());
        String sign = SecureUtil.getSign(map);
        String url = Constant.HOST + "/api/getMemberReleaseData";
        // Declared final so the anonymous Runnable below can capture it.
        final RequestParams params = new RequestParams(url);
        params.addBodyParameter("id",id);
        params.addBodyParameter("token",sp.getToken());
        params.addBodyParameter("sign",sign);
        // postSync blocks until the response arrives, so it runs on a pool thread; views are
        // touched only after switching back with onRunUIThread.
        ThreadPoolUtils.onRunThread(new Runnable() {
            @Override
            public void run() {
                try {
                    memberInformationBean = x.http().postSync(params,MemberInformationBean.class);
                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the exact status "ok" fills the page; every other status takes
                            // the error branch.
                            if (memberInformationBean.getStatus().equals("ok")){
                                activity_tv_title.setText(memberInformationBean.getTitle());//标题
                                activity_tv_address.setText(memberInformationBean.getRegion());//地点
                                // Joins the two times with a dash, e.g. start "9:00" and end
                                // "18:00" display as "9:00-18:00".
                                activity_tv_time.setText(memberInformationBean.getStart_time()+"-"+memberInformationBean.getEnd_time());//时间
                                activity_tv_special.setText(memberInformationBean.getType());//项目
                                activity_tv_contract.setText(memberInformationBean.getContacts());//联系人
                                activity_tv_phonenum.setText(memberInformationBean.getPhone());//电话号码
                                activity_tv_weixin.setText(memberInformationBean.getQq());//微信号
                                activity_tv_money.setText(memberInformationBean.getDaily_wage());//每天价格
                                // String.valueOf turns the count into text; passing a bare int to
                                // setText would make it look up a string resource id instead.
                                activity_tv_personnum.setText(String.valueOf(memberInformationBean.getCount()));//人数
                                activity_tv_sex.setText(memberInformationBean.getGender());//性别要求
                                activity_tv_height.setText(memberInformationBean.getHeight());//身高要求
                                activity_tv_stoptime.setText(memberInformationBean.getDeadline());//截止时间
                                activity_tv_content.setText(memberInformationBean.getActivity_remark());//备注
                            }else {
                                // Hides the detail block and both buttons, then shows the server's
                                // msg in the alert_style_two layout anchored on activity_rl.
                                linear_ll.setVisibility(View.GONE);
                                btn_dislike_nor.setVisibility(View.GONE);
                                btn_like_sel.setVisibility(View.GONE);
                                AlertDilogUtils.show(MembersActivityInformation.this,memberInformationBean.getMsg(),0,0,R.layout.alert_style_two,activity_rl);
                            }
                        }
                    });
                } catch (Throwable throwable) {
                    // A network or parse failure is only printed; nothing is posted to the UI
                    // thread, so the page keeps its initial layout and shows no alert.
                    throwable.printStackTrace();
                }
            }
        });

    }
    @Override
    public void initListener() {
        activity_iv_back.setOnClickListener(this);
        scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
                // A callback with no movement hides the buttons, and any change in x or y shows
                // them again, so they appear only while the view is scrolling.
                if (x == oldx && y == oldy) {
                    btn_dislike_nor.setVisibility(View.GONE);//不喜欢
                    btn_like_sel.setVisibility(View.GONE);//喜欢
                } else {
                    btn_dislike_nor.setVisibility(View.VISIBLE);//不喜欢
                    btn_like_sel.setVisibility(View.VISIBLE);//喜欢
                }
            }
        });
        btn_like_sel.setOnClickListener(this);
        btn_dislike_nor.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_membersinfromation_iv_back:
                // Pops through ActivityManager, matching the pushActivity done in init.
                activityManager.popActivity(this);
                break;
            // Both like and dislike only show the same toast.
            case R.id.activity_iv_like:
                ShowToast("请关注下一个版本");
                break;
            case R.id.activity_iv_dislike:
                ShowToast("请关注下一个版本");
                break;
        }
    }
}
