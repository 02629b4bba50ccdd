/*
 * A ScrollView that forwards each scroll change to a ScrollViewListener. Through a 200 ms
 * debounce, it sends one final call once scrolling pauses. That final call passes the current
 * position as both the new and the old coordinates, which is how a listener can tell it apart from
 * a real move.
 */
package com.example.he.lookyi.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.example.he.lookyi.interfaces.ScrollViewListener;

/**
 * 把滚动位置的变化回调给ScrollViewListener的ScrollView;停止滚动后再回调一次,新旧位置相同
 */
public class MyScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener = null;
    /**
     * Posted only while a listener is set, so scrollViewListener was non-null when the runnable
     * was queued.
     */
    private final Runnable stopped = new Runnable() {
        @Override
        public void run() {
            scrollViewListener.onScrollChanged(MyScrollView.this, getScrollX(), getScrollY(), getScrollX(), getScrollY());
        }
    };

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
            // 200ms内没有新的滚动即算停止
            removeCallbacks(stopped);
            postDelayed(stopped, 200);
        }
    }
}
