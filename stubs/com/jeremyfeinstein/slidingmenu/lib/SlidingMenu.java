/*
 * Stand-in for the SlidingMenu library, which can't be had here; written from the app's callers
 * (MainActivity, VideoFragment). A FrameLayout holding the behind (menu) view under the above
 * (content) view; opening slides the content aside by the behind width.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单
 */
public class SlidingMenu extends FrameLayout {

    /** 菜单在左侧 */
    public static final int LEFT = 0;
    /** 只让内容部分滑动 */
    public static final int SLIDING_CONTENT = 1;
    /** 在内容任意位置都可拖出菜单 */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private View mMenu;
    private View mContent;
    private int mBehindOffset;
    private boolean mFadeEnabled = true;
    private int mMode = LEFT;
    private float mBehindScrollScale = 0.33f;
    private float mFadeDegree = 0.33f;
    private int mTouchModeAbove;
    private CanvasTransformer mAboveTransformer;
    private CanvasTransformer mBehindTransformer;
    private final List<View> mIgnoredViews = new ArrayList<View>();

    private float mOpen; // 打开的比例,0为关闭,1为完全打开
    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mDownOpen;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 菜单打开后内容露出的宽度
     */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
    }

    public void setMode(int mode) {
        // The mode is stored but never read, so the menu always opens from the left, whereas the
        // library also offers right and left-right modes and places the menu for them.
        mMode = mode;
    }

    /**
     * 菜单相对内容的滑动比例
     */
    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setAboveCanvasTransformer(CanvasTransformer t) {
        mAboveTransformer = t;
    }

    public void setBehindCanvasTransformer(CanvasTransformer t) {
        mBehindTransformer = t;
    }

    /**
     * 在这些控件上横向拖动不会拖出菜单
     */
    public void addIgnoredView(View v) {
        mIgnoredViews.add(v);
    }

    /**
     * 把activity的内容移到菜单之上
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored: only the activity's content view is moved, whatever style is
        // passed, whereas the library's window style moves the whole window content, action bar
        // included.
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 内容没有背景时用窗口背景,免得透出菜单
        if (content.getBackground() == null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            content.setBackgroundResource(a.getResourceId(0, 0));
            a.recycle();
        }
        mContent = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyOpen();
    }

    public void setMenu(int res) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = LayoutInflater.from(getContext()).inflate(res, this, false);
        addView(mMenu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyOpen();
    }

    public void toggle() {
        animateTo(mOpen > 0 ? 0 : 1);
    }

    public void showContent() {
        animateTo(0);
    }

    private int getBehindWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOpen, target);
        // The duration is fixed at 250 ms for any distance, whereas the library works out its
        // settle time from the distance and the fling speed.
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOpen((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setOpen(float open) {
        mOpen = Math.max(0, Math.min(1, open));
        applyOpen();
    }

    /**
     * 按打开比例摆放内容和菜单
     */
    private void applyOpen() {
        int behindWidth = getBehindWidth();
        if (mContent != null) {
            mContent.setTranslationX(mOpen * behindWidth);
        }
        if (mMenu != null) {
            mMenu.setTranslationX(-(1 - mOpen) * behindWidth * mBehindScrollScale);
            mMenu.setVisibility(mOpen > 0 ? VISIBLE : INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMenu != null) {
            mMenu.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyOpen();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        CanvasTransformer t = child == mContent ? mAboveTransformer : child == mMenu ? mBehindTransformer : null;
        canvas.save();
        if (t != null) {
            t.transformCanvas(canvas, mOpen);
        }
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        // 菜单随关闭变暗
        if (child == mMenu && mFadeEnabled && mOpen < 1) {
            canvas.drawColor(Color.argb((int) (255 * mFadeDegree * (1 - mOpen)), 0, 0, 0));
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOpen = mOpen;
                mDragging = false;
                // 打开时点内容部分,交给onTouchEvent收起菜单
                return mOpen > 0 && ev.getX() >= mContent.getTranslationX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Only the full-screen touch mode starts a drag here, so any other value, such as
                // the library's margin mode that drags from a strip at the edge, never opens the
                // menu by dragging.
                if (mTouchModeAbove == TOUCHMODE_FULLSCREEN && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(dy) && !inIgnoredView((int) mDownX, (int) mDownY)
                        && (mOpen > 0 || dx > 0)) {
                    mDragging = true;
                    mDownX = ev.getX();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int behindWidth = getBehindWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop) {
                    mDragging = true;
                    mDownX = ev.getX();
                    dx = 0;
                }
                if (mDragging && behindWidth > 0) {
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                    setOpen(mDownOpen + dx / behindWidth);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    animateTo(mOpen > 0.5f ? 1 : 0);
                } else {
                    showContent();
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    private boolean inIgnoredView(int x, int y) {
        Rect rect = new Rect();
        int[] loc = new int[2];
        int[] self = new int[2];
        getLocationOnScreen(self);
        for (View v : mIgnoredViews) {
            v.getLocationOnScreen(loc);
            rect.set(loc[0] - self[0], loc[1] - self[1], loc[0] - self[0] + v.getWidth(), loc[1] - self[1] + v.getHeight());
            if (v.isShown() && rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 绘制内容或菜单前变换画布,percentOpen为打开的比例
     */
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }
}
