/*
 * Shows a pull-to-refresh list of member releases fetched page by page from the getMemberRelease
 * endpoint. A first-page load (from initDate or a pull-down) posts page 1 with a sign on a pool
 * thread, then builds a fresh adapter on the UI thread and sets it on the list. A pull-up posts
 * the next page number and appends its rows to that adapter. The page counter is shared by both
 * paths: onLoadMore raises it, and it is lowered again when a load-more fails or finds no adapter
 * yet. After each gesture, a separate two-second wait stops both list indicators and stamps the
 * refresh time.
 */
package com.example.he.lookyi.fragment;

import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.he.lookyi.R;
import com.example.he.lookyi.adapter.MembersFragmentAdapter;
import com.example.he.lookyi.base.BaseFragment;
import com.example.he.lookyi.bean.MembersBean;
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

@ContentView(R.layout.fragment_members)
public class MembersFragment extends BaseFragment implements XListView.IXListViewListener {
    @ViewInject(R.id.fragment_lv_members)
    private XListView lv_members;
    @ViewInject(R.id.member_ll)
    private LinearLayout member_ll;

    /**
     * Latest parsed response from either load path; every request overwrites it, whether
     * first-page or later.
     */
    private MembersBean institutionsBean = null;
    /**
     * Null until the first page arrives; replaced by a new instance on every first-page load, so a
     * refresh drops rows appended earlier.
     */
    private MembersFragmentAdapter membersFragmentAdapter = null;

    /**
     * Month-day hour:minute pattern for the list's last-refresh label; static, so every instance
     * of this fragment shares it.
     */
    public static SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Last page number requested through load-more; 1 means only the first page is shown.
     */
    private int page = 1;

    @Override
    public void init() {

    }

    @Override
    public void initDate() {
        page = 1;
        initLoadDate();
    }

    /**
     * Always requests page "1" whatever the counter holds. The blocking postSync runs on a pool
     * thread, and the adapter is created on the UI thread, where views may be touched. On any
     * failure only the stack trace is printed, and the previous adapter, or none, stays in place.
     */
    private void initLoadDate() {
        ThreadPoolUtils.onRunThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("page", "1");
                // Only the page entry goes into the map given to getSign, and its result is posted
                // as the sign parameter next to that page.
                String result = SecureUtil.getSign(map);
                RequestParams params = new RequestParams(Constant.HOST + "/api/getMemberRelease");
                params.addBodyParameter("page", "1");
                params.addBodyParameter("sign", result);
                try {
                    institutionsBean = x.http().postSync(params, MembersBean.class);
                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                        @Override
                        public void run() {
                            membersFragmentAdapter = new MembersFragmentAdapter(institutionsBean.getList());
                            membersFragmentAdapter.setActivity(getActivity(), member_ll);
                            lv_members.setAdapter(membersFragmentAdapter);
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
        // Routes the list's pull gestures to onRefresh and onLoadMore below, then enables both
        // gestures.
        lv_members.setXListViewListener(this);
        lv_members.setPullLoadEnable(true);
        lv_members.setPullRefreshEnable(true);
    }

    @Override
    public void onRefresh() {
        page = 1;
        initLoadDate();
        // The indicators are stopped by a fixed timer, not by the request finishing, so they may
        // close before or after the data arrives.
        setLoadwait();
    }

    @Override
    public void onLoadMore() {
        // The counter rises before the request is sent; it is rolled back if the request fails, not
        // if it returns no rows.
        page = (page + 1);
        // Example: page goes from 1 to 2 and "2" is posted. If that fails, page drops back to 1
        // and the next pull-up posts "2" again. An empty reply leaves page at 2, so the next
        // pull-up posts "3".
        initLoad(String.valueOf(page));
        setLoadwait();
    }

    /**
     * Fetches the given page and appends it to the adapter from the first-page load.
     */
    private void initLoad(final String pager) {
        ThreadPoolUtils.onRunThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("page", pager);
                String result = SecureUtil.getSign(map);
                RequestParams params = new RequestParams(Constant.HOST + "/api/getMemberRelease");
                params.addBodyParameter("page", pager);
                params.addBodyParameter("sign", result);
                try {
                    institutionsBean = x.http().postSync(params, MembersBean.class);
                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Before the first page has come there is nothing to append to, and
                            // this page is asked for again.
                            if (membersFragmentAdapter == null) {
                                page--;
                                return;
                            }
                            // Rows are appended even when the reply is empty; the toast below then
                            // tells the user nothing more came.
                            membersFragmentAdapter.addList(institutionsBean.getList());
                            if (institutionsBean.getList().size() == 0) {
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
        // Both indicators are stopped whichever gesture started the wait.
        lv_members.stopRefresh();
        lv_members.stopLoadMore();
        lv_members.setRefreshTime(getCurrentTime(System.currentTimeMillis()));
    }

    public static String getCurrentTime(long time) {
        // Zero yields an empty label; any other millisecond time is formatted with the shared
        // pattern.
        return 0 == time ? "" : mDateFormat.format(new Date(time));
    }

    /**
     * Sleeps two seconds on a pool thread so the UI thread is not blocked, then calls onLoad on
     * the UI thread. If the sleep is interrupted, its trace is printed and the indicators still
     * stop, only earlier.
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
