/*
 * Renders artist entries in a ListView. Each row shows a rounded head image, a person-or-group
 * label taken from the type field, the fan count, the introduction, the area and a relative
 * last-login time from getTime; the price view is always hidden. setActivity must run before the
 * first getView, because it builds the image options from the Activity's display metrics, and
 * until then options is null. addList appends to the base adapter's list and refreshes.
 */
package com.example.he.lookyi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.he.lookyi.R;
import com.example.he.lookyi.base.LookYiBaseAdapter;
import com.example.he.lookyi.bean.ArtistsBean;
import com.example.he.lookyi.utils.DisplayUtils;
import com.example.he.lookyi.utils.ImageUtils;

import java.util.Date;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ArtistsListViewAdapter extends LookYiBaseAdapter<ArtistsBean.ListBean> {
    private Activity activity;
    /**
     * Shared across getView calls and overwritten each time; it only holds the row that is being
     * bound now.
     */
    private ViewHolder holder = null;
    private ImageOptions options = null;
    /**
     * Scratch field that every getTime call overwrites before returning it.
     */
    String result = "";

    public ArtistsListViewAdapter(List<ArtistsBean.ListBean> mList) {
        super(mList);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // Options for 90dp square, center-cropped, rounded images with memory caching. Every row
        // reuses them.
        options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setUseMemCache(true)
                .setRadius(15)
                .setCrop(true)
                .setSize(DisplayUtils.dip2px(activity, 90), DisplayUtils.dip2px(activity, 90))
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its views are looked up once. Recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_artists_listview, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.view_artists_listview_iv);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.view_artists_listview_tvTitle);
            holder.tvPerson = (TextView) convertView.findViewById(R.id.view_artists_listview_tvperson);
            holder.tvFan = (TextView) convertView.findViewById(R.id.view_artists_listview_tvfan);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.view_artists_listview_tvinfo);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.view_artists_listview_tvaddress);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.view_artists_listview_tvprice);
            holder.tvTime = (TextView) convertView.findViewById(R.id.view_artists_listview_tvtime);
            //设置tag
            convertView.setTag(holder);
        } else {
            //取出tag
            holder = (ViewHolder) convertView.getTag();
        }
        ArtistsBean.ListBean bean = mList.get(position);
        // The head URL goes through ImageUtils.formatPath before xUtils loads it with the shared
        // options.
        x.image().bind(holder.imageView, ImageUtils.formatPath(bean.getHead_url()), options);

        // Type 0 shows "individual"; any other value shows "group".
        if (bean.getType() == 0) {
            holder.tvPerson.setText("个人");
        } else {
            holder.tvPerson.setText("团体");
        }
        holder.tvTitle.setText(bean.getName());
        holder.tvFan.setText(bean.getFansCount() + "粉丝");
        holder.tvInfo.setText(bean.getIntroduce());
        holder.tvAddress.setText(bean.getArea());
        //价格始终隐藏
        holder.tvPrice.setVisibility(View.GONE);
        // The last-login value is converted to a long and read by getTime as seconds since the
        // epoch.
        holder.tvTime.setText(getTime(Long.valueOf(bean.getLast_login())));
        return convertView;
    }

    /**
     * 追加数据并刷新
     *
     * @param date 要追加的数据
     */
    public void addList(List<ArtistsBean.ListBean> date) {
        mList.addAll(date);
        notifyDataSetChanged();
    }

    /**
     * Sorts the elapsed seconds into buckets using integer division. Under 300 s it is "just now".
     * From 300 s to under an hour it shows diff/60 minutes, so 1500 s gives 25 minutes. Under
     * 86400 s it shows hours, under 2592000 s (30 days) days, and under 31104000 s (360 days)
     * months of 30 days; anything larger is "a year ago". A timestamp in the future gives a
     * negative diff, whose diff/300 is at most 0, so it also shows "just now".
     */
    public String getTime(long dateTimeStamp) {
        long now = new Date().getTime() / 1000;
        long diffValue = now - dateTimeStamp;
        if (diffValue / 300 < 1) {
            result = "刚刚";
        } else if (diffValue / 300 >= 1 && diffValue / 3600 < 1) {
            result = diffValue / 60 + "分钟前";
        } else if (diffValue / 3600 >= 1 && diffValue / 86400 < 1) {
            result = diffValue / 3600 + "小时前";
        } else if (diffValue / 86400 >= 1 && diffValue / 2592000 < 1) {
            result = diffValue / 86400 + "天前";
        } else if (diffValue / 2592000 >= 1 && diffValue / 31104000 < 1) {
            result = diffValue / 2592000 + "个月前";
        } else
            result = "一年前";
        return result;
    }
}
