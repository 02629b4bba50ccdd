/*
 * Plays one hosted video picked by the video id in the launching intent, with the owner's name and
 * the title above it and a description fetched from the server. onCreate reads the intent extras
 * and sizes the player container to a 16:9 box at full screen width. It then wires the listeners,
 * starts the description request and sets up the player. The fields stopPosition, w and adjusted_h
 * are shared by the two orientation switches and the prepared callback: each switch stores the
 * playback position and resizes the container, and onPrepared seeks to any stored position above
 * zero.
 */
package com.example.he.lookyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.ijk.OnPreparedListener;
import com.example.he.lookyi.R;
import com.example.he.lookyi.constant.Constant;
import com.example.he.lookyi.http.SecureUtil;
import com.example.he.lookyi.http.XHttpUtils;
import com.example.he.lookyi.interfaces.ResultCallBack;
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.view.MediaController;
import com.example.he.lookyi.weight.PolyvPlayerFirstStartView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 描述：看你视频界面
 */
@ContentView(R.layout.fragment_video_show)
public class VideoShowActivity extends Activity implements View.OnClickListener{

    @ViewInject(R.id.fragment_video_show_iv_back)
    private ImageView iv_back;//返回
    @ViewInject(R.id.fragment_video_iv_share)
    private ImageView iv_share;//分享
    @ViewInject(R.id.fragment_video_show_iv_skip)
    private ImageView iv_skip;//跳过
    @ViewInject(R.id.fragment_video_show_tv_username)
    private TextView tv_username;//用户名
    @ViewInject(R.id.fragment_video_tv_title)
    private TextView tv_title;//视频标题
    @ViewInject(R.id.fragment_video_tv_content)
    private TextView tv_content;//视频内容

    /**
     * Parsed reply of the description request; only the first entry of its list is ever read.
     */
    private JSONObject jsonObject;
    private JSONArray jsonArray;
    private JSONObject jsonObjectItem;

    @ViewInject(R.id.video_titlebar)
    private RelativeLayout titlebarLayout;

    @ViewInject(R.id.videoview)
    private IjkVideoView videoview;
    @ViewInject(R.id.loadingprogress)
    private ProgressBar progressBar;
    @ViewInject(R.id.rl)
    private RelativeLayout rl;//视频播放控件装载界面

    private Intent intent;
    private boolean startNow;
    private String uid;
    private String name;
    private String title;
    private String polyv_id;

    /**
     * Position stored by each orientation switch; onPrepared seeks to it only when it is above
     * zero, so 0 means play from the beginning.
     */
    private int stopPosition = 0;
    private PolyvPlayerFirstStartView playerFirstStartView = null;

    /**
     * Screen width measured when onCreate ran; changeToLandscape also uses it as the container
     * height.
     */
    int w = 0;
    int h = 0;
    /**
     * Height of the 16:9 box for width w, restored by changeToPortrait.
     */
    int adjusted_h = 0;

    private MediaController mediaController = null;
    private ActivityManager activityManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils sets the @ContentView layout and fills the @ViewInject fields here, so every view
        // access below must come after this call.
        x.view().inject(this);

        if(activityManager == null){
            activityManager = ActivityManager.getInstance();
        }

        intent = getIntent();
        //获取传过来的用户id,用来上传服务器
        uid = intent.getStringExtra("uid");
        name = intent.getStringExtra("name");
        polyv_id = intent.getStringExtra("polyv_id");
        title= intent.getStringExtra("title");

        //获取屏幕大小
        Point point = new Point();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getSize(point);
        w = point.x;
        h = point.y;
        float ratio = 1.7777778f;//宽高比
        // Width divided by 16/9 and rounded up: a 1080-pixel width gives about 607.5, so the
        // container gets 608 pixels.
        adjusted_h = (int) Math.ceil(w / ratio);
        // The cast requires rl's parent to be a LinearLayout; any other parent type throws
        // ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl.getLayoutParams();
        params.height = adjusted_h;
        params.width = w;
        rl.setLayoutParams(params);

