/*
 * Shows one grid cell per Videobean.TopListBean with its title and cover image, sizing the cover
 * and the title bar from BaseApplication's width and height on every bind. Tapping a cell opens
 * VideoShowActivity with the bean's title, name, uid and polyv_id as extras.
 */
package com.example.he.lookyi.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.activity.VideoShowActivity;
import com.example.he.lookyi.base.BaseApplication;
import com.example.he.lookyi.base.LookYiBaseAdapter;
import com.example.he.lookyi.bean.Videobean;
import com.example.he.lookyi.utils.DisplayUtils;
import com.example.he.lookyi.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 视频页显示视频的适配器
 */

public class VideoFragmentGridViewAdapter extends LookYiBaseAdapter {

    /**
     * Covers are stretched with FIT_XY to the size set on the view, with a corner radius of 10 and
     * memory caching.
     */
    private ImageOptions options = null;
    /**
     * Holds the bean of the latest getView call. The click listener reads mList by position
     * instead, so later binds cannot change which video a cell opens.
     */
    private Videobean.TopListBean topLeftListBean;
    private BaseApplication baseApplication = null;
    ViewGroup.LayoutParams lp;
    LinearLayout.LayoutParams linearParams;

    public VideoFragmentGridViewAdapter(List mList) {
        super(mList);
        baseApplication = BaseApplication.getInstance();

        options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).setRadius(10).setUseMemCache(true).build();
    }

    /**
     * Replaces the data with a fresh copy; items must be TopListBean, as getView casts each one.
     */
    public void setList(List<Videobean.TopListBean> list) {
        mList = new ArrayList();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        topLeftListBean = (Videobean.TopListBean) mList.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the item root's layout_ attributes from XML are not
            // applied.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_video_listview_gv_item, null);
            viewHolder.iv_showicon = (ImageView) convertView.findViewById(R.id.iv_showicon);
            viewHolder.tv_titlebar = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.title_bg = (LinearLayout) convertView.findViewById(R.id.title_bg);
            viewHolder.itemlayout = (LinearLayout) convertView.findViewById(R.id.itemlayout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        /**
         * 绑定数据到View中
         */
        viewHolder.tv_titlebar.setText(topLeftListBean.getTitle());
        // The cast requires iv_showicon to sit inside a LinearLayout. The size is reset on every
        // bind because recycled cells keep earlier params.
        linearParams = (LinearLayout.LayoutParams) viewHolder.iv_showicon.getLayoutParams();
        linearParams.height = DisplayUtils.dip2px(parent.getContext(), baseApplication.getHeight());
        linearParams.width = DisplayUtils.dip2px(parent.getContext(), baseApplication.getWidth());
        viewHolder.iv_showicon.setLayoutParams(linearParams);

        // The title bar matches the cover width and is 20 dp tall.
        lp = viewHolder.title_bg.getLayoutParams();
        lp.width = DisplayUtils.dip2px(parent.getContext(), baseApplication.getWidth());
        lp.height = DisplayUtils.dip2px(parent.getContext(), 20);
        viewHolder.title_bg.setLayoutParams(lp);

        x.image().bind(viewHolder.iv_showicon, ImageUtils.formatPath(topLeftListBean.getCover_url()), options);

        // The listener is set again on each bind so a recycled cell opens the video for its
        // current position.
        viewHolder.itemlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext(), VideoShowActivity.class);
                intent.putExtra("title",((Videobean.TopListBean) mList.get(position)).getTitle());
                intent.putExtra("name",((Videobean.TopListBean) mList.get(position)).getName());
                intent.putExtra("uid",((Videobean.TopListBean) mList.get(position)).getUid());
                intent.putExtra("polyv_id",((Videobean.TopListBean) mList.get(position)).getPolyv_id());
                parent.getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the cell's views so they are looked up only when a cell is first inflated.
     */
    private class ViewHolder {
        private LinearLayout itemlayout;
        private ImageView iv_showicon;
        private TextView tv_titlebar;
        private LinearLayout title_bg;  //标题布局
    }
}
