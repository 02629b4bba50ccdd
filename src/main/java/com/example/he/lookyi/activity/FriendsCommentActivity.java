/*
 * Shows a paged list of posts for the user named by the "uid" extra. A header shows that user's
 * avatar, blurred background, name and follow state. loadingData posts page, uid, token and sign
 * synchronously on a worker thread to /api/getArtistWeibo. Back on the UI thread, the first
 * successful reply adds the header and creates the adapter, a refresh replaces the list and a
 * load-more appends to it. The fields fristInit, refresh, loadmore and page are shared between the
 * pull callbacks and those replies and steer the choice. The first success also fetches
 * /api/getUserIndex for the header and then downloads and blurs the avatar on another worker
 * thread. The pull indicators stop on a fixed one-second timer, not when data arrives.
 */
package com.example.he.lookyi.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.adapter.FriendsCommentAdapter;
import com.example.he.lookyi.base.BaseActivity;
import com.example.he.lookyi.bean.FriendsCommentBean;
import com.example.he.lookyi.bean.PerformerBean;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.utils.AlertDilogUtils;
import com.example.he.lookyi.utils.BitmapUtils;
import com.example.he.lookyi.utils.ImageUtils;
import com.example.he.lookyi.utils.SharePreferenceUtil;
import com.example.he.lookyi.utils.ThreadPoolUtils;
import com.example.he.lookyi.weight.BlurImageview;
import com.example.he.lookyi.weight.XListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Only friends_lv and friends_ll are injected from this layout; every header view is looked up by
 * hand in init from a separately inflated view.
 */
