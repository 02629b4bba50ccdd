/*
 * Binds a post's image URLs to a grid of square cells. setActivity sizes the image loads so that
 * three cells fit across the screen width minus a 95dp margin, with 20dp of gaps split between the
 * cells. The list holds URL strings, and getView casts each element to String. setActivity must
 * run before binding so the options exist.
 */
package com.example.he.lookyi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.LookYiBaseAdapter;
import com.example.he.lookyi.utils.DisplayUtils;
import com.example.he.lookyi.utils.ImageUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FriendsCommentGridViewAdapter extends LookYiBaseAdapter {
    private ImageOptions options = null;
    private Activity activity;

    public FriendsCommentGridViewAdapter(List mList) {
        super(mList);
    }
    public void setActivity(Activity activity) {
        this.activity = activity;
        // Example: on a 1080 px screen where 95dp is 285 px and 20dp is 60 px, width is 795, so
        // itemwidht = 795/3 - 60/3 = 265 - 20 = 245 px.
        int width = DisplayUtils.getWidthPx(activity) - DisplayUtils.dip2px(activity, 95);
        int itemwidht = width / 3 - DisplayUtils.dip2px(activity, 20) / 3;
        options = new ImageOptions.Builder().setUseMemCache(true).setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP).setSize(itemwidht, itemwidht).build();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String url = (String) mList.get(position);
        OneViewHolder oneViewHolder = null;
        // A new cell is inflated once and its ImageView is kept in the tag; recycled cells reuse
        // it.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_friends_gridview_item, parent, false);
            oneViewHolder = new OneViewHolder();
            oneViewHolder.icon = (ImageView) convertView.findViewById(R.id.item_imageview);
            convertView.setTag(oneViewHolder);
        } else {
            oneViewHolder = (OneViewHolder) convertView.getTag();
        }
        x.image().bind(oneViewHolder.icon, ImageUtils.formatPath(url), options);
        return convertView;
    }

    /**
     * 为gridview添加数据
     *
     * @param date 要追加的数据
     */
    public void addList(List date) {
        // Appends in place to the base adapter's list and refreshes the grid.
        mList.addAll(date);
        notifyDataSetChanged();
    }

    private class OneViewHolder {
        private ImageView icon;
    }
}
