/*
 * Shows photo paths as rows of three thumbnails. Tapping a thumbnail opens a full-screen
 * PopupWindow whose ViewPager pages through every photo, starting at the tapped one, with a
 * current/total counter. The list adapter and the inner pager adapter share mList and imageViews,
 * which must hold one pager ImageView per photo, so setList and addList top it up through
 * addImageViews. setActivity must be called before rows are shown or tapped, because it builds the
 * thumbnail options, inflates the popup layout once and looks up the counter views that the click
 * handlers write to.
 */
package com.example.he.lookyi.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.LookYiBaseAdapter;
import com.example.he.lookyi.utils.DisplayUtils;
import com.example.he.lookyi.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 个人页RadioButton -> 模特图片适配器
 */

public class UserPhotoFragmentAdapter extends LookYiBaseAdapter<String> {
    /**
     * Thumbnail load settings, built in setActivity: a square of width pixels, center-cropped,
     * cached in memory, with a placeholder while loading.
     */
    private ImageOptions imageOptions = null;
    private Activity activity;
    /**
     * Pager pages, indexed by photo position. The list only grows, so after setList with a shorter
     * list the extra views remain but are never reached, since the pager count is mList.size().
     */
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * A new window is stored here on every tap; the pager views' click handler dismisses whichever
     * window this field holds at click time.
     */
    private PopupWindow popupWindow; // 弹出窗口
    /**
     * One pager adapter reused by every popup; it reads mList directly, so it sees the list as it
     * is when the pager asks for pages.
     */
    private MyAdapter myAdapter = new MyAdapter();
    private int width;
    /**
     * Popup content, inflated once in setActivity and handed to each new PopupWindow, so the pager
     * and counter views persist between taps.
     */
    private View viewlayout;
    private ViewPager viewPager;
    private TextView popup_tv_left;
    private TextView popup_tv_right;
    private ImageView saveImageView;

    public UserPhotoFragmentAdapter(List mList) {
        super(mList);
    }

    /**
     * Row count is the photo count divided by three, rounded up: 7 photos give 7 / 3 + 1 = 3 rows,
     * 6 give exactly 2, and an empty list gives 0.
     */
    @Override
    public int getCount() {
        // 每行三张图片，不足一行也占一行
        return (super.getCount() % 3 == 0) ?
                super.getCount() / 3 : super.getCount() / 3 + 1;
    }

