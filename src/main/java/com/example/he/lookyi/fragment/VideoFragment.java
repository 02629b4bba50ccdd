/*
 * Shows a video feed as a pull-to-refresh list with a header that holds an auto-scrolling
 * three-image banner and a six-item grid. initDate builds the header views and starts the first
 * load. onRefresh and onLoadMore each set a flag and the page number before calling loadingData.
 * loadingData signs and posts the page request on a pool thread, then hands the parsed Videobean
 * to the UI thread, where the fristInit, refresh and loadmore flags decide which views are built
 * or updated. The banner pages through a huge count modulo three, and a Handler advances it every
 * two seconds until the fragment is destroyed.
 */
package com.example.he.lookyi.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.he.lookyi.R;
import com.example.he.lookyi.activity.MainActivity;
import com.example.he.lookyi.activity.VideoShowActivity;
import com.example.he.lookyi.adapter.VideoFragmentGridViewAdapter;
import com.example.he.lookyi.adapter.VideoFragmentListViewAdapter;
import com.example.he.lookyi.base.BaseFragment;
import com.example.he.lookyi.bean.Videobean;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
import com.example.he.lookyi.utils.ImageUtils;
import com.example.he.lookyi.utils.ThreadPoolUtils;
import com.example.he.lookyi.view.MyGridView;
import com.example.he.lookyi.weight.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_video)
public class VideoFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * Page number sent with each request. It is set to 1 on the initial load and on refresh, and
     * raised by load-more. It is read on the pool thread when the request is built, not when the
     * request is queued.
     */
    private int page = 1;
    /**
     * Shared formatter for the refresh time shown by the list; here it is only used from onLoad on
     * the UI thread.
     */
    public static SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * The three indicator dots under the banner, in the same order as imageViews, so one index
     * selects both.
     */
    private List<View> dots;
    /**
     * The "what" code of the banner-advance message; handleMessage never checks it, but
     * removeMessages uses it to cancel the loop.
     */
    private int MESSAGE = 1;
    /**
     * Latest parsed response, written on the pool thread and read by the UI-thread runnable posted
     * right after it.
     */
    private Videobean bean = null;
    private ViewPager viewPager;
    private VideoFragmentGridViewAdapter fragmentGridViewAdapter = null;
    private VideoFragmentListViewAdapter fragmentListViewAdapter = null;
    private View v;
    private TextView tv_header_title;
    @ViewInject(R.id.fragment_video_lv)
    private XListView lv_listview;
    private MyGridView gv_mygridview;
    /**
     * Grid items: entries 3 to 8 of the response's top list.
     */
    private List<Videobean.TopListBean> arrayList = new ArrayList<Videobean.TopListBean>();
    /**
     * Banner items: entries 0 to 2 of the top list, looked up by position modulo three in the
     * pager adapter and the page listener.
     */
    private List<Videobean.TopListBean> arrayListTop = new ArrayList<Videobean.TopListBean>();
    private MyAdapter myAdapter = new MyAdapter();
    private List<ImageView> imageViews;
    /**
     * While true, a response builds the adapters and adds the header instead of updating them. A
     * failed request leaves it true, so the next response retries that setup.
     */
    private boolean fristInit = true;
    /**
     * Set by onRefresh and cleared on the UI thread after success or failure.
     */
    private boolean refresh = false;
    /**
     * Set by onLoadMore and cleared the same way; on failure it also triggers the page rollback.
     */
    private boolean loadmore = false;


    public VideoFragment() {
    }

    /*
    初始化view
    */
    private void initViewDate() {
        // Re-arms the first-load branch so the next response wires these newly inflated header
        // views to fresh adapters.
        fristInit = true;
        //加载头部布局
        v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_video_header, null);
        viewPager = (ViewPager) v.findViewById(R.id.fragment_video_vp);
        gv_mygridview = (MyGridView) v.findViewById(R.id.fragment_video_gv);
        imageViews = new ArrayList<ImageView>();
        dots = new ArrayList<>();
        tv_header_title = (TextView) v.findViewById(R.id.fragment_video_tv_title);
        // Three ImageViews back the endless banner, and their count is the modulus used for every
        // banner position.
        for (int i = 0; i < 3; i++) {
            //准备图片数据源
            ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(iv);
        }
        dots.add(v.findViewById(R.id.v_dot0));
        dots.add(v.findViewById(R.id.v_dot1));
        dots.add(v.findViewById(R.id.v_dot2));
        //下面两个属性都改为为true表示可以上啦加载和下拉刷新
        lv_listview.setXListViewListener(this);
        lv_listview.setPullLoadEnable(true);
        lv_listview.setPullRefreshEnable(true);
        MainActivity.mSlidingMenu.addIgnoredView(viewPager);

    }

    @Override
    public void init() {
    }


    /*
    初始化数据
    */
    @Override
    public void initDate() {
        // Page is reset before the views are rebuilt, so the first request asks for page one.
        page = 1;
        initViewDate();
        //加载数据
        loadingData();

    }

    /*
    初始化事件
    */
    @Override
    public void initListener() {
    }

    /*
    *下来刷新
    */
    @Override
    public void onRefresh() {
        //初始化page
        page = 1;
        // Refresh keeps the existing adapters and only swaps their contents when the response
        // arrives.
        refresh = true;
        //加载数据
        loadingData();
        // The list's spinners are stopped after a fixed second, whether or not the request has
        // finished.
        setLoadwait();

    }

    /*
    *上啦加载
     */
    @Override
    public void onLoadMore() {
        // page is incremented before the request and is rolled back if the request fails.
        page++;
        // For example, from page 2 this requests page 3; after a failure page returns to 2, so the
        // next pull asks for 3 again.
        loadmore = true;
        //加载数据
        loadingData();
        setLoadwait();
    }

    /*
    *加载数据
    */
    public void loadingData() {
        //加载线程池
        ThreadPoolUtils.onRunThread(new Runnable() {
            @Override
            public void run() {
                //key=vaule传入sign()计算出sign
                Map<String, String> map = new HashMap<String, String>();
                // The signed map holds the same page value sent as a body parameter, so the
                // signature covers that field.
                map.put("page", page + "");
                String resout = SecureUtil.getSign(map);
                RequestParams params = new RequestParams(
                        Constant.HOST + "/api/getArtistShow");
                params.addBodyParameter("page", page + "");
                params.addBodyParameter("sign", resout);
                // postSync blocks this pool thread until the response is parsed; a network or
                // parse failure lands in the catch below.
                try {
                    //开始连接网络
                    bean = x.http().postSync(params, Videobean.class);
                    //使用线程池调用UI主线程
                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                        @Override
                        public void run() {

                            // The top list needs at least nine entries here and in the refresh
                            // branch: 0–2 feed the banner and 3–8 the grid, or get(i) throws.
                            if (fristInit) {
                                arrayListTop.clear();
                                arrayList.clear();
                                for (int i = 0; i < 3; i++) {
                                    arrayListTop.add(bean.getTopList().get(i));
                                }
                                for (int i = 3; i < 9; i++) {
                                    arrayList.add(bean.getTopList().get(i));
                                }

                                viewPager.setAdapter(myAdapter);
                                viewPager.setOnPageChangeListener(new MyPageChangeListener());
                                //让viewpager的初始页面为imageViews.size()*100，便于向两边循环滚动
                                viewPager.setCurrentItem(imageViews.size() * 100);
                                // Both adapters are created only here; later refreshes and
                                // load-mores reuse these instances.
                                fragmentGridViewAdapter = new VideoFragmentGridViewAdapter(arrayList);
                                gv_mygridview.setAdapter(fragmentGridViewAdapter);
                                fragmentListViewAdapter = new VideoFragmentListViewAdapter(bean.getList());
                                lv_listview.addHeaderView(v);
                                lv_listview.setAdapter(fragmentListViewAdapter);
                                // Starts the two-second banner loop; a loop left from an earlier
                                // view of this fragment is dropped first.
                                handler.removeMessages(MESSAGE);
                                handler.sendEmptyMessageDelayed(MESSAGE, 2000);
                                // Cleared only after success, so later responses go to the refresh
                                // or load-more branch.
                                fristInit = false;
                            }
                            if (refresh) {
                                arrayListTop.clear();
                                arrayList.clear();
                                for (int i = 0; i < 3; i++) {
                                    arrayListTop.add(bean.getTopList().get(i));
                                }
                                for (int i = 3; i < 9; i++) {
                                    arrayList.add(bean.getTopList().get(i));
                                }
                                // arrayListTop is cleared and refilled in place, so the pager
                                // adapter sees the new banner items through notifyDataSetChanged
                                // without being replaced.
                                fragmentGridViewAdapter.setList(arrayList);
                                myAdapter.notifyDataSetChanged();
                                fragmentListViewAdapter.setArrayListagin(bean.getList());
                                refresh = false;
                            }
                            // Load-more hands only the new page's list to the adapter; an empty
                            // page shows a short "no more data" toast.
                            if (loadmore) {
                                fragmentListViewAdapter.setArrayList(bean.getList());
                                if (bean.getList().size() == 0) {
                                    Toast.makeText(getActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
                                }
                                loadmore = false;
                            }
                        }
                    });
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    // Flags are reset on the UI thread, the same thread that reads them in the
                    // success path.
                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed load-more asks for the same page next time.
                            if (loadmore) {
                                page--;
                            }
                            // Both flags are cleared so the next response is not taken for a
                            // refresh or load-more; fristInit is left as it is.
                            refresh = false;
                            loadmore = false;
                        }
                    });
                }
            }
        });
    }

    /*
    *停止刷新
    */
    private void onLoad() {
        // Ends both list animations, whichever was running, then stamps the current time as the
        // last refresh time.
        lv_listview.stopRefresh();
        lv_listview.stopLoadMore();
        lv_listview.setRefreshTime(getCurrentTime(System.currentTimeMillis()));
    }

    public static String getCurrentTime(long time) {
        // A zero timestamp gives an empty string; any other value is formatted as month-day
        // hour:minute.
        return 0 == time ? "" : mDateFormat.format(new Date(time));
    }


    /*
    *下载后刷新界面不停转的最后休眠
    */

    public void setLoadwait() {
        ThreadPoolUtils.onRunThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The one-second pause runs on a pool thread so the UI thread is not blocked;
                    // onLoad is posted back because it touches views.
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

    /*
    *viewpager的适配器
    */
    private class MyAdapter extends PagerAdapter {

        @Override
        public void finishUpdate(View container) {
            super.finishUpdate(container);
        }

        //页面移出时调用，这里不做处理
        @Override
        public void destroyItem(View container, int position, Object object) {

        }


        //总共页面数量的
        @Override
        public int getCount() {
            //让他可以滚动起来
            return Integer.MAX_VALUE;
        }

        //参数1为容器，参数2为要实例化的页面位置
        @Override
        public Object instantiateItem(View container, final int position) {
            // With Integer.MAX_VALUE pages, each position maps to a slot by position % 3: start
            // page 300 gives slot 0, 301 gives slot 1 and 299 gives slot 2.
            ImageView iv = imageViews.get(position % imageViews.size());
            x.image()
                    .bind(iv, ImageUtils
                            .formatPath(arrayListTop.get(position % imageViews.size()).getCover_url()));
            // Each ImageView serves every position with the same remainder, and destroyItem never
            // removes it, so it is detached from its old parent first; Android throws if a view
            // that has a parent is added again.
            ViewParent parent = iv.getParent();
            if (parent != null) {
                ViewGroup vg = (ViewGroup) parent;
                vg.removeView(iv);
            }
            //给容器添加视图
            ((ViewPager) container).addView(imageViews.get(position % imageViews.size()));

            //给imageView添加一个点击过后切换到播放视频的界面

            imageViews.get(position % imageViews.size()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads arrayListTop at click time, so after a refresh it opens
                    // the current item with its title, name, uid and polyv_id.
                    Intent intent1 = new Intent(getActivity(), VideoShowActivity.class);
                    intent1.putExtra("title", arrayListTop.get(position%imageViews.size()).getTitle());
                    intent1.putExtra("name", arrayListTop.get(position%imageViews.size()).getName());
                    intent1.putExtra("uid", arrayListTop.get(position%imageViews.size()).getUid());
                    intent1.putExtra("polyv_id", arrayListTop.get(position%imageViews.size()).getPolyv_id());
                    getActivity().startActivity(intent1);
                }
            });

            return imageViews.get(position % imageViews.size());
        }

        //判断入参的两个值是否是同一个
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // matches a page to its view.
            return arg0 == arg1;
        }

        @Override
        public void startUpdate(View container) {
            super.startUpdate(container);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState ignores whatever it is given.
            return null;
        }
    }

    /*
    *每2秒切换到下一页，实现轮播
    */
    private Handler handler = new Handler() {
        // Created with the no-argument constructor, the handler runs on the looper of the thread
        // that constructs the fragment.
        @Override
        public void handleMessage(Message msg) {
            // Each message moves forward one page and queues the next, so a single message keeps
            // the loop running until it is removed.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            handler.sendEmptyMessageDelayed(MESSAGE, 2000);
        }
    };

    @Override
    public void onDestroy() {
        // Without this removal, the queued message would keep advancing the pager of a destroyed
        // fragment.
        super.onDestroy();
        // 轮播随页面一起结束
        handler.removeMessages(MESSAGE);
    }

    /*
    *设置viewpager的滚动监听
    */

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // All dots are reset before the selected one is lit, so one dot is focused; e.g.
            // position 302 lights dot 2 and shows the third banner title.
            for (int i = 0; i < dots.size(); i++) {
                dots.get(i).setBackgroundResource(R.drawable.dot_normal);
            }
            dots.get(position % dots.size()).setBackgroundResource(
                    R.drawable.dot_focused);
            // dots and imageViews both hold three entries, so the lit dot and the title stay in
            // step.
            tv_header_title.setText(arrayListTop.get(position%imageViews.size()).getTitle());
        }

    }


}
