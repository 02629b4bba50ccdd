/*
 * Stand-in for the Polyv player SDK's IjkVideoView, which can't be had here (neither the video
 * service nor the decoder); written from the app's callers. It decodes nothing: it draws a solid
 * frame and keeps the player state honestly, so a video is a fixed-length stretch of time.
 */
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放控件;这个替身自己就是播放器
 */
public class IjkVideoView extends View implements IMediaPlayer {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /** 视频画面按16:9缩放到控件内 */
    public static final int VIDEO_LAYOUT_SCALE = 1;

    /** 没有真实视频,每个视频按一分钟计 */
    private static final int DURATION = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = STATE_IDLE;
    private int videoLayout = VIDEO_LAYOUT_SCALE;
    private int position; // 上次开始或暂停时的位置
    private long startTime; // 开始播放时的时钟
    private View bufferingIndicator;
    private View mediaController;
    private OnPreparedListener onPreparedListener;
    private OnVideoStatusListener onVideoStatusListener;
    private OnVideoPlayErrorLisener onVideoPlayErrorLisener;
    private OnPlayPauseListener onPlayPauseListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = DURATION;
            setState(STATE_PLAYBACK_COMPLETED);
            if (onPlayPauseListener != null) {
                onPlayPauseListener.onCompletion();
            }
        }
    };

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置视频id并准备,准备完成在主线程回调onPrepared;id为空时报错
     */
    public void setVid(String vid) {
        handler.removeCallbacksAndMessages(null);
        position = 0;
        if (vid == null || vid.length() == 0) {
            setState(STATE_ERROR);
            if (onVideoPlayErrorLisener != null) {
                onVideoPlayErrorLisener.onVideoPlayError(ErrorReason.VID_ERROR);
            }
            return;
        }
        setState(STATE_PREPARING);
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(VISIBLE);
        }
        // Preparation finishes on the next pass of the main looper with nothing fetched or
        // decoded, so onPrepared arrives almost at once in this stub, whereas the real player
        // reports it only after it has loaded the video for the id.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bufferingIndicator != null) {
                    bufferingIndicator.setVisibility(GONE);
                }
                setState(STATE_PREPARED);
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkVideoView.this);
                }
            }
        });
    }

    public void start() {
        if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_PLAYBACK_COMPLETED) {
            if (state == STATE_PLAYBACK_COMPLETED) {
                position = 0;
            }
            startTime = SystemClock.uptimeMillis();
            setState(STATE_PLAYING);
            handler.postDelayed(completion, DURATION - position);
            if (onPlayPauseListener != null) {
                onPlayPauseListener.onPlay();
            }
        }
    }

    /**
     * 暂停
     *
     * @param notifyListener 是否回调OnPlayPauseListener.onPause
     */
    public void pause(boolean notifyListener) {
        if (state == STATE_PLAYING || state == STATE_PREPARED) {
            position = getCurrentPosition();
            handler.removeCallbacks(completion);
            setState(STATE_PAUSED);
            if (notifyListener && onPlayPauseListener != null) {
                onPlayPauseListener.onPause();
            }
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public void seekTo(int msec) {
        position = Math.max(0, Math.min(DURATION, msec));
        if (state == STATE_PLAYING) {
            startTime = SystemClock.uptimeMillis();
            handler.removeCallbacks(completion);
            handler.postDelayed(completion, DURATION - position);
        }
    }

    /**
     * 当前位置,播放中随时间增加
     */
    public int getCurrentPosition() {
        if (state == STATE_PLAYING) {
            // In this stub, the position while playing is worked out from the uptime clock alone,
            // so it keeps advancing even if nothing is shown, whereas a real player reports how
            // far decoding has actually reached.
            return (int) Math.min(DURATION, position + SystemClock.uptimeMillis() - startTime);
        }
        return position;
    }

    /**
     * 时长,准备完成后才有
     */
    public int getDuration() {
        return state == STATE_IDLE || state == STATE_PREPARING || state == STATE_ERROR ? 0 : DURATION;
    }

    /**
     * 释放播放器
     *
     * @param clearState 是否同时清除播放位置
     */
    public void release(boolean clearState) {
        handler.removeCallbacksAndMessages(null);
        if (state != STATE_IDLE) {
            position = getCurrentPosition();
            setState(STATE_IDLE);
        }
        if (clearState) {
            position = 0;
        }
    }

    public void setVideoLayout(int layout) {
        videoLayout = layout;
        invalidate();
    }

    /**
     * 准备期间显示的缓冲提示
     */
    public void setMediaBufferingIndicator(View bufferingIndicator) {
        this.bufferingIndicator = bufferingIndicator;
    }

    /**
     * 点击画面时显示或隐藏的控制器
     */
    public void setMediaController(View mediaController) {
        this.mediaController = mediaController;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnVideoStatusListener(OnVideoStatusListener l) {
        onVideoStatusListener = l;
    }

    public void setOnVideoPlayErrorLisener(OnVideoPlayErrorLisener l) {
        onVideoPlayErrorLisener = l;
    }

    public void setOnPlayPauseListener(OnPlayPauseListener l) {
        onPlayPauseListener = l;
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            invalidate();
            if (onVideoStatusListener != null) {
                onVideoStatusListener.onStatus(newState);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (state == STATE_IDLE || state == STATE_PREPARING || state == STATE_ERROR) {
            return;
        }
        // 画面:缩放模式下保持16:9居中,其余模式铺满
        int w = getWidth();
        int h = getHeight();
        if (videoLayout == VIDEO_LAYOUT_SCALE) {
            if (w * 9 > h * 16) {
                w = h * 16 / 9;
            } else {
                h = w * 9 / 16;
            }
        }
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        canvas.save();
        canvas.clipRect(left, top, left + w, top + h);
        canvas.drawColor(Color.rgb(40, 44, 52));
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mediaController != null) {
            mediaController.setVisibility(mediaController.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
        return true;
    }

    public interface OnVideoStatusListener {
        void onStatus(int status);
    }

    public interface OnVideoPlayErrorLisener {
        /**
         * @return 是否已处理
         */
        boolean onVideoPlayError(ErrorReason errorReason);
    }

    public interface OnPlayPauseListener {
        void onPlay();

        void onPause();

        void onCompletion();
    }

    /**
     * 播放出错的原因
     */
    public enum ErrorReason {
        VID_ERROR
    }
}
