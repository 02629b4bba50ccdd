/*
 * Loads and shows the details of one social release whose id arrives as the "id" extra. initDate
 * signs the id and the stored token with SecureUtil.getSign, posts them synchronously on a pool
 * thread and parses the reply straight into SocialInformationBean. The UI thread then fills the
 * text views when the status is "ok" or shows the bean's message in an alert otherwise.
 */
package com.example.he.lookyi.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.bean.SocialInformationBean;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.utils.AlertDilogUtils;
import com.example.he.lookyi.utils.SharePreferenceUtil;
import com.example.he.lookyi.utils.ThreadPoolUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_socialinformation)
public class SocialInformationActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.activity_membersinfromation_iv_back)
    private ImageView activity_iv_back;
    @ViewInject(R.id.activity_tv_title)
    private TextView activity_tv_title;
    @ViewInject(R.id.activity_tv_address)
    private TextView activity_tv_address;
    @ViewInject(R.id.activity_tv_time)
    private TextView activity_tv_time;
    @ViewInject(R.id.activity_tv_special)
    private TextView activity_tv_special;
    @ViewInject(R.id.activity_tv_contract)
    private TextView activity_tv_contract;
    @ViewInject(R.id.activity_tv_content)
    private TextView activity_tv_content;
    @ViewInject(R.id.activity_tv_type)
    private TextView activity_tv_type;
    @ViewInject(R.id.activity_tv_daymoney)
    private TextView tv_daymoney;
    @ViewInject(R.id.activity_rl)
    private RelativeLayout activity_rl;
    /**
     * Both helpers are set in init, which has to run before initDate because the request reads the
     * token from sp.
     */
    private ActivityManager activityManager = null;
    private SharePreferenceUtil sp;
    /**
     * Read from the "id" extra in init and sent both in the signed map and as a body parameter.
     */
    private String id;
    /**
     * Written on the pool thread and read in the UI runnable that is posted after the assignment.
     */
    private SocialInformationBean socialInformationBean;
    @Override
    public void init() {
        activityManager = ActivityManager.getInstance();
        activityManager.pushActivity(this);
        id=getIntent().getExtras().getString("id");
        sp=SharePreferenceUtil.getInstance();
    }

    @Override
    public void initDate() {
        // The map holds the same id and token pairs as the body, so the sign covers exactly what
        // is sent.
        Map<String,String> map=new HashMap<>();
        map.put("id",id);
        map.put("token",sp.getToken());
        String result= SecureUtil.getSign(map);
        final String url = Constant.HOST + "/api/getSocialReleaseDetailedData";
        final RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("id",id);
        requestParams.addBodyParameter("token",sp.getToken());
        requestParams.addBodyParameter("sign", result);
        ThreadPoolUtils.onRunThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // postSync blocks this pool thread until the reply is parsed into the bean
                    // class; any Throwable, including a network failure, is printed and the screen
                    // stays empty.
                    socialInformationBean= x.http().postSync(requestParams,SocialInformationBean.class);
                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any status other than "ok" shows the server's msg instead of filling
                            // the views.
                            if(socialInformationBean.getStatus().equals("ok")) {
                                activity_tv_title.setText(socialInformationBean.getTitle());
                                activity_tv_address.setText(socialInformationBean.getAddress());
                                activity_tv_time.setText(socialInformationBean.getStart_time());
                                activity_tv_special.setText(socialInformationBean.getActivity_category());
                                activity_tv_contract.setText(socialInformationBean.getContract());
                                activity_tv_content.setText(socialInformationBean.getActivity_remark());
                                // The view bound to activity_tv_type shows the phone value, and
                                // the contract view shows the contract value.
                                activity_tv_type.setText(socialInformationBean.getPhone());
                                tv_daymoney.setText(socialInformationBean.getDaily_wage());
                            }else{
                                AlertDilogUtils.show(SocialInformationActivity.this,socialInformationBean.getMsg(),0,0,R.layout.alert_style_two,activity_rl);
                            }
                        }
                    });
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initListener() {
        activity_iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_membersinfromation_iv_back:
                activityManager.popActivity(this);
                break;
        }
    }
}
