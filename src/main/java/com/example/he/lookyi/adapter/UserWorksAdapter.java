/*
 * Shows work cover images in rows of two. On a tap it opens VideoShowActivity with the uid, title,
 * name and polyv_id read from jsonAray at the same index as the tapped image. mList supplies the
 * cover paths and jsonAray the launch data, so the two must stay aligned index by index; setList
 * and addList change only mList. setActivity must run before rows are shown, since it builds the
 * image options and supplies the activity that the right-hand cover launches from.
 */
package com.example.he.lookyi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.activity.VideoShowActivity;
import com.example.he.lookyi.base.BaseApplication;
import com.example.he.lookyi.base.LookYiBaseAdapter;
import com.example.he.lookyi.utils.ActivityManager;
import com.example.he.lookyi.utils.DisplayUtils;
import com.example.he.lookyi.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 个人作品的适配器
 */

public class UserWorksAdapter extends LookYiBaseAdapter<String> {
    private ImageOptions imageOptions = null;
    private Activity activity;
    private List<ImageView> imageViews = new ArrayList<>();
    private ImageView image;
    private View viewlayout;
    /**
     * Supplies the cover width and height, read in setActivity.
     */
    private BaseApplication baseApplication; // 基础类
    /**
     * Per-work launch data, indexed like mList; only the constructor sets it.
     */
    private JSONArray jsonAray;
    private ActivityManager activityManager = null;

    public UserWorksAdapter(List mList, JSONArray jsonAray) {
        super(mList);
        this.jsonAray = jsonAray;
        baseApplication = BaseApplication.getInstance();
        activityManager = ActivityManager.getInstance();
    }

    /**
     * 每行两张，不足一行也占一行
     */
    @Override
    public int getCount() {
        // Row count is the item count halved and rounded up: 5 items give 5 / 2 + 1 = 3 rows, and
        // 4 give 2.
        return (super.getCount() % 2 == 0) ?
                super.getCount() / 2 : super.getCount() / 2 + 1;
    }

    /**
     * Appends the items to the current list and refreshes.
     */
    public void setList(List<String> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void addList(List<String> list) {
        // Replaces the data with a fresh copy of the given items.
        mList = new ArrayList();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;

        Drawable loadingDrawable = activity.getResources().getDrawable(R.mipmap.picture);
        // Cover size comes from BaseApplication's width and height values, passed through dip2px.
        int height = DisplayUtils.dip2px(activity, baseApplication.getHeight());
        int width = DisplayUtils.dip2px(activity, baseApplication.getWidth());

        // Covers are center-cropped to that size with a corner radius of 10.
        imageOptions = new ImageOptions.Builder()
                .setUseMemCache(true)
                .setLoadingDrawable(loadingDrawable)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setSize(width, height) // 设置图片大小
                .setRadius(10)
                .setCrop(true)
                .build();

        for (int i = 0; i < 3; i++) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
        }
        image = imageViews.get(0);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_userworks_gv_item, parent, false);
            viewHolder.leftPhotoImageView = (ImageView) convertView.findViewById(R.id.activity_left_iv_photo);
            viewHolder.rightPhotoImageView = (ImageView) convertView.findViewById(R.id.activity_right_iv_photo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Row position covers indices position*2 and position*2+1. With 5 items, row 2 shows index
        // 4, and its right slot stays INVISIBLE to keep its space.
        if (position * 2 > mList.size() - 1) {
            viewHolder.leftPhotoImageView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.leftPhotoImageView.setVisibility(View.VISIBLE);
            x.image().bind(viewHolder.leftPhotoImageView,
                    ImageUtils.formatPath(mList.get(position * 2)), imageOptions);
            viewHolder.leftPhotoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, VideoShowActivity.class);
                    Bundle bundle = new Bundle();//创建
                    // A JSONException here, such as from a missing key, is printed, and the
                    // activity still starts with whichever keys were put before it.
                    try {

                        // String.valueOf turns a value of any JSON type into the string extra.
                        bundle.putString("uid", String.valueOf(jsonAray.getJSONObject(position*2).
                                get("uid")));
                        bundle.putString("title", String.valueOf(jsonAray.getJSONObject(position*2).
                                get("title")));
                        bundle.putString("name", String.valueOf(jsonAray.getJSONObject(position*2).
                                get("name")));
                        bundle.putString("polyv_id", String.valueOf(jsonAray.getJSONObject(position*2).
                                get("polyv_id")));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The left cover launches through ActivityManager with the bundle, while the
                    // right cover starts the activity directly with intent extras.
                    activityManager.startNextActivitywithBundle(VideoShowActivity.class, bundle);
                }
            });
        }

        if (position * 2 + 1 > mList.size() - 1) {
            viewHolder.rightPhotoImageView.setVisibility(View.INVISIBLE);  //设置里面看不到，但占位置
        } else {
            viewHolder.rightPhotoImageView.setVisibility(View.VISIBLE);
            x.image().bind(viewHolder.rightPhotoImageView,
                    ImageUtils.formatPath(mList.get(position * 2 + 1)), imageOptions);
            viewHolder.rightPhotoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, VideoShowActivity.class);
                    try {
                        // Same four keys as the left cover, read at index position*2+1 and turned
                        // into strings by appending an empty string.
                        intent.putExtra("uid", jsonAray.getJSONObject(position*2 + 1).get("uid") + "");
                        intent.putExtra("title", jsonAray.getJSONObject(position*2 + 1).get("title") + "");
                        intent.putExtra("name", jsonAray.getJSONObject(position*2 + 1).get("name") + "");
                        intent.putExtra("polyv_id", jsonAray.getJSONObject(position*2 + 1).get("polyv_id") + "");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    activity.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the two cover views of a recycled row so findViewById runs only when a row is first
     * inflated.
     */
    private class ViewHolder {
        ImageView leftPhotoImageView;
        ImageView rightPhotoImageView;
    }
}
