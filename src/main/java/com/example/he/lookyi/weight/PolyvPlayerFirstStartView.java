/*
 * A dark full-size cover with a centred "播放" button, added on top of a player's layout before
 * playback starts. show records its arguments and attaches the view as the parent's last child,
 * and hide detaches it. refresh reattaches the view with the stored arguments. Clicks on the
 * button go to the Callback, and nothing happens when none is set.
 */
package com.example.he.lookyi.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * 视频首次播放前盖在播放器上的预览,中间一个播放按钮
 */
public class PolyvPlayerFirstStartView extends FrameLayout {

    private Callback callback;
    private ViewGroup parent;
    private String vid;
    private Activity activity;
    private View titlebar;

    public PolyvPlayerFirstStartView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(20, 20, 20));
        // 点到预览上的事件不传给下面的播放器
        setClickable(true);
        Button start = new Button(context);
        start.setText("播放");
        start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClickStart();
                }
            }
        });
        addView(start, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 盖在播放器所在的布局上显示
     *
     * @param parent   播放器所在的布局
     * @param vid      视频id
     * @param activity 所在界面
     * @param titlebar 标题栏
     */
    public void show(ViewGroup parent, String vid, Activity activity, View titlebar) {
        this.parent = parent;
        this.vid = vid;
        this.activity = activity;
        this.titlebar = titlebar;
        // Detaching first lets show be called again while the view is already shown, because
        // adding a view that still has a parent throws IllegalStateException.
        hide();
        // As the last child it is drawn over the player, and MATCH_PARENT makes it cover the whole
        // parent.
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public boolean isShowing() {
        // Returns true when the view is attached to any parent, not only the one given to show.
        return getParent() != null;
    }

    /**
     * 按新的布局大小重新显示,横竖屏切换后调用
     */
    public void refresh() {
        // Does nothing until show has been called once.
        if (parent != null) {
            show(parent, vid, activity, titlebar);
        }
    }

    public interface Callback {
        void onClickStart();
    }
}
