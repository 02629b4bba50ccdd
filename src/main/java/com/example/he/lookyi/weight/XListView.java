/*
 * A ListView with a pull-down header and a load-more footer, both built in code. Touch moves near
 * the top resize an inner header box. Releasing past the content height starts a refresh and calls
 * onRefresh, and the header then animates to its content height until stopRefresh collapses it.
 * The footer is added on the first setAdapter; when enabled, tapping it or stopping a scroll with
 * the last row visible calls onLoadMore until stopLoadMore. The caller's own scroll listener is
 * kept aside and forwarded.
 */
package com.example.he.lookyi.weight;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView
 * 头部下拉超过自身高度后松开回调onRefresh,头部显示上次刷新时间;
 * 点击底部或滚动到底部回调onLoadMore
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Finger movement is divided by this factor, so dragging 90 px grows the header by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    private IXListViewListener mListViewListener;
    private OnScrollListener mScrollListener; // 调用者设置的滚动监听
    /**
     * -1 means there is no reference point yet; onTouchEvent sets it from the first event it sees
     * and resets it on release.
     */
    private float mLastY = -1;

    // 头部
    private LinearLayout mHeaderView;
    private LinearLayout mHeaderBox;
    /**
     * Set to 60dp in initWithContext; the visible box height must exceed it to arm a refresh.
     */
    private int mHeaderHeight; // 头部内容高度
    private ImageView mArrow;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private boolean mEnablePullRefresh = true;
    /**
     * True from a release past the threshold until stopRefresh. While it is true, a new pull
     * cannot start another refresh and scroll-triggered load-more is skipped.
     */
    private boolean mPullRefreshing = false;

    // 底部
    private LinearLayout mFooterView;
    private LinearLayout mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterHint;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // Registers on the superclass directly, because the overridden setOnScrollListener only
        // stores the caller's listener for forwarding.
        super.setOnScrollListener(this);
        mHeaderHeight = dp(60);

        // 头部:ListView把高度0当作包裹内容,所以高度可变的是里层,内容贴底
        mHeaderView = new LinearLayout(context);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mHeaderBox = new LinearLayout(context);
        mHeaderBox.setGravity(Gravity.BOTTOM);
        // Height 0 means the header starts collapsed, and updateHeaderHeight changes only the
        // height of this box.
        mHeaderView.addView(mHeaderBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        LinearLayout headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        mArrow = new ImageView(context);
        mArrow.setImageResource(android.R.drawable.arrow_down_float);
        headerContent.addView(mArrow, dp(30), dp(30));
        mHeaderProgress = new ProgressBar(context);
        mHeaderProgress.setVisibility(View.GONE);
        headerContent.addView(mHeaderProgress, dp(30), dp(30));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setPadding(dp(10), 0, 0, 0);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText("下拉刷新");
        texts.addView(mHeaderHint);
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextSize(12);
        texts.addView(mHeaderTime);
        headerContent.addView(texts);
        mHeaderBox.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        addHeaderView(mHeaderView, null, false);

        // 底部
        mFooterView = new LinearLayout(context);
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mFooterContent = new LinearLayout(context);
        mFooterContent.setGravity(Gravity.CENTER);
        mFooterProgress = new ProgressBar(context);
        mFooterProgress.setVisibility(View.GONE);
        mFooterContent.addView(mFooterProgress, dp(24), dp(24));
        mFooterHint = new TextView(context);
        mFooterHint.setPadding(dp(8), 0, 0, 0);
        mFooterContent.addView(mFooterHint);
        mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(50)));
        // The footer content starts hidden and unclickable until setPullLoadEnable(true).
        setPullLoadEnable(false);
    }

    private int dp(int dp) {
        // Converts dp to px with the current display density and truncates; for example, 60dp at
        // density 3 gives 180 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只加一次,保证在最后
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    /**
     * 是否可以下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Child 0 is mHeaderBox; INVISIBLE hides the content while keeping whatever height the box
        // has.
        mHeaderView.getChildAt(0).setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 是否可以加载更多
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling also clears any pending load, so the footer shows "查看更多" again.
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        } else {
            mFooterContent.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
            // setOnClickListener(null) leaves the view clickable, so clickability is switched off
            // explicitly.
            mFooterView.setClickable(false);
        }
    }

    /**
     * 结束刷新,头部收回
     */
    public void stopRefresh() {
        // The flag is cleared before resetHeaderHeight, so the animation targets 0 instead of the
        // content height. Repeated calls do nothing.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    /**
     * 结束加载更多
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    /**
     * 设置头部显示的上次刷新时间
     */
    public void setRefreshTime(String time) {
        mHeaderTime.setText("上次更新时间：" + time);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    private void setHeaderState(int state) {
        mArrow.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
        mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        mArrow.setRotation(state == STATE_READY ? 180 : 0);
        // The arrow points up (rotated 180) only in READY, and LOADING swaps the arrow for the
        // spinner.
        mHeaderHint.setText(state == STATE_READY ? "松开刷新数据" : state == STATE_LOADING ? "正在加载..." : "下拉刷新");
    }

    private void setFooterState(int state) {
        mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        mFooterHint.setText(state == STATE_LOADING ? "正在加载..." : "查看更多");
    }

    private int getVisibleHeight() {
        // Reads the layout params height rather than the measured height, so it returns the value
        // last set, even before layout runs.
        return mHeaderBox.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderBox.getLayoutParams();
        // Clamped at 0, so pushing up past the collapsed header cannot give a negative height.
        lp.height = Math.max(0, height);
        mHeaderBox.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        setVisibleHeight((int) delta + getVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            // Only updates the hint and the arrow; READY here does not start a refresh, which
            // happens on release.
            setHeaderState(getVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
        }
        setSelection(0); // 保持在顶部
    }

    /**
     * 头部收回:刷新中停在内容高度,否则收起
     */
    private void resetHeaderHeight() {
        int from = getVisibleHeight();
        // While refreshing, the header stops at its content height, or stays lower if it was
        // released lower. With a 180 px content height, a header at 150 px stays at 150 and one at
        // 250 px shrinks to 180. Otherwise the header collapses to 0.
        int to = mPullRefreshing ? Math.min(from, mHeaderHeight) : 0;
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void startLoadMore() {
        // 只有已有数据时才加载下一页
        if (!mEnablePullLoad || mPullLoading || getCount() <= getHeaderViewsCount() + getFooterViewsCount()) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        // mPullLoading is set even without a listener, so the footer shows loading until
        // stopLoadMore is called.
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers gestures whose first event here is not ACTION_DOWN, so the first MOVE yields a
        // zero delta.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Resizes only when the first row is visible and the header is already open or the
                // finger moves down. Moving up while the header is open shrinks it.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // ACTION_UP, ACTION_CANCEL and any other action reach this branch and end the
                // gesture.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && getVisibleHeight() > 0) {
                    // Releasing past the content height starts exactly one refresh; releasing
                    // below it just collapses the header.
                    if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > mHeaderHeight) {
                        mPullRefreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                break;
        }
        // The event always reaches ListView too, so normal scrolling and clicks keep working
        // during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 用户滚动停止在最后一项时加载更多
        if (scrollState == SCROLL_STATE_IDLE && !mPullRefreshing && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 刷新和加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
