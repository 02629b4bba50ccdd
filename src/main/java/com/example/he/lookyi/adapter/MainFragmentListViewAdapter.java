/*
 * Fixed two-row menu list for "my follows" and "my fans". Titles and icons come from parallel
 * arrays indexed by position, and rows reuse a MainViewHolder kept in each view's tag.
 */
package com.example.he.lookyi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.he.lookyi.R;

public class MainFragmentListViewAdapter extends BaseAdapter {
    /**
     * Parallel arrays that must stay the same length: getCount uses lvImages.length while getItem
     * and getView also index lvTitle.
     */
    private String []lvTitle={"我的关注","我的粉丝"};
    private int []lvImages={R.mipmap.icon_mine_attention,R.mipmap.icon_mine_fans};
    private MainViewHolder mholder;
    @Override
    public int getCount() {
        return lvImages.length;
    }
    @Override
    public Object getItem(int position) {
        // The item is the row's title string, and its id is simply the position.
        return lvTitle[position];
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated once; recycled rows get their holder back from the tag.
        if (convertView==null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_fragment_main_listview, parent, false);
            mholder = new MainViewHolder();
            mholder.imageView = (ImageView) convertView.findViewById(R.id.view_fragment_main_iv);
            mholder.tvTitle = (TextView) convertView.findViewById(R.id.view_fragment_main_tv_title);
            //设置tag
            convertView.setTag(mholder);
        } else {
            //取出tag
            mholder = (MainViewHolder) convertView.getTag();
        }
        mholder.tvTitle.setText(lvTitle[position]);
        mholder.imageView.setImageResource(lvImages[position]);
        return convertView;
    }

}
