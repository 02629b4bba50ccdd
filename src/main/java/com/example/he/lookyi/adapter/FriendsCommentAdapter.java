/*
 * Shows friend posts in a list, each row with an avatar, name, content, time and a grid of the
 * post's images. Tapping a grid image opens a full-screen popup whose ViewPager pages through that
 * post's images, with a "current / total" counter. The field bean is shared state: getView sets it
 * to each row it binds, a grid click resets it to that row's item, and the pager adapter, the page
 * listener and addImageViews all read it. The popup views are inflated once in setActivity, which
 * must run before getView or any click. The pool of pager ImageViews only grows and is reused by
 * every popup.
 */
package com.example.he.lookyi.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.LookYiBaseAdapter;
import com.example.he.lookyi.bean.FriendsCommentBean;
import com.example.he.lookyi.utils.DisplayUtils;
import com.example.he.lookyi.utils.ImageUtils;
import com.example.he.lookyi.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FriendsCommentAdapter extends LookYiBaseAdapter {
    private ImageOptions options = null;
    private FriendsCommentGridViewAdapter friendsCommentGridViewAdapter;
    private Activity activity;
    /**
     * Written by getView and by grid clicks, and read by the pager code. It holds whichever post
     * was bound or clicked most recently.
     */
    private FriendsCommentBean.ListBean bean = null;
    private TextView popup_tv_left, popup_tv_right;
    private PopupWindow popupWindow;
    private ViewPager viewPager;
    /**
     * Pool of pager pages. It grows to the largest image count seen and never shrinks, so extra
     * views stay after a post with fewer images is shown.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    private View viewlayout;
    public FriendsCommentAdapter(List mList) {
        super(mList);
    }
private ImageView saveImageView;
    /**
     * Unlike addList, this adopts the caller's list reference, so later addList calls change that
     * same list.
     */
    public void setList(List mList) {
        this.mList = mList;
        this.notifyDataSetChanged();
    }
    public void addList(List mList) {
        this.mList.addAll(mList);
        this.notifyDataSetChanged();
    }
    /**
     * Must be called before getView; it builds the popup views.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        // Circular 70dp avatars with memory caching; the popup layout below is inflated once and
        // reused by every popup.
        options = new ImageOptions.Builder().setUseMemCache(true).setCircular(true).setSize(DisplayUtils.dip2px(activity, 70), DisplayUtils.dip2px(activity, 70)).build();
        viewlayout = LayoutInflater.from(activity).inflate(R.layout.photopopup, null);
        viewPager = (ViewPager) viewlayout.findViewById(R.id.popupwindow_vp);
        popup_tv_left = (TextView) viewlayout.findViewById(R.id.popup_tv_left);
        popup_tv_right = (TextView) viewlayout.findViewById(R.id.popup_tv_right);
        saveImageView = (ImageView) viewlayout.findViewById(R.id.saveImageView);
    }

    /**
     * One pager ImageView per image of the current bean: the pages are indexed by image position.
     */
    private void addImageViews() {
        // Tops the pool up to the current post's image count. For example, a pool of 3 and a post
        // with 5 images adds 2 views, while a post with 2 images adds none. Clicking any page
        // dismisses the popup stored in popupWindow.
        while (imageViews.size() < bean.getImg_url().size()) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            imageViews.add(imageView);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // bean is overwritten for every row bound. itemBean captures this row's post so the grid
        // click can restore it, because by click time bean holds whatever row was bound last.
        bean = (FriendsCommentBean.ListBean) mList.get(position);
        final FriendsCommentBean.ListBean itemBean = bean;
        OneViewHolder oneViewHolder = null;
        if (convertView == null) {
            oneViewHolder = new OneViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_friends_listview_item, null);
            oneViewHolder.friends_name = (TextView) convertView.findViewById(R.id.friends_name);
            oneViewHolder.friends_connect = (TextView) convertView.findViewById(R.id.friends_connect);
            oneViewHolder.friens_time = (TextView) convertView.findViewById(R.id.friens_time);
            oneViewHolder.activity_pinglun = (ImageView) convertView.findViewById(R.id.activity_pinglun);
            oneViewHolder.friends_head = (ImageView) convertView.findViewById(R.id.friends_head);
            oneViewHolder.myGridView = (MyGridView) convertView.findViewById(R.id.activity_friends_gv);
            convertView.setTag(oneViewHolder);
        } else {
            oneViewHolder = (OneViewHolder) convertView.getTag();
        }
        // A post without a head URL shows the bundled default icon.
        if (bean.getHead_url() == null) {
            oneViewHolder.friends_head.setImageResource(R.mipmap.user_headicon);
        } else {
            x.image().bind(oneViewHolder.friends_head, ImageUtils.formatPath(bean.getHead_url()), options);
        }
        oneViewHolder.friends_name.setText(bean.getName());
        oneViewHolder.friends_connect.setText(bean.getContent());
        oneViewHolder.friens_time.setText(bean.getRelease_time());
        // A new grid adapter is created on every bind and sized by the Activity given to it.
        friendsCommentGridViewAdapter = new FriendsCommentGridViewAdapter(bean.getImg_url());
        friendsCommentGridViewAdapter.setActivity(activity);
        oneViewHolder.myGridView.setAdapter(friendsCommentGridViewAdapter);
        oneViewHolder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //弹窗展示被点击条目的图片
                bean = itemBean;
                // The counter is 1-based, so tapping the first image shows "1".
                popup_tv_left.setText(String.valueOf(position + 1));
                initPopWindow(position);
            }
        });
        return convertView;
    }

    /**
     * The order matters: the pool is grown first so the pager has a view per image, then the total
     * is set and the adapter attached before the current page is chosen. Each call creates a new
     * PopupWindow, and the page click listeners dismiss the most recent one. The popup is anchored
     * to photo_ll, so the Activity's layout must contain that view.
     */
    private void initPopWindow(int position) {
        addImageViews();
        popup_tv_right.setText(String.valueOf(bean.getImg_url().size()));
        viewPager.setAdapter(myAdapter);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        viewPager.setCurrentItem(position);
        popupWindow = new PopupWindow(viewlayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation((View) activity.findViewById(R.id.photo_ll), Gravity.CENTER_VERTICAL, 0, 0);
        saveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save icon only shows a "download" toast.
                Toast.makeText(activity,"下载",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private class OneViewHolder {
        private MyGridView myGridView;
        private ImageView friends_head;
        private ImageView activity_pinglun;
        private TextView friens_time, friends_connect, friends_name;

    }

    /**
     * Reports the current post's image count and serves pages from the pool by position; state
     * saving and the update hooks do nothing.
     */
    private class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return bean.getImg_url().size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // destroyItem leaves pages in the pager, so a pooled view may already have a parent
            // and is added only when it has none. Exceptions from adding or loading are swallowed,
            // and the returned page is taken modulo the pool size.
            try {
                //View 已有父组件时不再重复添加
                if (imageViews.get(position).getParent() == null) {
                    ((ViewPager) container).addView(imageViews.get(position), 0);
                }
                x.image().bind(imageViews.get(position), ImageUtils.formatPath(String.valueOf(bean.getImg_url().get(position))));
            } catch (Exception e) {
            }
            return imageViews.get(position % imageViews.size());
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageSelected(int position) {
            // Reloads the selected page's image and moves the 1-based counter to the new position.
            x.image().bind(imageViews.get(position), ImageUtils.formatPath(String.valueOf(bean.getImg_url().get(position))));
            popup_tv_left.setText(String.valueOf(position + 1));
        }
    }

    /**
     * One pager adapter instance is shared by every popup this adapter opens.
     */
    private MyAdapter myAdapter = new MyAdapter();
}
