/*
 * Shows a list of videos two to a row. Row p draws the items at indices 2p and 2p+1 of the base
 * adapter's mList. Both cover images are sized from the width and height held by the application
 * object, then loaded through xUtils with the image options built once in the constructor. The
 * list is either replaced or appended to, and both paths call notifyDataSetChanged so getCount
 * recomputes the row count. Tapping either half of a row starts VideoShowActivity with that item's
 * title, name, uid and polyv_id as extras.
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

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class VideoFragmentListViewAdapter extends LookYiBaseAdapter {
    /**
     * Reassigned at the start of every getView call, so it only ever holds the holder of the row
     * being bound at that moment.
     */
    private ViewHolder viewHolder = null;
    /**
     * LeftlistBean and RightlistBean are per-call scratch values set at the top of getView;
     * RightlistBean is null when the row's right slot lies past the end of mList.
     */
    private Videobean.ListBean LeftlistBean;
    private Videobean.ListBean RightlistBean;
    /**
     * Reused for the left and then the right image within one getView call.
     */
    LinearLayout.LayoutParams linearParams;
    ViewGroup.LayoutParams lp;
    /**
     * Shared by every image bind: FIT_XY stretches the picture to the box sized in getView, radius
     * 10 rounds the corners, and the memory cache is on.
     */
    private ImageOptions options = null;
    private  BaseApplication baseApplication = null;
    /**
     * The list is handed to the base adapter and read back here as mList; every item is cast to
     * Videobean.ListBean, so it must hold only those.
     */
    public VideoFragmentListViewAdapter(List mList) {
        super(mList);
        options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setRadius(10)
                .setUseMemCache(true)
                .build();
        // Kept for the image width and height that getView reads on each call.
        baseApplication = BaseApplication.getInstance();
    }

    /**
     * Clears before adding, so afterwards the rows show only aginlist and no earlier items stay
     * ahead of it.
     */
    public void setArrayListagin(List<Videobean.ListBean> aginlist) {
        mList.clear();
        mList.addAll(aginlist);
        notifyDataSetChanged();
    }
    /**
     * Appends at the end, so existing rows keep their positions. Example: 5 items make 3 rows;
     * adding 2 gives 7 items and 4 rows, and the old last row now shows items 4 and 5 instead of a
     * lone item 4.
     */
    public void setArrayList(List<Videobean.ListBean> List) {
        mList.addAll(List);
        notifyDataSetChanged();
    }

    /**
     * Two items a row; an odd last item gets a row of its own, with the right half hidden.
     */
    @Override
    public int getCount() {
        // Integer rounding up of half the item count: 0 items give 0 rows, 5 give (5+1)/2 = 3, 6
        // give 3.
        return (super.getCount() + 1) / 2;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A fresh holder is only filled when a new row view is inflated; for a recycled view it is
        // replaced by the one stored in the view's tag.
        viewHolder = new ViewHolder();
        // For position 2 these are items 4 and 5; an odd last row has no right item.
        LeftlistBean = (Videobean.ListBean) mList.get(position * 2);
        RightlistBean = position * 2 + 1 < mList.size() ? (Videobean.ListBean) mList.get(position * 2 + 1) : null;

        if (convertView == null) {
            // Inflating without a root means the layout_ attributes on the XML root are not turned
            // into layout params here.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_video_listview_item, null);
            viewHolder.fragment_kanakn_iv_left_pic = (ImageView) convertView.findViewById(R.id.fragment_kanakn_iv_left_pic);
            viewHolder.fragment_kanakn_iv_right_pic = (ImageView) convertView.findViewById(R.id.fragment_kanakn_iv_right_pic);
            viewHolder.fragment_kanakn_tv_left_content = (TextView) convertView.findViewById(R.id.fragment_kanakn_tv_left_content);
            viewHolder.fragment_kanakn_tv_left_name = (TextView) convertView.findViewById(R.id.fragment_kanakn_tv_left_name);
            viewHolder.fragment_kanakn_tv_right_content = (TextView) convertView.findViewById(R.id.fragment_kanakn_tv_right_content);
            viewHolder.fragment_kanakn_tv_right_name = (TextView) convertView.findViewById(R.id.fragment_kanakn_tv_right_name);
            viewHolder.leftlinearlayout = (LinearLayout) convertView.findViewById(R.id.kankan_listview_item_leftlinearlayout);
            viewHolder.rightlinearlayout = (LinearLayout) convertView.findViewById(R.id.kankan_listview_item_rightlinearlayout);
            // The tag lets a recycled row skip all eight findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The cast needs the image's parent in the row layout to be a LinearLayout.
        linearParams = (LinearLayout.LayoutParams) viewHolder.fragment_kanakn_iv_left_pic.getLayoutParams(); //取控件imageview当前的布局参数
        // Sizes are read on every bind, recycled or not, so both images always take the currently
        // stored dimensions converted to pixels for this screen.
        linearParams.height = DisplayUtils.dip2px(parent.getContext(), baseApplication.getHeight());// 按应用保存的宽高设置图片尺寸
        linearParams.width = DisplayUtils.dip2px(parent.getContext(), baseApplication.getWidth());
        viewHolder.fragment_kanakn_iv_left_pic.setLayoutParams(linearParams);  //使设置好的布局参数应用到左边的imageview

        linearParams = (LinearLayout.LayoutParams) viewHolder.fragment_kanakn_iv_right_pic.getLayoutParams(); //取控件imageview当前的布局参数
        linearParams.height = DisplayUtils.dip2px(parent.getContext(), baseApplication.getHeight());// 按应用保存的宽高设置图片尺寸
        linearParams.width = DisplayUtils.dip2px(parent.getContext(), baseApplication.getWidth());
        viewHolder.fragment_kanakn_iv_right_pic.setLayoutParams(linearParams);  //使设置好的布局参数应用到右边的imageview

        // Bound on every call, so a recycled row's old cover is replaced; the URL goes through
        // ImageUtils.formatPath first.
        x.image().bind(viewHolder.fragment_kanakn_iv_left_pic, ImageUtils.formatPath(LeftlistBean.getCover_url()),options);
        viewHolder.fragment_kanakn_tv_left_content.setText(LeftlistBean.getTitle());
        viewHolder.fragment_kanakn_tv_left_name.setText(LeftlistBean.getName());
        // INVISIBLE keeps the right half's space in the layout. The visibility is set on both
        // branches because a recycled view may come from an odd last row where it was hidden.
        viewHolder.rightlinearlayout.setVisibility(RightlistBean == null ? View.INVISIBLE : View.VISIBLE);
        // With no right item, the hidden half keeps the texts and image it last showed.
        if (RightlistBean != null) {
            x.image().bind(viewHolder.fragment_kanakn_iv_right_pic, ImageUtils.formatPath(RightlistBean.getCover_url()),options);
            viewHolder.fragment_kanakn_tv_right_content.setText(RightlistBean.getTitle());
            viewHolder.fragment_kanakn_tv_right_name.setText(RightlistBean.getName());
        }


        //左边和右边点击事件
        viewHolder.leftlinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners read mList by position when tapped rather than using the fields
                // above, which by then hold whatever row was bound last.
                Intent intent = new Intent(parent.getContext(), VideoShowActivity.class);
                intent.putExtra("title", ((Videobean.ListBean) (mList.get(position * 2))).getTitle());
                intent.putExtra("name", ((Videobean.ListBean) (mList.get(position * 2))).getName());
                // The uid is sent as a String through String.valueOf, whatever its type in the
                // bean.
                intent.putExtra("uid", String.valueOf(((Videobean.ListBean) (mList.get(position * 2))).getUid()));
                intent.putExtra("polyv_id", ((Videobean.ListBean) (mList.get(position * 2))).getPolyv_id());
                parent.getContext().startActivity(intent);

            }
        });
        // Reads index position*2+1; on a row without a right item this half is invisible.
        viewHolder.rightlinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext(), VideoShowActivity.class);
                intent.putExtra("title", ((Videobean.ListBean) (mList.get(position * 2 + 1))).getTitle());
                intent.putExtra("name", ((Videobean.ListBean) (mList.get(position * 2 + 1))).getName());
                intent.putExtra("uid", String.valueOf(((Videobean.ListBean) (mList.get(position * 2 + 1))).getUid()));
                intent.putExtra("polyv_id", ((Videobean.ListBean) (mList.get(position * 2 + 1))).getPolyv_id());
                parent.getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches one row's eight views: for each half, the picture, the title text (content), the name
     * text and the clickable layout.
     */
    private class ViewHolder {
        ImageView fragment_kanakn_iv_left_pic;
        ImageView fragment_kanakn_iv_right_pic;
        TextView fragment_kanakn_tv_left_content;
        TextView fragment_kanakn_tv_left_name;
        TextView fragment_kanakn_tv_right_content;
        TextView fragment_kanakn_tv_right_name;
        LinearLayout leftlinearlayout;
        LinearLayout rightlinearlayout;
    }
}
