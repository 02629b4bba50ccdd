/*
 * Shows a pull-to-refresh list of social releases loaded page by page from the getSocialRelease
 * endpoint. initDate and a pull-down post page 1 with a sign on a pool thread, then create a new
 * adapter on the UI thread and attach it to the list. A pull-up raises the shared page counter,
 * posts that number, and appends the returned rows to the existing adapter. The counter is lowered
 * again on failure or when no adapter exists yet. Independently, each gesture starts a two-second
 * timer that stops the list's refresh and load-more indicators and sets the refresh time.
 */
package com.example.he.lookyi.fragment;

import android.widget.Toast;

import com.example.he.lookyi.R;
import com.example.he.lookyi.adapter.SocialFramentAdapter;
import com.example.he.lookyi.base.BaseFragment;
import com.example.he.lookyi.bean.SocialReleaseBean;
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

@ContentView(R.layout.fragment_social)
public class SocialFragment extends BaseFragment implements XListView.IXListViewListener {

    @ViewInject(R.id.fragment_lv_social)
    private XListView lv_social;

    /**
     * Holds the most recent parsed reply; the first-page and load-more paths both write it.
     */
    private SocialReleaseBean socialReleaseBean=null;
    /**
     * Stays null until a first page loads; each first-page load replaces it, discarding rows
     * appended before.
     */
    private SocialFramentAdapter socialFragmentAdapter=null;

    /**
     * Highest page number asked for by load-more; reset to 1 by initDate and onRefresh.
     */
    private  int page=1;
    /**
     * Static pattern giving month-day hour:minute for the refresh-time label, shared across
     * instances.
     */
    public static SimpleDateFormat mDateFormat = new SimpleDateFormat(
            "MM-dd HH:mm");

    @Override
    public void init() {

    }

    @Override
    public void initDate() {
        page = 1;
        initLoadDate();
    }

    /**
     * Posts the literal page "1", ignoring the counter. The synchronous post runs off the UI
     * thread, and adapter creation is posted back to the UI thread. A failure only prints its
     * stack trace, so the list keeps its old adapter or stays empty.
     */
    private void initLoadDate() {
        ThreadPoolUtils.onRunThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("page", "1");
                // getSign sees only the page entry, and its output is sent as the sign body
                // parameter beside that page.
                String result = SecureUtil.getSign(map);
                RequestParams params = new RequestParams(Constant.HOST + "/api/getSocialRelease");
                params.addBodyParameter("page", "1");
                params.addBodyParameter("sign", result);
                try {
                    socialReleaseBean= x.http().postSync(params, SocialReleaseBean.class);
                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                        @Override
                        public void run() {
                            socialFragmentAdapter=new SocialFramentAdapter(socialReleaseBean.getList());
                            lv_social.setAdapter(socialFragmentAdapter);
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
        // Sends the list's pull-down and pull-up gestures to onRefresh and onLoadMore, and turns
        // both gestures on.
        lv_social.setXListViewListener(this);
        lv_social.setPullLoadEnable(true);
        lv_social.setPullRefreshEnable(true);
    }

    @Override
    public void onRefresh() {
        page = 1;
        initLoadDate();
        // The indicators close on a fixed delay rather than on the reply, so they can close before
        // the data shows up.
        setLoadwait();
    }

    @Override
    public void onLoadMore() {
        // The counter is raised before the request and is kept when the page is empty; a failed
        // request lowers it again.
        page = (page + 1);
        // Example: from page 2, pull-up sets 3 and posts "3". A thrown error returns the counter
        // to 2, so "3" is retried. An empty list keeps it at 3, so the next request is "4".
        initLoad(String.valueOf(page));
        setLoadwait();
    }
    /**
     * Appends the given page to the adapter from the first-page load.
     */
    private void initLoad(final String pager) {
        ThreadPoolUtils.onRunThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("page", pager);
                String result = SecureUtil.getSign(map);
                RequestParams params = new RequestParams(Constant.HOST + "/api/getSocialRelease");
                params.addBodyParameter("page", pager);
                params.addBodyParameter("sign", result);
                try {
                    socialReleaseBean= x.http().postSync(params, SocialReleaseBean.class);
                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Before the first page has come there is nothing to append to, and
                            // this page is asked for again.
                            if (socialFragmentAdapter == null) {
                                page--;
                                return;
                            }
                            // Empty pages are still passed to addList; the check below only adds
                            // the toast.
                            socialFragmentAdapter.addList(socialReleaseBean.getList());
                            if (socialReleaseBean.getList().size() == 0) {
                                Toast.makeText(getActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed load-more asks for the same page next time.
                            page--;
                        }
                    });
                }
            }
        });

    }
    /**
     * 停止刷新
     */
    private void onLoad() {
        // Both indicators are stopped together, whichever gesture started the timer.
        lv_social.stopRefresh();
        lv_social.stopLoadMore();
        lv_social.setRefreshTime(getCurrentTime(System.currentTimeMillis()));
    }

    public static String getCurrentTime(long time) {

        // A time of zero gives an empty string; otherwise the shared pattern formats it.
        return (0 == time ? ""
                : mDateFormat.format(new Date(time)));

    }
    /**
     * Waits two seconds on a pool thread, keeping the UI thread free, and then runs onLoad on the
     * UI thread. An interrupt cuts the wait short but still stops the indicators.
     */
    public void setLoadwait() {
        ThreadPoolUtils.onRunThread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(2000);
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