        initListener();
        initData();
    }

    private void initListener(){
        iv_back.setOnClickListener(this);
        iv_skip.setOnClickListener(this);
    }

    private void initData(){
        tv_username.setText(name+"的作品");
        tv_title.setText(title);

        //请求视频简介
        Map<String,String> map = new HashMap<String, String>();
        // The signature is computed over the same page and uid pairs that are then sent as body
        // fields, so both must change together when a parameter is added.
        String url = Constant.HOST + "/api/visitArtistWork";
        map.put("page",String.valueOf(1));
        map.put("uid",uid);
        String result = SecureUtil.getSign(map);//生成签名
        RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("page",String.valueOf(1));
        requestParams.addBodyParameter("sign",result);
        requestParams.addBodyParameter("uid",uid);

        XHttpUtils.doPost(requestParams, new ResultCallBack() {
            @Override
            public void getResult(String result) {
                try {
                    jsonObject = new JSONObject(result);
                    // get throws JSONException when status is absent, and an empty list makes
                    // getJSONObject(0) throw as well; both land in the catch below and leave the
                    // description text unchanged.
                    if(jsonObject.get("status").equals("ok")){
                        jsonArray = jsonObject.getJSONArray("list");
                        jsonObjectItem = jsonArray.getJSONObject(0);
                        tv_content.setText(jsonObjectItem.getString("des"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //设置视频显示,监听,控制器等
        videoview.setMediaBufferingIndicator(progressBar);
        videoview.setVideoLayout(IjkVideoView.VIDEO_LAYOUT_SCALE);//设置模式
        videoview.setOnPreparedListener(new OnPreparedListener() {
            //播放器加载完成
            @Override
            public void onPrepared(IMediaPlayer mp) {
                videoview.setVideoLayout(IjkVideoView.VIDEO_LAYOUT_SCALE);//设置模式

                // Resumes from the position stored by the last orientation switch; it is zero on
                // first load.
                if (stopPosition > 0) {
                    videoview.seekTo(stopPosition);
                }

                // startNow is never assigned in this class, so it keeps its default false and each
                // prepared event pauses playback and shows the preview over rl.
                if (!startNow) {
                    videoview.pause(true);
                    // 暂停播放时展示的视频第一帧的预览图
                    playerFirstStartView.show(rl, polyv_id,VideoShowActivity.this,titlebarLayout);
                }
            }
        });

        videoview.setOnVideoStatusListener(new IjkVideoView.OnVideoStatusListener() {
            @Override
            public void onStatus(int status) {
            }
        });
        // 设置播放出错的监听器
        videoview.setOnVideoPlayErrorLisener(new IjkVideoView.OnVideoPlayErrorLisener() {
            @Override
            public boolean onVideoPlayError(IjkVideoView.ErrorReason errorReason) {
                return false;
            }
        });

        videoview.setOnPlayPauseListener(new IjkVideoView.OnPlayPauseListener() {
            @Override
            public void onPlay() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onCompletion() {
                mediaController.setProgressMax();
            }
        });

        // 设置媒体控制器
        mediaController = new MediaController(this,false);
        mediaController.setIjkVideoView(videoview);
        mediaController.setAnchorView(videoview);
        videoview.setMediaController(mediaController);
        // The controller's orientation button works as a toggle: onPortrait switches to landscape
        // and onLandscape switches back to portrait.
        mediaController.setOnBoardChangeListener(new MediaController.OnBoardChangeListener() {
            @Override
            public void onPortrait() {
                changeToLandscape();

            }

            @Override
            public void onLandscape() {
                changeToPortrait();
            }
        });
        //设置vid
        videoview.setVid(polyv_id);

        // With startNow false, the preview view is created once here, and its start button starts
        // playback and hides the preview.
        if (startNow) {
            videoview.start();
        } else if (playerFirstStartView == null) {
            playerFirstStartView = new PolyvPlayerFirstStartView(this);
            playerFirstStartView.setCallback(new PolyvPlayerFirstStartView.Callback() {
                @Override
                public void onClickStart() {
                    videoview.start();
                    playerFirstStartView.hide();
                }
            });
        }
    }

    /**
     * The container height becomes the width measured in onCreate and its width fills the parent;
     * the position is stored before the orientation request so onPrepared can seek back to it.
     */
    public void changeToLandscape() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl.getLayoutParams();
        params.height = w;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rl.setLayoutParams(params);
        stopPosition = videoview.getCurrentPosition();
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置横向模式
    }

    /**
     * Restores the 16:9 box from onCreate and stores the position the same way as
     * changeToLandscape.
     */
    public void changeToPortrait() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl.getLayoutParams();
        params.height = adjusted_h;
        params.width = w;
        rl.setLayoutParams(params);
        stopPosition = videoview.getCurrentPosition();
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖版模式
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The title bar is hidden in landscape so the video takes the screen, and shown again in
        // portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titlebarLayout.setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            titlebarLayout.setVisibility(View.VISIBLE);
        }
        videoview.setVideoLayout(IjkVideoView.VIDEO_LAYOUT_SCALE);
        mediaController.hide();
        // 横竖屏切换时重新设置plvo首次播放视图
        if (playerFirstStartView != null && playerFirstStartView.isShowing()) {
            playerFirstStartView.hide();
            playerFirstStartView.refresh();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The media controller gets first pick of every key; only keys it does not consume reach
        // the default handling.
        boolean value = mediaController.dispatchKeyEvent(event);
        if (value) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The player is released after the default back handling, and onDestroy repeats the same
        // cleanup.
        super.onBackPressed();
        if (videoview != null) {
            videoview.release(true);
        }
        if (playerFirstStartView != null) {
            playerFirstStartView.hide();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoview != null) {
            videoview.release(true);
        }
        if (playerFirstStartView != null) {
            playerFirstStartView.hide();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button finishes the activity; the share and skip cases do nothing.
        switch (v.getId()){
            case R.id.fragment_video_show_iv_back: finish(); break;
            case R.id.fragment_video_iv_share: break;
            case R.id.fragment_video_show_iv_skip: break;
        }
    }
}
