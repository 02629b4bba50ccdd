/*
 * Binds activity entries to ListView rows: getView inflates a row only when none is recycled,
 * caches its views in an ActivityViewHolder kept as the view's tag, and then fills two images
 * through xUtils and the text fields from the current bean. addList appends to the list held by
 * the base adapter, setList replaces its contents, and both refresh the list. The publish time
 * goes through formatTime, which reads the bean's time as seconds.
 */
package com.example.he.lookyi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.LookYiBaseAdapter;
import com.example.he.lookyi.bean.ArctivityBean;
import com.example.he.lookyi.utils.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ActivityListViewAdapter extends LookYiBaseAdapter<ArctivityBean.ListBean> {
    /**
     * Reassigned on every getView call; it only carries the current row's holder from the
     * inflate-or-recycle branch to the binding code.
     */
    private ActivityViewHolder holder;

    public ActivityListViewAdapter(List<ArctivityBean.ListBean> mList) {
        super(mList);
    }

    /**
     * The parameter hides the field, so this.mList is the adapter's own list; the new items are
     * added to it in place.
     */
    public void addList(List<ArctivityBean.ListBean> mList) {
        this.mList.addAll(mList);
        this.notifyDataSetChanged();
    }

    /**
     * 设置内容
     *
     * @param mList
     */
    public void setList(List<ArctivityBean.ListBean> mList) {
        // Clears and refills the existing list instead of swapping the reference, so the base
        // adapter keeps the same list object.
        this.mList.clear();
        this.mList.addAll(mList);
        this.notifyDataSetChanged();

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its views are looked up once. A recycled row gets the holder
        // back from its tag instead.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_fragment_activity_listview, parent, false);
            holder = new ActivityViewHolder();
            holder.ivBackground = (ImageView) convertView.findViewById(R.id.view_fragment_activity_iv_bg);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.view_fragment_activity_iv_head);
            holder.tvNickName = (TextView) convertView.findViewById(R.id.view_fragment_activity_tv_nickName);
            holder.tvAttend = (TextView) convertView.findViewById(R.id.view_fragment_activity_tv_attend);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.view_fragment_activity_tv_title);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.view_fragment_activity_tv_address);
            holder.tvSentence = (TextView) convertView.findViewById(R.id.view_fragment_activity_tv_sentence);
            holder.tvTime = (TextView) convertView.findViewById(R.id.view_fragment_activity_tv_time);
            holder.tvLike = (TextView) convertView.findViewById(R.id.view_fragment_activity_tv_like);
            convertView.setTag(holder);
        } else {
            holder = (ActivityViewHolder) convertView.getTag();
        }
        //获取当前条目的数据
        ArctivityBean.ListBean bean = mList.get(position);
        //活动背景
        x.image().bind(holder.ivBackground, bean.getCover_url());
        //明星头像
        ImageOptions options = new ImageOptions.Builder().setCircular(true).setRadius(DisplayUtils.dip2px(parent.getContext(), 80)).setUseMemCache(true).build();
        x.image().bind(holder.ivHead, bean.getHead_url(), options);

        holder.tvTitle.setText(bean.getTitle());
        holder.tvAttend.setText(bean.getJoin_count() + "人参加");
        holder.tvNickName.setText(bean.getStar_name());
        holder.tvAddress.setText(bean.getArea());
        //设置阅读人数，点赞数
        holder.tvLike.setText(bean.getLike_count() + "+阅读+" + bean.getLike_count());
        //设置明星语录
        holder.tvSentence.setText(bean.getSentence());
        // formatTime turns the seconds into a yyyy-MM-dd date, and the suffix marks it as the
        // publish time.
        holder.tvTime.setText(formatTime(bean.getTime()) + "发布");
        return convertView;
    }

    /**
     * Multiplies by 1000 because Date takes milliseconds. For example, 86400 becomes 86400000 ms,
     * one day after the epoch, formatted in the device's default time zone. A new SimpleDateFormat
     * is built on every call.
     */
    private String formatTime(long time) {
        long t = time * 1000;
        Date date = new Date(t);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }
}
