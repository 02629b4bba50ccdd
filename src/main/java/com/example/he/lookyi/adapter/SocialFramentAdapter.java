/*
 * Turns social activity entries (SocialReleaseBean.ListBean) into list rows that show title,
 * address, formatted release time and activity date, and reuses rows through a tagged view holder.
 * Tapping a row's linear layout opens the activity detail screen with the entry's id. addList
 * appends a further batch and refreshes the list.
 */
package com.example.he.lookyi.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.activity.SocialInformationActivity;
import com.example.he.lookyi.base.LookYiBaseAdapter;
import com.example.he.lookyi.bean.SocialReleaseBean;
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.utils.TimeUtils;

import java.util.List;

/**
 * 社会活动adapter
 */
public class SocialFramentAdapter extends LookYiBaseAdapter {

    /**
     * Overwritten on every getView call, so the click handler reads its entry from mList by
     * position.
     */
    private SocialReleaseBean.ListBean listBean = null;
    private ActivityManager activityManager = null;

    /**
     * The base adapter keeps the list as mList, and every element must be a
     * SocialReleaseBean.ListBean.
     */
    public SocialFramentAdapter(List mList) {

        super(mList);
        activityManager = ActivityManager.getInstance();
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        listBean = (SocialReleaseBean.ListBean) mList.get(position);
        OneViewHolder oneViewHolder = null;
        // Views are looked up only when a row is first inflated; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            oneViewHolder = new OneViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_social_lv_item, null);
            oneViewHolder.tv_title = (TextView) convertView.findViewById(R.id.fragment_two_tv_title);
            oneViewHolder.tv_address = (TextView) convertView.findViewById(R.id.fragment_two_tv_address);
            oneViewHolder.tv_updatetime = (TextView) convertView.findViewById(R.id.fragment_two_tv_updatetime);
            oneViewHolder.tv_activitytime = (TextView) convertView.findViewById(R.id.fragment_two_tv_activitytime);
            oneViewHolder.social_ll = (LinearLayout) convertView.findViewById(R.id.social_ll);

            convertView.setTag(oneViewHolder);
        } else {
            oneViewHolder = (OneViewHolder) convertView.getTag();
        }
        oneViewHolder.tv_title.setText(listBean.getTitle());
        oneViewHolder.tv_address.setText(listBean.getAddress());
        // Only the release time goes through TimeUtils; the activity date is shown just as the
        // entry returns it.
        oneViewHolder.tv_updatetime.setText(TimeUtils.formatPath(listBean.getRelease_time()));
        oneViewHolder.tv_activitytime.setText(listBean.getDate());

        //跳转到详情页

        oneViewHolder.social_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is replaced on every bind, reads the entry at the captured position
                // when clicked, and passes its id as a string under the key "id".
                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf(((SocialReleaseBean.ListBean) mList.get(position)).getId()));
               activityManager.startNextActivitywithBundle(SocialInformationActivity.class,bundle);

            }
        });


        return convertView;
    }

    /**
     * Adds to the existing entries without clearing them, and refreshes even when the batch is
     * empty.
     */
    public void addList(List date){
        mList.addAll(date);
        notifyDataSetChanged();

    }
    /**
     * Holds one row's child views while that row is recycled.
     */
    private class OneViewHolder {
        private TextView tv_title;
        private TextView tv_address;
        private TextView tv_updatetime;
        private TextView tv_activitytime;
        private LinearLayout social_ll;
    }
}
