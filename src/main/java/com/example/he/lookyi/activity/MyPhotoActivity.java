/*
 * Shows the signed-in user's photos in a pull-to-refresh list and pages through them from the
 * server. Each fetch posts the stored token, the current page and a signature to
 * /api/getUserPhoto. The response callback reads three flags (first load, refresh, load more) to
 * decide whether to build the adapter, replace the list or append to it. onRefresh and onLoadMore
 * set their flag and the page before calling loadingData. setLoadwait then closes the list's
 * header and footer about a second later on the UI thread, whether or not the response has come
 * back.
 */
package com.example.he.lookyi.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.adapter.UserPhotoFragmentAdapter;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
import com.example.he.lookyi.http.XHttpUtils;
import com.example.he.lookyi.interfaces.ResultCallBack;
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.utils.AlertDilogUtils;
import com.example.he.lookyi.utils.SharePreferenceUtil;
import com.example.he.lookyi.utils.ThreadPoolUtils;
import com.example.he.lookyi.weight.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_userphoto)
public class MyPhotoActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    @ViewInject(R.id.fragment_photo_iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.activity_photo_lv_xlistview)
    private XListView photoListView;             //自定义的listview
    @ViewInject(R.id.tv_edit)
    private TextView tv_edit;
    private ActivityManager activityManager = null;
    private UserPhotoFragmentAdapter userPhotoFragmentAdapter = null;
    /**
     * Shared backing list handed to the adapter; a refresh clears it and a load-more appends to
     * it, so it holds every page fetched since the last refresh.
     */
    private List<String> urlList = new ArrayList<>();
    /**
     * One-based page sent to the server: onRefresh resets it to 1 and each onLoadMore adds one, so
     * after two load-mores the next request asks for page 3.
     */
    private int page = 1;
    /**
     * True until the first successful response builds the adapter; the refresh and load-more
     * branches call the adapter that this branch creates.
     */
    private boolean fristInit = true;
    /**
     * Set by onRefresh and cleared by the callback once the list has been replaced; loadmore works
     * the same way for appending.
     */
    private boolean refresh = false;
    private boolean loadmore = false;
    @ViewInject(R.id.photo_ll)
    private LinearLayout photo_ll;
    private SharePreferenceUtil sp;

    /**
     * Registers this screen with the shared ActivityManager so the back button can pop it, and
     * fetches the preferences holder whose token loadingData sends.
     */
    @Override
    public void init() {
        tv_edit.setVisibility(View.VISIBLE);
        activityManager = ActivityManager.getInstance();
        activityManager.pushActivity(this);
        sp = SharePreferenceUtil.getInstance();
    }

    @Override
    public void initDate() {
        loadingData();

    }

    /**
     * Turns on both pull-down refresh and pull-up load, and routes them to onRefresh and
     * onLoadMore below.
     */
    @Override
    public void initListener() {
        iv_back.setOnClickListener(this);
        photoListView.setPullRefreshEnable(true);
        photoListView.setPullLoadEnable(true);
        photoListView.setXListViewListener(this);
        tv_edit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_photo_iv_back:
                activityManager.popActivity(this);
                break;
        }
    }

    private void loadingData() {
        Map<String, String> mapTop = new HashMap<>();
        mapTop.put("token", sp.getToken());
        mapTop.put("page", String.valueOf(page));
        // The signature is built from a map of the same token and page values that go into the
        // body, so the two sets stay in step.
        String resultTop = SecureUtil.getSign(mapTop);
        RequestParams paramsTop = new RequestParams(Constant.HOST + "/api/getUserPhoto");
        paramsTop.addBodyParameter("token", sp.getToken());
        paramsTop.addBodyParameter("page", String.valueOf(page));
        paramsTop.addBodyParameter("sign", resultTop);
        XHttpUtils.doPost(paramsTop, new ResultCallBack() {
            @Override
            public void getResult(String result) {
                try {
                    JSONObject jsonObjectTop = new JSONObject(result);
                    // A missing status or list key throws JSONException, which is only printed,
                    // leaving the list as it was; any status other than ok shows the login alert
                    // instead.
                    if (jsonObjectTop.get("status").equals("ok")) {
                        JSONArray jsonAray = jsonObjectTop.getJSONArray("list");
                        // On the first response the page's URLs are collected and the adapter is
                        // created over urlList; with only this flag set, the later branches are
                        // skipped.
                        if (fristInit) {
                            for (int i = 0; i < jsonAray.length(); i++) {
                                urlList.add((String) jsonAray.getJSONObject(i).get("photo_url"));
                            }
                            userPhotoFragmentAdapter = new UserPhotoFragmentAdapter(urlList);
                            userPhotoFragmentAdapter.setActivity(MyPhotoActivity.this);
                            photoListView.setAdapter(userPhotoFragmentAdapter);
                            fristInit = false;
                        }
                        if (refresh) {
                            // A refresh replaces everything: the list is cleared before page 1's
                            // URLs are added, so pages from earlier load-mores are dropped.
                            urlList.clear();
                            for (int i = 0; i < jsonAray.length(); i++) {
                                urlList.add((String) jsonAray.getJSONObject(i).get("photo_url"));
                            }
                            userPhotoFragmentAdapter.setList(urlList);
                            refresh = false;
                        }
                        if (loadmore) {
                            // An empty page shows a toast and leaves the list unchanged; page has
                            // already been incremented, so the next pull asks for the page after
                            // it.
                            if (jsonAray.length() == 0) {
                                ShowToast("暂无更多数据");
                            } else {
                                for (int i = 0; i < jsonAray.length(); i++) {
                                    urlList.add((String) jsonAray.getJSONObject(i).get("photo_url"));
                                }
                                userPhotoFragmentAdapter.setList(urlList);
                            }
                            // Cleared in both cases so a later response is not treated as an
                            // append.
                            loadmore = false;
                        }
                    } else {
                        AlertDilogUtils.show(MyPhotoActivity.this, "未登录", 0, 0, R.layout.alert_style_two, photo_ll);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Starts again from page 1; the response handler swaps in the new list.
     */
    @Override
    public void onRefresh() {
        page = 1;
        refresh = true;
        loadingData();
        setLoadwait();
    }

    /**
     * Asks for the next page; the response is appended to urlList.
     */
    @Override
    public void onLoadMore() {
        page++;
        loadmore = true;
        loadingData();
        setLoadwait();
    }

    // 直接调用方法  下拉停止后的状态显示
    private void onLoad() {
        // Closes both the refresh header and the load-more footer, since either may be showing,
        // and stamps the header with the current time.
        photoListView.stopRefresh();
        photoListView.stopLoadMore();
        photoListView.setRefreshTime(getCurrentTime(System.currentTimeMillis()));
    }

    /**
     * Month-day and 24-hour clock for the refresh time label; shared by every caller of
     * getCurrentTime.
     */
    public static SimpleDateFormat mDateFormat =
            new SimpleDateFormat("MM-dd HH:mm");
    public static String getCurrentTime(long time) {
        // A time of 0 gives an empty string instead of a formatted epoch date.
        return (0 == time ? "" : mDateFormat.format(new Date(time)));
    }

    public void setLoadwait() {
        // Waits one second on a pool thread so the UI thread is not blocked, then hops back to the
        // UI thread because the list view must be updated there.
        ThreadPoolUtils.onRunThread(new Runnable() {
            @Override
            public void run() {
                try {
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
