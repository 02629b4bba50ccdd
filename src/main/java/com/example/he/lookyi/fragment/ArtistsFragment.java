/*
 * Shows a paged list of artists from /api/getIndexArtist with pull-to-refresh and load-more, and
 * opens UserInformationActivity for a tapped artist. The first load and each refresh go through
 * initLoadDate, which signs the page, posts it on a worker thread and, on the UI thread, sets a
 * fresh ArtistsListViewAdapter on the list. Load-more goes through initLoad instead, which posts
 * the next page and appends it to the existing adapter. Both paths share the page field.
 * setLoadwait closes the list's indicators two seconds after either path starts.
 */
package com.example.he.lookyi.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.activity.UserInformationActivity;
import com.example.he.lookyi.adapter.ArtistsListViewAdapter;
import com.example.he.lookyi.base.BaseFragment;
import com.example.he.lookyi.bean.ArtistsBean;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
import com.example.he.lookyi.utils.ActivityManager;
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

@ContentView(R.layout.fragment_artists)
public class ArtistsFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, AbsListView.OnScrollListener {
    /**
     * Month-day hour:minute, used for the list's refresh time.
     */
    public static SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    @ViewInject(R.id.artists_listview)
    private XListView mListView;
    private ArtistsListViewAdapter adapter;
    private InputMethodManager inManager;
    private int top, headerHeight;
    /**
     * Set in init; the item-click handler uses it to start the detail screen.
     */
    private ActivityManager activityManager = null;
    private int page = 1;

    @Override
    public void init() {
        //初始化
        activityManager = ActivityManager.getInstance();
        activityManager.pushActivity(getActivity());
    }

    @Override
    public void initDate() {
        page = 1;
        initLoadDate(String.valueOf(page));

    }

    /**
     * The page arrives as a string, so the worker uses the value from the moment of the call. Each
     * success replaces the adapter with one holding only this page, which drops any pages appended
     * before.
     */
    private void initLoadDate(final String pager) {
        ThreadPoolUtils.onRunThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("page", pager);
                // The sign is computed over the page alone and sent beside it in the body.
                String result = SecureUtil.getSign(map);
                RequestParams params = new RequestParams(Constant.HOST + "/api/getIndexArtist");
                params.addBodyParameter("page", pager);
                params.addBodyParameter("sign", result);
                try {
                    final ArtistsBean bean = x.http().postSync(params, ArtistsBean.class);
                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // setActivity gives the new adapter the host activity before the
                            // adapter is attached to the list.
                            adapter = new ArtistsListViewAdapter(bean.getList());
                            adapter.setActivity(getActivity());
                            mListView.setAdapter(adapter);
                            // The divider is cleared again each time the adapter is replaced.
                            mListView.setDivider(null);
                            mListView.setRefreshTime(getCurrentTime(System.currentTimeMillis()));
                        }
                    });
                } catch (Throwable throwable) {
                    // A failed first load or refresh leaves the current adapter in place and page
                    // at 1.
                    throwable.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initListener() {
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is cast to ArtistsBean.ListBean, and its uid goes to the next screen as
                // a string under "uid".
                ArtistsBean.ListBean bean = (ArtistsBean.ListBean) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("uid",String.valueOf(bean.getUid()));
                activityManager.startNextActivitywithBundle(UserInformationActivity.class,bundle);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_artists_ibtn_arrow:


                break;
        }
    }

    private void hideBackground() {

    }

    private void changeBackground() {


    }

    private void showBackground() {

    }

    private void initArrow() {


    }

    @Override
    public void onRefresh() {
        // Going back to page 1 through initLoadDate rebuilds the list from the first page.
        page = 1;
        initLoadDate(String.valueOf(page));
        setLoadwait();
    }

    /**
     * Load-more appends through initLoad to the adapter that onRefresh or the first load made.
     */
    @Override
    public void onLoadMore() {
        // Example: with pages 1 and 2 shown, page becomes 3 and page 3 is requested; on failure,
        // or if no adapter exists yet, it drops back to 2.
        page++;
        initLoad(String.valueOf(page));
        setLoadwait();
    }

    private void initLoad(final String pager) {
        ThreadPoolUtils.onRunThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("page", pager);
                String result = SecureUtil.getSign(map);
                RequestParams params = new RequestParams(Constant.HOST + "/api/getIndexArtist");
                params.addBodyParameter("page", pager);
                params.addBodyParameter("sign", result);
                try {
                    final ArtistsBean bean = x.http().postSync(params, ArtistsBean.class);
                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Before the first page has come there is nothing to append to, and
                            // this page is asked for again.
                            if (adapter == null) {
                                page--;
                                return;
                            }
                            // Appending keeps the pages already shown. An empty page still leaves
                            // page raised, so the next load-more asks for the page after it.
                            adapter.addList(bean.getList());
                            if (bean.getList().size() == 0) {
                                ShowToast("暂无更多数据");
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
     * Stops both indicators, whichever is active, and updates the refresh time.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(getCurrentTime(System.currentTimeMillis()));
    }

    public static String getCurrentTime(long time) {
        // A time of 0 yields an empty string.
        return (0 == time) ? "" : mDateFormat.format(new Date(time));
    }

    private void reflsh() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Sleeps two seconds on a worker thread before closing the indicators on the UI thread,
     * without waiting for the request, so a slow reply can arrive after the indicators have
     * closed.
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
