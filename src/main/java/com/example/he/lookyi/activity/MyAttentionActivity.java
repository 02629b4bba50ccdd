/*
 * Shows the current user's followed accounts as a paged XListView with pull-to-refresh and
 * load-more. Every load goes through loadingData, which signs the page number and token, posts to
 * /api/getMyFollow synchronously on a pool thread, and applies the result on the UI thread. The
 * shared flags fristInit, refresh and loadmore select whether the response builds the adapter,
 * replaces its list or appends to it, and page is the 1-based page counter they work with. A
 * token-expiry message stores that message as the token and shows a not-logged-in alert.
 * setLoadwait stops the list's indicators after one second on its own timer, whatever the state of
 * the request.
 */
package com.example.he.lookyi.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.adapter.MyAttentionFragmentAdapter;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.bean.MyAttentionBean;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.utils.AlertDilogUtils;
import com.example.he.lookyi.utils.SharePreferenceUtil;
import com.example.he.lookyi.utils.ThreadPoolUtils;
import com.example.he.lookyi.weight.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的关注
 */
@ContentView(R.layout.fragment_myattention)
public class MyAttentionActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
    @ViewInject(R.id.fragment_myattention_ll)
    private  LinearLayout   fragment_myattention_ll;
    @ViewInject(R.id.fragment_myattention_iv_back)
    private  ImageView      iv_back;
    @ViewInject(R.id.fragment_tv_titile)
    private  TextView       tv_title;
    @ViewInject(R.id.fragment_myattention_lv_xlistview)
    private  XListView      lv_myattention;
    /**
     * Holds the last response; it is assigned on the worker thread and read in the UI Runnable
     * posted right after.
     */
    private  MyAttentionBean       myAttentionBean      = null;
    private  MyAttentionFragmentAdapter   myAttentionFragmentAdapter = null;
    /**
     * 1-based. onRefresh resets it to 1, onLoadMore raises it before loading, and a failed
     * load-more lowers it back.
     */
    private int  page = 1;
    /**
     * Set to true by initDate so the next response creates the adapter; cleared once the adapter
     * exists.
     */
    private boolean  fristInit = true;
    /**
     * refresh makes the response replace the adapter's list, and loadmore makes it append; each is
     * cleared after being applied.
     */
    private boolean  refresh   = false;
    private boolean  loadmore  = false;
    private SharePreferenceUtil sp;
    /**
     * Static and shared; formats a timestamp as month-day hour:minute for the list's refresh-time
     * label.
     */
    public static SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private ActivityManager activityManager = null;
    @Override
    public void init() {
        activityManager = ActivityManager.getInstance();
        activityManager.pushActivity(this);
        sp = SharePreferenceUtil.getInstance();
        tv_title.setText("我的关注");

    }

    @Override
    public void initDate() {
        // Forces the adapter-building branch even if the activity ran a load before.
        fristInit = true;
        loadingData();
    }

    private void loadingData() {
        ThreadPoolUtils.onRunThread(new Runnable() {
            @Override
            public void run() {
                // The map is built inside run, so page is read when the task executes, not when
                // loadingData was called.
                Map<String,String>  map = new HashMap<String, String>();
                String url = Constant.HOST + "/api/getMyFollow";
                map.put("page",String.valueOf(page));
                map.put("token",sp.getToken());
                // Only page and token are signed; the sign goes into the body alongside them.
                String sign = SecureUtil.getSign(map);
                RequestParams params = new RequestParams(url);
                params.addBodyParameter("page",String.valueOf(page));
                params.addBodyParameter("sign",sign);
                params.addBodyParameter("token", sp.getToken());
                try {
                    myAttentionBean = x.http().postSync(params,MyAttentionBean.class);
                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked before anything else: the stored token is overwritten with
                            // this message text and the alert is shown. The return skips all list
                            // handling, so refresh or loadmore stay set.
                            if (myAttentionBean.getMsg().equals("token超时失效")) {
                                sp.setToken("token超时失效");
                                AlertDilogUtils.show(MyAttentionActivity.this,"未登录", 0,0, R.layout.alert_style_two,fragment_myattention_ll);return;
                            }
                            if (fristInit){
                                // An empty first page still builds the adapter, so later refreshes
                                // and appends have a target; only a toast reports the empty state.
                                if (myAttentionBean.getList().size()==0){
                                    ShowToast("暂无关注");
                                }
                                myAttentionFragmentAdapter = new MyAttentionFragmentAdapter(myAttentionBean.getList());
                                // Hands the adapter the root layout and this activity.
                                myAttentionFragmentAdapter.setView(fragment_myattention_ll,MyAttentionActivity.this);
                                lv_myattention.setAdapter(myAttentionFragmentAdapter);
                                fristInit = false;
                            }
                            if (refresh){
                                // Replaces the whole list with page 1.
                                myAttentionFragmentAdapter.setList(myAttentionBean.getList());
                                refresh = false;
                            }
                            if (loadmore){
                                Log.d("1000",myAttentionBean.getStatus()+myAttentionBean.getMsg());
                                // The new page is appended even when empty. An empty page keeps
                                // the raised counter: if page 4 comes back empty, the next pull
                                // asks for page 5.
                                myAttentionFragmentAdapter.addList(myAttentionBean.getList());
                                if (myAttentionBean.getList().size()==0){
                                    ShowToast("暂无更多数据");
                                }
                                loadmore = false;
                            }
                        }
                    });
                } catch (Throwable throwable) {
                    // Failure path: the flags are reset on the UI thread. For example, page 2
                    // becomes 3 in onLoadMore, the request throws, and page is 2 again.
                    throwable.printStackTrace();
                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed load-more asks for the same page next time.
                            if (loadmore) {
                                page--;
                            }
                            // Clears both flags so a later response is not mistaken for a refresh
                            // or load-more.
                            refresh = false;
                            loadmore = false;
                        }
                    });
                }
            }
        });
    }
    @Override
    public void initListener() {
       iv_back.setOnClickListener(this);
       // This activity receives the list's onRefresh and onLoadMore callbacks.
       lv_myattention.setXListViewListener(this);
        //设置可以刷新，可以加载更多
       lv_myattention.setPullLoadEnable(true);
       lv_myattention.setPullRefreshEnable(true);
    }
    @Override
    public void onRefresh() {
        // Starts over from page 1 and marks the response as a replacement.
        page = 1;
        refresh = true;
        loadingData();//刷新时加载新一页数据
        // Runs alongside the request, so the indicators stop after about a second even if the
        // response arrives later.
        setLoadwait();
    }
    @Override
    public void onLoadMore() {
        // Raised before the request so loadingData fetches the next page; the catch path lowers it
        // again on failure.
        page++;
        loadmore = true;
        loadingData();//加载更多时加载数据
        setLoadwait();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragment_myattention_iv_back:
                activityManager.popActivity(this);
                break;
        }
    }
    //停止刷新和加载更多
    private void onLoad() {
        // Stops both indicators, since either may be running, and stamps the label with the
        // current time.
        lv_myattention.stopRefresh();
        lv_myattention.stopLoadMore();
        lv_myattention.setRefreshTime(getCurrentTime(System.currentTimeMillis()));
    }

    public static String getCurrentTime(long time) {
        // A time of 0 yields an empty string; any other value is formatted with mDateFormat.
        return 0 == time ? "" : mDateFormat.format(new Date(time));
    }
    //延时，使他有效果
    public void setLoadwait() {
        ThreadPoolUtils.onRunThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The pause happens on a pool thread so the UI is not blocked, then onLoad
                    // runs on the UI thread.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ThreadPoolUtils.onRunUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoad();
                    }
                });
            }
        });
    }
}
