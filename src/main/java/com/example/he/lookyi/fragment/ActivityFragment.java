/*
 * Shows a paged list of activities from the server, with pull-to-refresh and load-more. Each load
 * runs the same signed POST to /api/star/activity/list on a worker thread and passes the parsed
 * bean to the UI thread. On the UI thread, three flags decide what happens: fristInit builds the
 * adapter, refresh replaces its list, and loadmore appends to it. Each flag is cleared after use.
 * The page number and flags must be set before loadingData runs, because the worker reads page
 * when it starts.
 */
package com.example.he.lookyi.fragment;

import android.widget.Toast;

import com.example.he.lookyi.R;
import com.example.he.lookyi.adapter.ActivityListViewAdapter;
import com.example.he.lookyi.base.BaseFragment;
import com.example.he.lookyi.bean.ArctivityBean;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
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

@ContentView(R.layout.fragment_activity)
public class ActivityFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * Formats the list's refresh time as month-day hour:minute.
     */
    public static SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    @ViewInject(R.id.fragment_activity_listview)
    private XListView mListView;
    private ActivityListViewAdapter activityListViewAdapter = null;
    /**
     * Page requested next: 1 after initDate or a refresh, and raised by one on each load-more.
     */
    private int  page = 1;
    private boolean fristInit = true;//第一次进入
    private boolean refresh = false;//下拉刷新
    private boolean loadmore = false;//上拉加载

    @Override
    public void init() {

    }

    @Override
    public void initDate() {
        // Setting this makes the next successful reply create the adapter and attach it to the
        // list.
        fristInit = true;
        page = 1;
        loadingData();
    }

    private void loadingData() {
        ThreadPoolUtils.onRunThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                String url = Constant.HOST + "/api/star/activity/list";
                map.put("page", String.valueOf(page));
                // The sign covers only the page parameter, and the same page value is then sent in
                // the body beside it.
                String result = SecureUtil.getSign(map);
                RequestParams requestParams = new RequestParams(url);
                requestParams.addBodyParameter("page", String.valueOf(page));
                requestParams.addBodyParameter("sign", result);
                try {
                    // postSync blocks this worker thread until the reply is parsed into
                    // ArctivityBean; any network or parse failure lands in the catch.
                    final ArctivityBean bean = x.http().postSync(requestParams, ArctivityBean.class);
                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The three checks are independent, not else-if, so every flag that is
                            // set when the reply arrives is handled and then cleared.
                            if (fristInit) {
                                activityListViewAdapter = new ActivityListViewAdapter(bean.getList());
                                mListView.setAdapter(activityListViewAdapter);
                                fristInit = false;
                            }
                            if (refresh) {
                                activityListViewAdapter.setList(bean.getList());
                                refresh = false;
                            }
                            if (loadmore) {
                                activityListViewAdapter.addList(bean.getList());
                                // The empty-page check runs after appending, and page stays
                                // raised, so the next load-more asks for the page after this one.
                                if(bean.getList().size() == 0){
                                    Toast.makeText(getActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
                                }
                                loadmore = false;
                            }
                        }
                    });
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed load-more asks for the same page next time.
                            if (loadmore) {
                                page--;
                            }
                            // fristInit is left as it was, so after a failed first load the next
                            // successful reply still builds the adapter.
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
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
    }

    @Override
    public void onRefresh() {
        // The indicator is closed by setLoadwait on a fixed timer, not when the reply arrives.
        page = 1;
        refresh = true;
        loadingData();
        setLoadwait();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request so the worker sends the next page. Example: page 3 becomes 4
        // and page 4 is asked for; on error the failure path sets it back to 3.
        page++;
        loadmore = true;
        loadingData();
        setLoadwait();
    }


    /**
     * Ends both the refresh and the load-more indicators, whichever was running, and stamps the
     * current time.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(getCurrentTime(System.currentTimeMillis()));
    }
    public static String getCurrentTime(long time) {
        // A time of 0 gives an empty string rather than a formatted epoch date.
        return (0 == time) ? ""  : mDateFormat.format(new Date(time));
    }

    /**
     * Waits one second on a worker thread, then calls onLoad on the UI thread, whether or not the
     * data load has finished.
     */
    public void setLoadwait() {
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
