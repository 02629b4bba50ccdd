/*
 * Turns member entries (MembersBean.ListBean) into list rows that show title, area, formatted
 * time, like and dislike counts and a head image, and reuses inflated rows through a view holder
 * stored as each row's tag. Tapping a row's relative layout shows a success dialog anchored to the
 * layout given in setActivity. A pooled worker thread waits three seconds and then posts the
 * dismiss back to the UI thread. Tapping the row's linear layout opens the member detail screen
 * with the entry's id. setActivity has to be called before any tap, because it supplies both the
 * dialog context and its anchor.
 */
package com.example.he.lookyi.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.activity.MembersActivityInformation;
import com.example.he.lookyi.base.LookYiBaseAdapter;
import com.example.he.lookyi.bean.MembersBean;
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.utils.AlertDilogUtils;
import com.example.he.lookyi.utils.ImageUtils;
import com.example.he.lookyi.utils.ThreadPoolUtils;
import com.example.he.lookyi.utils.TimeUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 会员adapter
 */
public class MembersFragmentAdapter extends LookYiBaseAdapter {
    /**
     * Context for the success dialog; it stays null until setActivity is called.
     */
    private Activity activity;
    /**
     * Built once in the constructor and shared by every row; the memory cache lets rows that
     * scroll back in reuse heads that are already decoded.
     */
    private ImageOptions options = null;
    /**
     * Overwritten on every getView call, so the detail click handler reads the entry from mList by
     * position instead of this field.
     */
    private MembersBean.ListBean bean = null;
    private ActivityManager activityManager = null;
    /**
     * Anchor layout passed to AlertDilogUtils.show; assigned only in setActivity.
     */
    private LinearLayout member_ll;

    /**
     * The base adapter holds the list as mList, and every element must be a MembersBean.ListBean
     * or the cast in getView fails.
     */
    public MembersFragmentAdapter(List mList) {
        super(mList);
        options = new ImageOptions.Builder()
                .setUseMemCache(true)
                .build();
        activityManager = ActivityManager.getInstance();
    }

    public void setActivity(Activity activity, LinearLayout member_ll) {
        this.activity = activity;
        this.member_ll = member_ll;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        bean = (MembersBean.ListBean) mList.get(position);
        OneViewHolder oneViewHolder = null;
        // Child views are looked up only for a newly inflated row; a recycled row already carries
        // its holder as the tag set below.
        if (convertView == null) {
            oneViewHolder = new OneViewHolder();
            // Inflating with a null parent means the layout params on the item layout's root are
            // not resolved against the list.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_members_lv_item, null);
            oneViewHolder.tv_title = (TextView) convertView.findViewById(R.id.fragment_tv_title);
            oneViewHolder.tv_address = (TextView) convertView.findViewById(R.id.fragment_tv_address);
            oneViewHolder.tv_date = (TextView) convertView.findViewById(R.id.fragment_tv_date);
            oneViewHolder.tv_favor = (TextView) convertView.findViewById(R.id.fragment_tv_favor);
            oneViewHolder.tv_against = (TextView) convertView.findViewById(R.id.fragment_tv_against);
            oneViewHolder.rl_activity = (RelativeLayout) convertView.findViewById(R.id.fragment_rl_acivity);
            oneViewHolder.iv_performance = (ImageView) convertView.findViewById(R.id.fragment_iv_performance);
            oneViewHolder.members_fragment_ll = (LinearLayout) convertView.findViewById(R.id.members_fragment_ll);
            // Storing the holder as the tag lets the else branch skip the findViewById calls on
            // recycled rows.
            convertView.setTag(oneViewHolder);
        } else {
            oneViewHolder = (OneViewHolder) convertView.getTag();
        }
        oneViewHolder.tv_title.setText(bean.getTitle());
        oneViewHolder.tv_address.setText(bean.getArea());
        oneViewHolder.tv_date.setText(TimeUtils.formatPath(bean.getTime()));
        // The counts are turned into text first; setText given a bare int would look it up as a
        // string resource id instead.
        oneViewHolder.tv_favor.setText(String.valueOf(bean.getLike()));
        oneViewHolder.tv_against.setText(String.valueOf(bean.getDisLike()));

        //工具设置候补头像
        if (bean.getHead_url() == null) {
            // Only a null head URL falls back to the bundled icon; any other value goes through
            // ImageUtils.formatPath and is loaded asynchronously into this row's ImageView.
            oneViewHolder.iv_performance.setImageResource(R.mipmap.user_headicon);
        } else {
            //工具绑定网络头像
            x.image().bind(oneViewHolder.iv_performance, ImageUtils.formatPath(bean.getHead_url()), options);
        }
        // A new listener is attached on every bind and replaces the one left from the row's
        // previous entry.
        oneViewHolder.rl_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown on the activity from setActivity and attached to member_ll.
                AlertDilogUtils.show(activity, "应聘成功", R.mipmap.success, 1, R.layout.alert_style_one,member_ll);
                // The three-second wait runs on a pool thread so the UI thread stays free, and the
                // dismiss is posted back because dialogs must be handled on the UI thread.
                ThreadPoolUtils.onRunThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            ThreadPoolUtils.onRunUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDilogUtils.dissmiss();
                                }
                            });
                        } catch (InterruptedException e) {
                            // If the wait is interrupted, only the stack trace is printed and no
                            // dismiss is posted.
                            e.printStackTrace();
                        }

                    }
                });

            }
        });

        // Reads the entry again from the captured position when clicked and passes its id as a
        // string under the key "id".
        oneViewHolder.members_fragment_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf(((MembersBean.ListBean) mList.get(position)).getId()));
                activityManager.startNextActivitywithBundle(MembersActivityInformation.class,bundle);
            }
        });
        return convertView;
    }

    /**
     * Appends to the current entries without clearing them or checking for duplicates, then asks
     * the list to re-render.
     */
    public void addList(List date) {
        mList.addAll(date);
        notifyDataSetChanged();

    }

    /**
     * Holds the child views of one row; it is created once for each inflated row and reused while
     * that row is recycled.
     */
    private class OneViewHolder {
        private TextView tv_title;
        private TextView tv_address;
        private TextView tv_date;
        private TextView tv_favor;
        private TextView tv_against;
        private RelativeLayout rl_activity;
        private ImageView iv_performance;
        private LinearLayout members_fragment_ll;


    }


}
