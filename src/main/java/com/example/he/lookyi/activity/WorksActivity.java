/*
 * Lists one user's works in a pull-to-refresh, load-more list fed by a paged, signed POST request.
 * Every fetch goes through loadingData. In the response callback the fristInit, refresh and
 * loadmore flags decide whether the adapter is created, the list is rebuilt from page 1, or new
 * items are appended. The cover URLs in mlist and the work objects in works are kept index-aligned
 * and both go to the adapter. After each pull gesture, setLoadwait closes the list's loading
 * indicators one second later on the UI thread.
 */
package com.example.he.lookyi.activity;

import android.view.View;
import android.widget.ImageView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.adapter.UserWorksAdapter;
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

@ContentView(R.layout.activity_works)
public class WorksActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    @ViewInject(R.id.fragment_photo_iv_back)
    private ImageView iv_back;//返回

    private String uid;

    @ViewInject(R.id.activity_photo_lv_xlistview)
    private XListView photoListView;

    private ActivityManager activityManager = null;
    private UserWorksAdapter userWorksAdapter = null;

    /**
     * Cover URLs of the loaded works, in list order; this same list object is passed to the
     * adapter.
     */
    private List<String> mlist = new ArrayList<>();
    private List<String> uidlist = new ArrayList<>();
    //各作品的数据，与mlist逐项对应，点击时由适配器按下标读取
    private JSONArray works = new JSONArray();

    /**
     * Page number sent to the server: reset to 1 by a refresh and raised by one on each load-more.
     */
    private int page =1;
    //用于判断是不是第一次进入进行的初始化
    private boolean fristInit=true;
    private boolean refresh=false;
    private boolean loadmore=false;

    /**
     * Shared formatter for the time passed to setRefreshTime, giving month-day and hour:minute.
     */
    public static SimpleDateFormat mDateFormat = new SimpleDateFormat(
            "MM-dd HH:mm");

    @Override
    public void init() {
        //获取activity管理
        if(activityManager == null){
            activityManager = ActivityManager.getInstance();
        }
        activityManager.pushActivity(this);
        // The uid extra is read once here and sent unchanged in every request.
        uid = (String) getIntent().getExtras().get("uid");
    }

    @Override
    public void initDate() {
        loadingData();
    }

    @Override
    public void initListener() {
        iv_back.setOnClickListener(this);

        // Enables both gestures; their callbacks are onRefresh and onLoadMore below.
        photoListView.setPullRefreshEnable(true);
        photoListView.setPullLoadEnable(true);
        photoListView.setXListViewListener(this);
    }

    @Override
    public void onClick(View v) {
        activityManager.popActivity(this);
    }

    //加载数据
    private void loadingData() {
        //请求作品列表
        Map<String,String> mapTop = new HashMap<String, String>();
        mapTop.put("uid",uid);
        mapTop.put("page", String.valueOf(page));
        // The signature covers the same uid and page values that are sent as body fields.
        String resultTop = SecureUtil.getSign(mapTop);
        RequestParams paramsTop = new RequestParams(Constant.HOST + "/api/visitArtistWork");
        paramsTop.addBodyParameter("uid",uid);
        paramsTop.addBodyParameter("page", String.valueOf(page));
        paramsTop.addBodyParameter("sign", resultTop);
        XHttpUtils.doPost(paramsTop, new ResultCallBack() {

            @Override
            public void getResult(String result) {
                try {
                    JSONObject jsonObjectTop = new JSONObject(result);
                    if(jsonObjectTop.get("status").equals("ok")){
                        JSONArray jsonAray = jsonObjectTop.getJSONArray("list");

                        //只有第一次进入时需要进行初始化
                        if(fristInit){
                            for(int i=0;i<jsonAray.length();++i){
                                // Each work is stored at the index its cover URL is about to take,
                                // keeping works and mlist aligned: with 10 covers loaded, the next
                                // work goes to index 10 and its URL becomes item 10.
                                works.put(mlist.size(), jsonAray.getJSONObject(i));
                                mlist.add((String) jsonAray.getJSONObject(i).get("cover_url"));
                            }
                            userWorksAdapter = new UserWorksAdapter(mlist,works);
                            userWorksAdapter.setActivity(WorksActivity.this);
                            photoListView.setAdapter(userWorksAdapter);
                            fristInit = false;
                        }
                        //下拉刷新进行的数据处理
                        if(refresh){
                            // Clearing mlist resets the insert index to 0, so the page 1 entries
                            // overwrite works from its start.
                            mlist.clear();
                            for(int i=0;i<jsonAray.length();++i){
                                works.put(mlist.size(), jsonAray.getJSONObject(i));
                                mlist.add((String) jsonAray.getJSONObject(i).get("cover_url"));
                            }
                            // The rebuilt mlist, the same object the adapter was created with, is
                            // passed to the adapter again.
                            userWorksAdapter.addList(mlist);
                            refresh = false;
                        }

                        //加载更多进行的数据处理
                        if(loadmore){
                            // An empty page means no more works; a toast says so and nothing is
                            // appended.
                            if(jsonAray.length() ==0){
                                ShowToast("暂无更多数据");
                            }else{
                                for(int i=0;i<jsonAray.length();++i){
                                    works.put(mlist.size(), jsonAray.getJSONObject(i));
                                    mlist.add((String) jsonAray.getJSONObject(i).get("cover_url"));
                                }
                                userWorksAdapter.addList(mlist);
                            }
                            loadmore = false;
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
        // A refresh restarts from page 1; the response callback reads the flag and then clears it.
        page = 1;
        refresh = true;
        loadingData();
        setLoadwait();
    }

    @Override
    public void onLoadMore() {
        // Asks for the next page: with page at 1 the request sends page 2.
        page = page+1;
        loadmore = true;
        loadingData();
        setLoadwait();
    }

    //加载完毕后情况
    private void onLoad() {
        photoListView.stopRefresh();
        photoListView.stopLoadMore();
        photoListView.setRefreshTime(getCurrentTime(System.currentTimeMillis()));
    }

    public static String getCurrentTime(long time) {
        // A time of zero yields an empty string instead of a formatted time.
        return 0 == time ? "" : mDateFormat.format(new Date(time));
    }

    //设置刷新
    public void setLoadwait() {
        // Waits one second on a pool thread, then stops both indicators on the UI thread, whether
        // or not the request has answered by then.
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
