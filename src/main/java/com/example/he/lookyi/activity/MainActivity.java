/*
 * Runs the main screen: a five-tab fragment host with a left sliding menu that shows the user's
 * avatar over a blurred copy of it. The avatar comes from the getMine endpoint, called by
 * slidingMenuBackGround and again by UpdateHeadIconBroadcastReceiver when LoginActivity broadcasts
 * BOARD_HEADICON. OutSlidingBoardcastRecewiver resets the menu to default images on
 * BOARD_OUT_SLIDING. Network and bitmap work runs on ThreadPoolUtils pool threads, and view
 * updates hop back to the UI thread. The network and UI steps share the fields bmp and
 * artistShortDataBean. initDate and initListener use mLvLeft, which is assigned in init, so init
 * must run first.
 */
package com.example.he.lookyi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.adapter.MainFragmentListViewAdapter;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.base.BaseApplication;
import com.example.he.lookyi.bean.UserBean;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.fragment.ActivityFragment;
import com.example.he.lookyi.fragment.ArtistsFragment;
import com.example.he.lookyi.fragment.InstitutionsFragment;
import com.example.he.lookyi.fragment.UserFragment;
import com.example.he.lookyi.fragment.VideoFragment;
import com.example.he.lookyi.http.SecureUtil;
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.utils.BitmapUtils;
import com.example.he.lookyi.utils.DisplayUtils;
import com.example.he.lookyi.utils.ImageUtils;
import com.example.he.lookyi.utils.SharePreferenceUtil;
import com.example.he.lookyi.utils.ThreadPoolUtils;
import com.example.he.lookyi.weight.BlurImageview;
import com.example.he.lookyi.weight.QuickFragmentTabHost;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_main)
public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    @ViewInject(R.id.main_fragment_iv_chat)
    private ImageView ivChat;//标题栏聊天按钮
    @ViewInject(R.id.tabhost)
    private QuickFragmentTabHost mTabHost;//底部导航按钮栏
    @ViewInject(R.id.main_fragment_iv_add)
    private ImageView ivAdd;//标题栏添加按钮
    @ViewInject(R.id.main_fragment_tv_title)
    private TextView tvTitle;//标题
    @ViewInject(R.id.main_fragment_iv_sliding)
    private ImageView ivSliding;//侧滑按钮
    @ViewInject(R.id.main_fragment_iv_location)
    private ImageView ivLocation;//定位按钮
    /**
     * Looked up in the sliding menu's layout in init after setMenu; null before that.
     */
    private ListView mLvLeft;//侧滑左侧菜单listview
    /**
     * Public and static, so it holds the menu of the activity whose init ran last.
     */
    public static SlidingMenu mSlidingMenu;//侧滑
    /**
     * Static time of the previous back press in milliseconds; it starts at 0, so the first press
     * always shows the toast because 0 + 2000 is far below the current time.
     */
    private static long firstTime;
    private BaseApplication baseApplication = null;
    private ActivityManager activityManager = null;
    private SharePreferenceUtil sp;
    //五个fragment
    private Class fragments[] = {ArtistsFragment.class, ActivityFragment.class, VideoFragment.class, InstitutionsFragment.class, UserFragment.class};
    /**
     * Each title is also the tab's tag; initDate's listener compares it with "演出信息", so renaming
     * this entry changes which tab shows the add button.
     */
    private String title[] = {"艺人看看", "明星活动", "看看影音", "演出信息", "我的信息"};
    private int images[] = {R.drawable.tabhost_iv_artists, R.drawable.tabhost_iv_info, R.drawable.tabhost_iv_video, R.drawable.tabhost_iv_institutions, R.drawable.tabhost_iv_user};
    /**
     * Both receivers are registered in init and unregistered in onDestroy.
     */
    private UpdateHeadIconBroadcastReceiver updateHeadIconBroadcastReceiver = new UpdateHeadIconBroadcastReceiver();//更改用户头像广播接收器
    private OutSlidingBoardcastRecewiver outSlidingBroadcastReceiver = new OutSlidingBoardcastRecewiver();
    /**
     * Written on a pool thread and then read on the UI thread; shared by slidingMenuBackGround and
     * the head-icon receiver.
     */
    private Bitmap bmp = null;
    /**
     * Holds the most recent getMine reply, replaced by each fetch.
     */
    private UserBean artistShortDataBean = null;
    /**
     * Avatar view inside the menu layout, assigned in init after setMenu.
     */
    private CircleImageView circleImageView = null;

    /**
     * 初始化
     */
    @Override
    public void init() {
        //获取ActivityManager和BaseApplication对象
        activityManager = ActivityManager.getInstance();
        //将此activity加入到activityManager
        activityManager.pushActivity(this);
        // The width and height stored here are app-wide sizes computed once from this screen.
        baseApplication = BaseApplication.getInstance();
        //获取屏幕像素
        int widthPix = DisplayUtils.getWidthPx(this);
        DisplayUtils.getHeightPx(this);
        //计算展示部分的View
        baseApplication.setWidth((DisplayUtils.px2dip(this, widthPix) - 20) / 2);
        baseApplication.setHeight(baseApplication.getWidth() * 9 / 16);
        //监听退出登录的广播
        activityManager = ActivityManager.getInstance();
        // Logout broadcasts reset the menu avatar and background to the default images.
        IntentFilter outFilter = new IntentFilter();
        outFilter.addAction(Constant.BOARD_OUT_SLIDING);
        registerReceiver(outSlidingBroadcastReceiver, outFilter);
        //监听登录成功的广播
        IntentFilter updatetHeadFilter = new IntentFilter();
        // The login-success broadcast triggers a fresh profile fetch for the avatar.
        updatetHeadFilter.addAction(Constant.BOARD_HEADICON);
        registerReceiver(updateHeadIconBroadcastReceiver, updatetHeadFilter);
        //初始化SP
        sp = SharePreferenceUtil.getInstance();
        // 实例化slidingMenu
        mSlidingMenu = new SlidingMenu(this);
        //设置滑出的偏差值
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        //关闭淡入淡出特效
        mSlidingMenu.setFadeEnabled(false);
        //菜单从左侧滑出
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        //设置菜单滑动的比例
        mSlidingMenu.setBehindScrollScale(0.5f);
        //设置渐变的程度
        mSlidingMenu.setFadeDegree(0.5f);
        //绑定给当前的activity
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        //设置触摸的模式,全屏方式
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        //设置特效
        mSlidingMenu.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The content shrinks as the menu opens: percentOpen 0 gives 1.0, 0.5 gives 0.875
                // and 1 gives 0.75, pivoting on the left edge at half height.
                float scale = (float) (1 - percentOpen * 0.25);
                canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
            }
        });
        mSlidingMenu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The menu grows as it opens: percentOpen 0 gives 0.75 and 1 gives 1.0, pivoting
                // half a width left of the canvas at half height.
                float scale = (float) (percentOpen * 0.25 + 0.75);
                canvas.scale(scale, scale, -canvas.getWidth() / 2, canvas.getHeight() / 2);
            }
        });
        //设置侧滑背景
        slidingMenuBackGround();

        //设置SlidingMenu加载的布局
        mSlidingMenu.setMenu(R.layout.fragment_slidingmenu);
        //初始化控件
        mLvLeft = (ListView) mSlidingMenu.findViewById(R.id.fragment_main_lv_left);
        circleImageView = (CircleImageView) mSlidingMenu.findViewById(R.id.fragment_main_profile_image);
        // The tab host must be set up with the fragment manager and content container before any
        // addTab call.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.real_tabcontent);
            /*去除分割线*/
        mTabHost.getTabWidget().setDividerDrawable(null);
            /*初始化底部五个按钮*/
        for (int i = 0; i < fragments.length; i++) {
            // Each tab gets its own inflated indicator view with the icon as background and the
            // title as text.
            View view = View.inflate(MainActivity.this, R.layout.view_tabhost, null);
            ViewHolder holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.view_tabhost_imageview);
            holder.imageView.setBackgroundResource(images[i]);
            holder.textView = (TextView) view.findViewById(R.id.view_tabhost_textview);
            holder.textView.setText(title[i]);
            // The title serves as both tag and label, so tab-change callbacks receive the title
            // string.
            mTabHost.addTab(mTabHost.newTabSpec(title[i]).setIndicator(view), fragments[i], null);
        }
        mLvLeft.setDivider(null);
    }

    /**
     * Fetches the signed profile synchronously on a pool thread, then updates the menu on the UI
     * thread. A "token expired" message or an empty head_url gives the default avatar and
     * background. A non-empty head_url starts a second pool thread that downloads the bitmap and
     * then sets it as the avatar and, blurred, as the background.
     */
    public void slidingMenuBackGround() {
        ThreadPoolUtils.onRunThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                String url = Constant.HOST + "/api/getMine";
                map.put("token", sp.getToken());
                // The signature covers only the token, which is also sent as a body parameter.
                String result = SecureUtil.getSign(map);
                RequestParams requestParams = new RequestParams(url);
                requestParams.addBodyParameter("sign", result);
                requestParams.addBodyParameter("token", sp.getToken());
                try {
                    // postSync blocks until the reply is parsed into a UserBean, so it must stay
                    // off the UI thread; any Throwable is logged and the menu keeps its current
                    // look.
                    artistShortDataBean = x.http().postSync(requestParams, UserBean.class);
                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Matched against the server's exact message text; any other message
                            // falls through to the head_url checks.
                            if (artistShortDataBean.getMsg().equals("token超时失效")) {
                                circleImageView.setImageResource(R.mipmap.picture);
                                mSlidingMenu.setBackgroundResource(R.mipmap.slidingbg);
                            } else if (artistShortDataBean.getArtistShortData() != null && artistShortDataBean.getArtistShortData().getHead_url() != null && !artistShortDataBean.getArtistShortData().getHead_url().equals("")) {
                                ThreadPoolUtils.onRunThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The image download runs on its own pool thread; bmp is
                                        // read only after it has been set.
                                        bmp = BitmapUtils.getBitMBitmap(ImageUtils.formatPath(artistShortDataBean.getArtistShortData().getHead_url()));
                                        ThreadPoolUtils.onRunUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The same bitmap feeds both the blurred background
                                                // and the round avatar.
                                                mSlidingMenu.setBackgroundDrawable(BlurImageview.BlurImages(bmp, MainActivity.this));
                                                circleImageView.setImageBitmap(bmp);
                                            }
                                        });
                                    }
                                });
                            } else {
                                circleImageView.setImageResource(R.mipmap.picture);
                                mSlidingMenu.setBackgroundResource(R.mipmap.slidingbg);
                            }
                        }
                    });
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载数据
     */
    @Override
    public void initDate() {
        //选择底部按钮是显示标题
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                tvTitle.setText(s);
                if (s.contentEquals("演出信息")) {
                    ivAdd.setVisibility(View.VISIBLE);
                    ivChat.setVisibility(View.GONE);
                } else {
                    ivChat.setVisibility(View.VISIBLE);
                    ivAdd.setVisibility(View.GONE);
                }
            }
        });
        //加载adapter
        mLvLeft.setAdapter(new MainFragmentListViewAdapter());
    }

    /**
     * 监听事件
     */
    @Override
    public void initListener() {
        // ivChat and ivAdd also get this listener, but onClick reaches its default branch for them
        // and does nothing.
        ivSliding.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        ivChat.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        mLvLeft.setOnItemClickListener(this);
    }

    /**
     * 点击两次才退出界面
     */
    @Override
    public void onBackPressed() {
        // Exits only when the press comes within 2000 ms of the previous one: a press at 10,000
        // followed by one at 11,500 exits, because 12,000 > 11,500.
        if (firstTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            // After the system back handling, every activity tracked by activityManager is popped.
            activityManager.popAllActivity();
        } else {
            ShowToast("再按一次退出程序");
        }
        // Updated on every press, so a third press after a slow second press still needs another
        // quick press.
        firstTime = System.currentTimeMillis();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 侧滑按钮
            case R.id.main_fragment_iv_sliding:
                // Opens the menu if it is closed and closes it if it is open.
                mSlidingMenu.toggle();
                break;
            //定位按钮
            case R.id.main_fragment_iv_location:
                activityManager.startNextActivity(LocationActivity.class);
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 close the menu before opening their screen; other rows do nothing.
        switch (position) {
            // 我的关注
            case 0:
                mSlidingMenu.showContent();
                activityManager.startNextActivity(MyAttentionActivity.class);
                break;
            // 我的粉丝
            case 1:
                mSlidingMenu.showContent();
                activityManager.startNextActivity(MyFansActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the toolbar title to the tab tag, which equals the tab's title.
     */
    @Override
    public void onTabChanged(String tabId) {
        tvTitle.setText(tabId);
    }


    @Override
    public void onDestroy() {
        // Unregisters the two receivers registered in init; each must be unregistered exactly once
        // per registration.
        super.onDestroy();
        unregisterReceiver(outSlidingBroadcastReceiver);
        unregisterReceiver(updateHeadIconBroadcastReceiver);
    }

    /**
     * 退出登陆的广播接收器
     */
    public class OutSlidingBoardcastRecewiver extends BroadcastReceiver {

        /**
         * Resets the avatar and menu background to defaults only for the BOARD_OUT_SLIDING action.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //更换用户图像
            if (intent != null && Constant.BOARD_OUT_SLIDING.equals(intent.getAction())) {
                circleImageView.setImageResource(R.mipmap.picture);
                mSlidingMenu.setBackgroundResource(R.mipmap.slidingbg);
            }
        }    }

    /**
     * 更改用户图像的广播接收器
     */
    public class UpdateHeadIconBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //更换用户图像
            if (intent != null && Constant.BOARD_HEADICON.equals(intent.getAction())) {
                // Repeats slidingMenuBackGround's fetch, branches and updates step for step, so a
                // change to one should be made in both.
                ThreadPoolUtils.onRunThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> map = new HashMap<String, String>();
                        String url = Constant.HOST + "/api/getMine";
                        map.put("token", sp.getToken());
                        String result = SecureUtil.getSign(map);
                        RequestParams requestParams = new RequestParams(url);
                        requestParams.addBodyParameter("sign", result);
                        requestParams.addBodyParameter("token", sp.getToken());
                        try {
                            artistShortDataBean = x.http().postSync(requestParams, UserBean.class);
                            ThreadPoolUtils.onRunUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (artistShortDataBean.getMsg().equals("token超时失效")) {
                                        circleImageView.setImageResource(R.mipmap.picture);
                                        mSlidingMenu.setBackgroundResource(R.mipmap.slidingbg);
                                    } else if (artistShortDataBean.getArtistShortData() != null && artistShortDataBean.getArtistShortData().getHead_url() != null && !artistShortDataBean.getArtistShortData().getHead_url().equals("")) {
                                        ThreadPoolUtils.onRunThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Runs on a nested pool thread so the download does
                                                // not block the UI thread; the result is applied in
                                                // the UI step below.
                                                bmp = BitmapUtils.getBitMBitmap(ImageUtils.formatPath(artistShortDataBean.getArtistShortData().getHead_url()));
                                                ThreadPoolUtils.onRunUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mSlidingMenu.setBackgroundDrawable(BlurImageview.BlurImages(bmp, MainActivity.this));
                                                        circleImageView.setImageBitmap(bmp);
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        circleImageView.setImageResource(R.mipmap.picture);
                                        mSlidingMenu.setBackgroundResource(R.mipmap.slidingbg);
                                    }
                                }
                            });
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