    /**
     * Replaces the data with a fresh copy, so later addList calls append to this adapter-owned
     * list and not to the caller's list; pager views are topped up before the refresh.
     */
    public void setList(List list) {
        mList = new ArrayList();
        mList.addAll(list);
        addImageViews();
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list without copying it; the popup ImageViews grow to match.
     */
    public void addList(List list) {
        mList.addAll(list);
        addImageViews();
        notifyDataSetChanged();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // Each column gets a third of the screen width minus a third of the 40-dp value converted
        // by dip2px, with each term divided separately: for a 1080-px screen where that value is
        // 120 px, width is 360 - 40 = 320.
        width = DisplayUtils.getWidthPx(activity) / 3 -
                DisplayUtils.dip2px(activity, 40) / 3;

        Drawable loadingDrawable = activity.getResources().getDrawable(R.mipmap.picture);
        imageOptions = new ImageOptions.Builder()
                .setUseMemCache(true)
                .setLoadingDrawable(loadingDrawable)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setSize(width, width) // 设置图片大小
                .setCrop(true)
                .build();

        // Inflated without a parent because it becomes the content view of a PopupWindow, not part
        // of the list.
        viewlayout = LayoutInflater.from(activity).inflate(R.layout.photopopup, null);
        viewPager = (ViewPager) viewlayout.findViewById(R.id.popupwindow_vp);
        popup_tv_left = (TextView) viewlayout.findViewById(R.id.popup_tv_left);
        popup_tv_right = (TextView) viewlayout.findViewById(R.id.popup_tv_right);
        saveImageView = (ImageView) viewlayout.findViewById(R.id.saveImageView);

        // Creates pager views for any photos already passed to the constructor; it needs the
        // activity just set, as each ImageView is built from it.
        addImageViews();
    }

    /**
     * One pager ImageView per photo: onPageSelected and instantiateItem index this list by photo
     * position, so it must hold as many views as mList has items.
     */
    private void addImageViews() {
        // Adds only the shortfall: growing from 5 to 8 photos creates 3 views, and a list that is
        // not longer creates none.
        while (imageViews.size() < mList.size()) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field when clicked, so it closes the popup opened most recently.
                    popupWindow.dismiss();
                }
            });
            imageViews.add(imageView);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_userphoto_gv_item, parent, false);
            viewHolder.leftPhotoImageView = (ImageView) convertView.findViewById(R.id.activity_left_iv_photo);
            viewHolder.centerPhotoImageView = (ImageView) convertView.findViewById(R.id.activity_center_iv_photo);
            viewHolder.rightPhotoImageView = (ImageView) convertView.findViewById(R.id.activity_right_iv_photo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Row position covers indices position*3 to position*3+2, and a slot past the last index
        // is made INVISIBLE so it keeps its space. With 7 photos, row 2 covers 6, 7 and 8: 6 is
        // shown, while 7 and 8 are hidden.
        if (position * 3 > mList.size() - 1) {
            viewHolder.leftPhotoImageView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.leftPhotoImageView.setVisibility(View.VISIBLE);
            // Rebound on every call because convertView may be a recycled row that showed other
            // photos.
            x.image().bind(viewHolder.leftPhotoImageView, ImageUtils.formatPath(mList.get(position * 3)), imageOptions);
            // The listener is replaced on each bind so a recycled slot opens its current photo;
            // position is captured as final for this.
            viewHolder.leftPhotoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The counter is 1-based while initPopWindow takes the 0-based photo index.
                    popup_tv_left.setText(String.valueOf(position * 3 + 1));
                    initPopWindow(position * 3);
                }
            });
        }

        if (position * 3 + 1 > mList.size() - 1) {
            viewHolder.centerPhotoImageView.setVisibility(View.INVISIBLE);  //设置里面看不到，但占位置
        } else {
            viewHolder.centerPhotoImageView.setVisibility(View.VISIBLE);
            x.image().bind(viewHolder.centerPhotoImageView, ImageUtils.formatPath(mList.get(position * 3 + 1)), imageOptions);
            viewHolder.centerPhotoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup_tv_left.setText(String.valueOf(position * 3 + 2));
                    initPopWindow(position * 3 + 1);
                }
            });
        }

        if (position * 3 + 2 > mList.size() - 1) {
            viewHolder.rightPhotoImageView.setVisibility(View.INVISIBLE);  //设置里面看不到，但占位置
        } else {
            viewHolder.rightPhotoImageView.setVisibility(View.VISIBLE);
            x.image().bind(viewHolder.rightPhotoImageView, ImageUtils.formatPath(mList.get(position * 3 + 2)), imageOptions);
            viewHolder.rightPhotoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup_tv_left.setText(String.valueOf(position * 3 + 3));
                    initPopWindow(position * 3 + 2);
                }
            });
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView leftPhotoImageView;
        ImageView centerPhotoImageView;
        ImageView rightPhotoImageView;
    }

    // 弹出popuwindow
    private void initPopWindow(int covernum) {
        // The right-hand counter shows the total photo count, set fresh each time since the list
        // may have grown.
        popup_tv_right.setText(String.valueOf(mList.size()));
        // Setting the adapter again makes the pager rebuild its pages against the current mList
        // before it jumps to the tapped page.
        viewPager.setAdapter(myAdapter);

        viewPager.setOnPageChangeListener(new MyPageChangeListener());

        // Moves the pager to the tapped photo before the window is shown.
        viewPager.setCurrentItem(covernum);

        // A new full-screen window is made for each tap, reusing the single inflated layout.
        popupWindow = new PopupWindow(viewlayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setFocusable(true); // 取得焦点
        // 设置点击弹窗外隐藏自身
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 解决popuwindow不响应点击事件问题

        // The window is anchored to the view with id photo_ll, which must exist in the activity's
        // layout for findViewById to return it.
        popupWindow.showAtLocation((View) activity.findViewById(R.id.photo_ll),
                Gravity.CENTER_VERTICAL, 0, 0);

        // The save button only shows a toast.
        saveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, "下载", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ViewPage页面左右滑动监听事件
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // The pager image loads when its page is built or selected. No options are passed, so
            // it is bound with the library defaults.
            x.image().bind(imageViews.get(i), ImageUtils.formatPath(String.valueOf(mList.get(i))));
            // Keeps the left counter 1-based as the user swipes.
            popup_tv_left.setText(String.valueOf(i + 1));
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    // PopupWindow中ViewPage滑动的适配器
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Pages are photos, not rows, so this is the full list size.
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its ImageView itself.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {

            // Any exception from binding or attaching is caught and ignored, so a page view is
            // still returned below.
            try {
                x.image().bind(imageViews.get(arg1), ImageUtils.formatPath(String.valueOf(mList.get(arg1))));

                // destroyItem leaves pages attached, so a page instantiated again may already have
                // the pager as parent; this check keeps it from being added twice.
                if (imageViews.get(arg1).getParent() == null) {
                    ((ViewPager) arg0).addView(imageViews.get(arg1), 0);
                }
            } catch (Exception e) {
            }
            // While imageViews has one view per photo, the modulo leaves the index unchanged: with
            // 5 views, page 3 returns view 3.
            return imageViews.get(arg1 % imageViews.size());
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {

        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so restoreState has nothing to read.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public void restoreState(Parcelable savedState, ClassLoader loader) {

        }
    }
}