@ContentView(R.layout.activity_friends)
public class FriendsCommentActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    @ViewInject(R.id.activity_friends_lv)
    private XListView friends_lv;
    private TextView friends_tv_username;
    /**
     * Stays true until the first "ok" reply and gates header and adapter creation, so that work
     * happens once.
     */
    private boolean fristInit = true;
    private TextView friends_title;
    /**
     * Page numbers start at 1: onRefresh resets to 1, onLoadMore increments before requesting, and
     * a failed load-more steps back.
     */
    private int page = 1;
    private FriendsCommentAdapter friendsCommentAdapter;
    private SharePreferenceUtil sp;
    private FriendsCommentBean friendsCommentBean;
    private ImageView iv_back;
    private ActivityManager activityManager;
    /**
     * This flag and loadmore are set by the pull callbacks, then read and cleared on the UI thread
     * once the reply for that request is handled.
     */
    private boolean refresh = false;
    private boolean loadmore = false;
    private String uid;
    private PerformerBean performerBean;
    /**
     * Written on a worker thread after download and read in the runnable posted to the UI thread
     * right after.
     */
    private Bitmap bmp;
    private CircleImageView circleImageView;
    /**
     * Static and shared; formats refresh times as month-day hour:minute and is only called from
     * onLoad on the UI thread here.
     */
    public static SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    @ViewInject(R.id.friends_ll)
    private RelativeLayout friends_ll;
    private TextView activity_attention;
    private RelativeLayout btn_rl;
    private ImageView iv_add;
    private String title;
    private RelativeLayout prograssbar;
    private ImageView tupain_bg;
    /**
     * Header view inflated in init and attached to the list only on the first successful load.
     */
    private View v;

    @Override
    public void init() {
        activityManager = ActivityManager.getInstance();
        activityManager.pushActivity(this);
        sp = SharePreferenceUtil.getInstance();
        // The launching intent must carry extras; uid is sent with every request and title is
        // shown in the header.
        Bundle bundle = getIntent().getExtras();
        uid = bundle.getString("uid");
        title = bundle.getString("title");
        fristInit = true;
        // Inflated without a parent so it can later go through addHeaderView; initListener uses
        // iv_back from it, so init must run first.
        v = LayoutInflater.from(this).inflate(R.layout.activity_friends_header, null);
        friends_title = (TextView) v.findViewById(R.id.activity_indruction);
        iv_back = (ImageView) v.findViewById(R.id.friends_iv_back);
        iv_add = (ImageView) v.findViewById(R.id.friends_iv_add);
        tupain_bg = (ImageView) v.findViewById(R.id.tupain_bg);
        circleImageView = (CircleImageView) v.findViewById(R.id.profile_image);
        activity_attention = (TextView) v.findViewById(R.id.activity_attention);
        btn_rl = (RelativeLayout) v.findViewById(R.id.btn_rl);
        friends_tv_username = (TextView) v.findViewById(R.id.friends_tv_username);
        prograssbar = (RelativeLayout) v.findViewById(R.id.activity_prograssbar);

    }

    @Override
    public void initDate() {
        // The first call runs with page 1 and fristInit true, so its reply builds the header and
        // adapter.
        loadingData();

    }

    @Override
    public void initListener() {
        iv_back.setOnClickListener(this);
        friends_lv.setXListViewListener(this);
        // Both pull gestures are enabled and route to onRefresh and onLoadMore through the
        // listener set just above.
        friends_lv.setPullLoadEnable(true);
        friends_lv.setPullRefreshEnable(true);

    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so the default case is never
        // reached by shown code.
        switch (v.getId()) {
            case R.id.friends_iv_back:
                activityManager.popActivity(this);
                break;
            default:
                break;

        }

    }


    // On the first successful load the header with the user's profile is also fetched
    private void loadingData() {
        // The signature covers page, uid and token, and those same three values are sent with it.
        Map<String, String> map = new HashMap<String, String>();
        String url = Constant.HOST + "/api/getArtistWeibo";
        map.put("page", String.valueOf(page));
        map.put("uid", uid);
        map.put("token", sp.getToken());
        String result = SecureUtil.getSign(map);
        final RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("page", String.valueOf(page));
        requestParams.addBodyParameter("sign", result);
        requestParams.addBodyParameter("uid", uid);
        requestParams.addBodyParameter("token", sp.getToken());
        ThreadPoolUtils.onRunThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // postSync blocks this worker thread and maps the reply into the bean; any
                    // network or parse failure jumps to the catch at the end.
                    friendsCommentBean = x.http().postSync(requestParams, FriendsCommentBean.class);
                    ThreadPoolUtils.onRunUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any status other than "ok" is handled as not logged in by the else
                            // branch.
                            if (friendsCommentBean.getStatus().equals("ok")) {
                                // The header is added before setAdapter is called, because older
                                // Android ListView versions reject headers added after an adapter
                                // is set.
                                if (fristInit) {
                                    // The spinner stays up until the profile branch finishes: a
                                    // missing avatar, a finished blur or a failed request each
                                    // hide it.
                                    prograssbar.setVisibility(View.VISIBLE);
                                    friends_lv.addHeaderView(v);
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("uid", uid);
                                    map.put("token", sp.getToken());
                                    String result = SecureUtil.getSign(map);
                                    String url = Constant.HOST + "/api/getUserIndex";
                                    final RequestParams requestParams = new RequestParams(url);
                                    requestParams.addBodyParameter("uid", uid);
                                    requestParams.addBodyParameter("token", sp.getToken());
                                    requestParams.addBodyParameter("sign", result);
                                    ThreadPoolUtils.onRunThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Runs on its own worker thread, so the adapter
                                                // created below can fill the list before the header
                                                // data arrives.
                                                performerBean = x.http().postSync(requestParams, PerformerBean.class);
                                                ThreadPoolUtils.onRunUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (performerBean.getStatus().equals("ok")) {
                                                            // Without an avatar URL, the same default image is
                                                            // used for both the round avatar and the background.
                                                            if (performerBean.getHead_url() == null) {
                                                                circleImageView.setImageResource(R.mipmap.picture);
                                                                tupain_bg.setImageResource(R.mipmap.picture);
                                                                prograssbar.setVisibility(View.GONE);
                                                            } else {
                                                                ThreadPoolUtils.onRunThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Download and blur both run off the UI thread, and
                                                                        // their results are applied together in one posted
                                                                        // runnable.
                                                                        bmp = BitmapUtils.getBitMBitmap(ImageUtils.formatPath(performerBean.getHead_url()));
                                                                        final Drawable drawable = BlurImageview.BlurImages(bmp, FriendsCommentActivity.this);
                                                                        ThreadPoolUtils.onRunUIThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                tupain_bg.setImageDrawable(drawable);
                                                                                circleImageView.setImageBitmap(bmp);
                                                                                prograssbar.setVisibility(View.GONE);
                                                                            }
                                                                        });

                                                                    }
                                                                });
                                                            }
                                                            // The title comes from the intent extras and is set
                                                            // whether or not an avatar exists.
                                                            friends_title.setText(title);
                                                            // When the viewer already follows this user, the
                                                            // follow button is disabled; otherwise it is
                                                            // enabled.
                                                            if (performerBean.isIs_fans()) {
                                                                activity_attention.setText("已关注");
                                                                activity_attention.setTextColor(getResources().getColor(R.color.white));
                                                                btn_rl.setEnabled(false);
                                                            } else {
                                                                activity_attention.setText("关注");
                                                                activity_attention.setTextColor(getResources().getColor(R.color.deepred));
                                                                btn_rl.setEnabled(true);
                                                            }
                                                            friends_tv_username.setText(performerBean.getName());
                                                        }


                                                    }
                                                });
                                            } catch (Throwable throwable) {
                                                throwable.printStackTrace();
                                                ThreadPoolUtils.onRunUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        prograssbar.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                    // The adapter starts with the first page; later pages reach it
                                    // only through setList or addList.
                                    friendsCommentAdapter = new FriendsCommentAdapter(friendsCommentBean.getList());
                                    friendsCommentAdapter.setActivity(FriendsCommentActivity.this);
                                    friends_lv.setAdapter(friendsCommentAdapter);
                                    // Cleared so later successful replies skip header and adapter
                                    // creation and fall through to the refresh or load-more
                                    // handling.
                                    fristInit = false;
                                }
                                // A refresh replaces the adapter's contents with the page 1 reply.
                                if (refresh) {
                                    friendsCommentAdapter.setList(friendsCommentBean.getList());
                                    refresh = false;
                                }
                                // A load-more appends the new page; an empty page adds nothing and
                                // shows a toast.
                                if (loadmore) {
                                    friendsCommentAdapter.addList(friendsCommentBean.getList());
                                    if (friendsCommentBean.getList().size() == 0) {
                                        ShowToast("暂无更多数据");
                                    }
                                    loadmore = false;
                                }
                            } else {
                                // The list area is hidden and the login alert is anchored to it.
                                friends_ll.setVisibility(View.GONE);
                                AlertDilogUtils.show(FriendsCommentActivity.this, "请先登录", 0, 0, R.layout.alert_style_two, friends_ll);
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
                            // Both flags are cleared so a later reply is not handled as a stale
                            // refresh or append from this failed request.
                            refresh = false;
                            loadmore = false;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the reply go through setList, which replaces everything already
        // loaded.
        page = 1;
        refresh = true;
        loadingData();
        // The indicator timer starts alongside the request and does not wait for it.
        setLoadwait();
    }

    @Override
    public void onLoadMore() {
        // Incrementing first means loadingData reads the new value; for example, after page 2 the
        // next request asks for 3.
        page = page + 1;
        loadmore = true;
        loadingData();
        setLoadwait();
    }

    /**
     * Stops both indicators whichever gesture started them and stamps the current time on the
     * header.
     */
    private void onLoad() {
        friends_lv.stopRefresh();
        friends_lv.stopLoadMore();
        friends_lv.setRefreshTime(getCurrentTime(System.currentTimeMillis()));
    }

    public static String getCurrentTime(long time) {
        // A time of 0 gives an empty string; any other value is formatted with the shared pattern.
        return 0 == time ? "" : mDateFormat.format(new Date(time));
    }

    // Stops the pull indicators after a one-second delay
    public void setLoadwait() {
        // The sleep runs on a worker thread so the UI is not blocked. onLoad is posted back
        // because the list views must be changed on the UI thread. It is posted even when the
        // sleep is interrupted.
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
