/*
 * A playback bar built in code as a horizontal LinearLayout. It holds optional rewind, play/pause,
 * optional fast-forward, a seek bar that fills the remaining width and a text toggle for full
 * screen. The controls act on the IjkVideoView given by setIjkVideoView and have no effect until
 * it is set. While the bar is visible, a self-reposting runnable refreshes the progress and the
 * play icon every 500 ms. The orientation toggle only reports through OnBoardChangeListener and
 * flips its own flag, leaving the rotation itself to the caller.
 */
package com.example.he.lookyi.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easefun.polyvsdk.ijk.IjkVideoView;

/**
 * 视频控制栏:播放/暂停、进度条、横竖屏切换,点击视频画面时显示或隐藏
 */
public class MediaController extends LinearLayout implements View.OnClickListener {

    /**
     * The seek bar runs from 0 to 1000, so its progress is the played fraction in thousandths,
     * whatever the length of the video in ms.
     */
    private static final int SEEK_MAX = 1000;
    private static final int SKIP_MS = 15 * 1000; // 快进快退的时长

    private IjkVideoView ijkVideoView;
    private OnBoardChangeListener onBoardChangeListener;
    private ImageButton btnPlay;
    private ImageButton btnRew;
    private ImageButton btnFfwd;
    private SeekBar seekBar;
    private TextView tvBoard;
    /**
     * Seeded from the configuration in the constructor and afterwards changed only by clicks on
     * tvBoard, so a rotation made elsewhere does not update it.
     */
    private boolean landscape; // 当前是否横屏,切换按钮按它交替回调

    /** 显示期间每半秒刷新进度和按钮 */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            if (ijkVideoView != null) {
                int duration = ijkVideoView.getDuration();
                // Requiring a positive duration avoids dividing by zero before the length is
                // known. Skipping while the bar is pressed keeps the timer from overwriting the
                // user's drag.
                if (duration > 0 && !seekBar.isPressed()) {
                    // The long cast avoids int overflow, because the position times 1000 exceeds
                    // Integer.MAX_VALUE after about 2,147,483 ms. For example, 30,000 ms of a
                    // 120,000 ms video gives 30,000 * 1000 / 120,000 = 250.
                    seekBar.setProgress((int) ((long) ijkVideoView.getCurrentPosition() * SEEK_MAX / duration));
                }
                btnPlay.setImageResource(ijkVideoView.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            }
            // The runnable reposts itself unconditionally; only removeCallbacks in setVisibility
            // or in onDetachedFromWindow ends the loop.
            postDelayed(this, 500);
        }
    };

    /**
     * @param useFastForward 是否显示快进快退按钮
     */
    public MediaController(Context context, boolean useFastForward) {
        super(context);
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        // The buttons are added in this order, so rewind sits left of play and fast-forward right
        // of it. Without the flag, btnRew and btnFfwd stay null.
        if (useFastForward) {
            btnRew = addButton(android.R.drawable.ic_media_rew);
        }
        btnPlay = addButton(android.R.drawable.ic_media_play);
        if (useFastForward) {
            btnFfwd = addButton(android.R.drawable.ic_media_ff);
        }
        seekBar = new SeekBar(context);
        seekBar.setMax(SEEK_MAX);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (ijkVideoView != null) {
                    // Reverses the scaling of the updater: progress 250 on a 120,000 ms video
                    // seeks to 250 * 120,000 / 1000 = 30,000 ms. The long cast again prevents
                    // overflow.
                    ijkVideoView.seekTo((int) ((long) seekBar.getProgress() * ijkVideoView.getDuration() / SEEK_MAX));
                }
            }
        });
        // Width 0 with weight 1 makes the seek bar take whatever width the buttons and the label
        // leave.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tvBoard = new TextView(context);
        tvBoard.setTextColor(Color.WHITE);
        tvBoard.setPadding(20, 20, 20, 20);
        tvBoard.setText(landscape ? "竖屏" : "全屏");
        tvBoard.setOnClickListener(this);
        addView(tvBoard);
        // Starts hidden; this call goes through the overridden setVisibility, so no updater is
        // posted.
        setVisibility(GONE);
    }

    private ImageButton addButton(int icon) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(this);
        addView(button);
        return button;
    }

    public void setIjkVideoView(IjkVideoView ijkVideoView) {
        this.ijkVideoView = ijkVideoView;
    }

    /**
     * 把控制栏放在视频控件所在布局中,贴着它的底部
     */
    public void setAnchorView(View anchor) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The anchor needs an id, and this rule applies only when the anchor's parent is a
        // RelativeLayout. The bar is added as the last child, so it is drawn above the video.
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, anchor.getId());
        ((ViewGroup) anchor.getParent()).addView(this, lp);
    }

    public void setOnBoardChangeListener(OnBoardChangeListener onBoardChangeListener) {
        this.onBoardChangeListener = onBoardChangeListener;
    }

    /**
     * 进度条拉满,播放完成时调用
     */
    public void setProgressMax() {
        // While the bar is visible, the next updater tick replaces this value with one computed
        // from the player's position.
        seekBar.setProgress(SEEK_MAX);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Removing before posting keeps at most one updater pending, however often visibility is
        // set to VISIBLE.
        removeCallbacks(updater);
        if (visibility == VISIBLE) {
            post(updater);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(updater);
    }

    @Override
    public void onClick(View v) {
        if (ijkVideoView == null) {
            return;
        }
        if (v == btnPlay) {
            if (ijkVideoView.isPlaying()) {
                ijkVideoView.pause(true);
            } else {
                ijkVideoView.start();
            }
            // Updates the icon at once instead of waiting up to 500 ms for the updater.
            btnPlay.setImageResource(ijkVideoView.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        } else if (v == btnRew) {
            // The target may fall below 0 or beyond the duration, and it is passed to seekTo
            // without clamping.
            ijkVideoView.seekTo(ijkVideoView.getCurrentPosition() - SKIP_MS);
        } else if (v == btnFfwd) {
            ijkVideoView.seekTo(ijkVideoView.getCurrentPosition() + SKIP_MS);
        } else if (v == tvBoard && onBoardChangeListener != null) {
            // 竖屏时回调onPortrait,横屏时回调onLandscape,由调用者切换方向
            if (landscape) {
                onBoardChangeListener.onLandscape();
            } else {
                onBoardChangeListener.onPortrait();
            }
            // The flag is flipped after the callback, so the listener sees the old state. For
            // example, starting in portrait, the first click calls onPortrait and then labels the
            // toggle "竖屏".
            landscape = !landscape;
            tvBoard.setText(landscape ? "竖屏" : "全屏");
        }
    }

    /**
     * 处理媒体按键,处理了返回true
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (ijkVideoView == null) {
            return super.dispatchKeyEvent(event);
        }
        // Only the first ACTION_DOWN acts, so holding a key does not toggle playback repeatedly.
        // Up events and repeats of the handled keys are still consumed by returning true.
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0;
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_SPACE:
                if (down) {
                    if (ijkVideoView.isPlaying()) {
                        ijkVideoView.pause(true);
                    } else {
                        ijkVideoView.start();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (down) {
                    ijkVideoView.start();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (down) {
                    ijkVideoView.pause(true);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * 横竖屏切换按钮的回调:竖屏时点击回调onPortrait,横屏时点击回调onLandscape
     */
    public interface OnBoardChangeListener {
        void onPortrait();

        void onLandscape();
    }
}
