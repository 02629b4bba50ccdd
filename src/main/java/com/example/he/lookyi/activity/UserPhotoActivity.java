/*
 * Shows all of a user's photos in a pull-to-refresh, load-more XListView, fetched page by page
 * from /api/getUserPhoto. One method, loadingData, sends the signed request for the current page.
 * Three flags (fristInit, refresh, loadmore) set before the call decide how its callback merges
 * results into the shared urlList. The pull handlers change page and the flags, then call
 * setLoadwait, which stops the list's spinners after a fixed one-second delay whether or not the
 * response has arrived.
 */
package com.example.he.lookyi.activity;

import android.view.View;
import android.widget.ImageView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.adapter.UserPhotoFragmentAdapter;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
import com.example.he.lookyi.http.XHttpUtils;
import com.example.he.lookyi.interfaces.ResultCallBack;
import com.example.he.lookyi.utils.ActivityManager;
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
public class UserPhotoActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    @ViewInject(R.id.fragment_photo_iv_back)
    private ImageView iv_back;

    @ViewInject(R.id.activity_photo_lv_xlistview)
    private XListView photoListView;

    private ActivityManager activityManager = null;
    /**
     * Shared formatter for the "last refreshed" label, month-day hour:minute.
     */
    public static SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private UserPhotoFragmentAdapter userPhotoFragmentAdapter = null;
    /**
     * Single list of photo URLs that the adapter shows; refresh replaces its contents and load
     * more appends to it.
     */
    private List<String> urlList = new ArrayList<>();
    /**
     * Page number sent to the server, starting at 1; onRefresh resets it and onLoadMore increments
     * it.
     */
    private int page = 1;
    /**
     * True until the first successful response creates and attaches the adapter.
     */
    private boolean fristInit = true;
    private boolean refresh = false;
    private boolean loadmore = false;
    private String uid;

    @Override
    public void init() {
        activityManager = ActivityManager.getInstance();
        activityManager.pushActivity(this);
        // Needs a "uid" String extra, as the caller passes it.
        uid = (String) getIntent().getExtras().get("uid");
    }

    @Override
    public void initDate() {
        loadingData();
    }

    @Override
    public void initListener() {
        iv_back.setOnClickListener(this);
        photoListView.setPullRefreshEnable(true);
        photoListView.setPullLoadEnable(true);
        photoListView.setXListViewListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only iv_back is given this listener, so any click here closes the screen.
        activityManager.popActivity(this);
    }

    private void loadingData() {
        //获取图片数据
        Map<String, String> mapTop = new HashMap<>();
        mapTop.put("uid", uid);
        mapTop.put("page", String.valueOf(page));
        String resultTop = SecureUtil.getSign(mapTop);
        RequestParams paramsTop = new RequestParams(Constant.HOST + "/api/getUserPhoto");
        paramsTop.addBodyParameter("uid", uid);
        paramsTop.addBodyParameter("page", String.valueOf(page));
        paramsTop.addBodyParameter("sign", resultTop);
        XHttpUtils.doPost(paramsTop, new ResultCallBack() {
            @Override
            public void getResult(String result) {
                try {
                    JSONObject jsonObjectTop = new JSONObject(result);
                    // Non-"ok" responses change nothing, but the flags set by the caller stay set
                    // until a later "ok" response is handled.
                    if (jsonObjectTop.get("status").equals("ok")) {
                        JSONArray jsonAray = jsonObjectTop.getJSONArray("list");

                        // Builds the adapter on the first successful response; the refresh and
                        // load-more branches below call setList on it, so they need this to have
                        // run first.
                        if (fristInit) {
                            for (int i = 0; i < jsonAray.length(); i++) {
                                urlList.add((String) jsonAray.getJSONObject(i).get("photo_url"));
                            }
                            userPhotoFragmentAdapter = new UserPhotoFragmentAdapter(urlList);
                            userPhotoFragmentAdapter.setActivity(UserPhotoActivity.this);
                            photoListView.setAdapter(userPhotoFragmentAdapter);
                            fristInit = false;
                        }

                        if (refresh) {
                            // A refresh drops everything loaded so far and keeps only the new page
                            // 1.
                            urlList.clear();
                            for (int i = 0; i < jsonAray.length(); i++) {
                                urlList.add((String) jsonAray.getJSONObject(i).get("photo_url"));
                            }
                            userPhotoFragmentAdapter.setList(urlList);

                            refresh=false;
                        }

                        if (loadmore) {
                            // An empty page shows a "no more data" toast; page has already been
                            // incremented and is not put back.
                            if (jsonAray.length() == 0) {
                                ShowToast("暂无更多数据");
                            } else {
                                for (int i = 0; i < jsonAray.length(); i++) {
                                    urlList.add((String) jsonAray.getJSONObject(i).get("photo_url"));
                                }
                                userPhotoFragmentAdapter.setList(urlList);
                            }

                            // Clears the flag only after this response is handled, so a later
                            // plain load does not append again.
                            loadmore=false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        refresh=true;
        loadingData();

        // Stops the refresh spinner after one second, separately from the request.
        setLoadwait();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before the request, so the server gets the new page number.
        page++;
        loadmore=true;
        loadingData();

        setLoadwait();
    }

    private void onLoad() {
        photoListView.stopRefresh();
        photoListView.stopLoadMore();
        photoListView.setRefreshTime(getCurrentTime(System.currentTimeMillis()));
    }
    public static String getCurrentTime(long time) {
        // A time of 0 gives an empty label; otherwise it is formatted with mDateFormat.
        return 0 == time ? "" : mDateFormat.format(new Date(time));
    }

    public void setLoadwait() {
        // Sleeps for one second on a pool thread, then switches to the UI thread, because the
        // XListView calls in onLoad touch views.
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
