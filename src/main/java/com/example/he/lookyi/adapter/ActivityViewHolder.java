/*
 * Plain holder for one activity row's views, filled once by ActivityListViewAdapter and kept in
 * the row's tag.
 */
package com.example.he.lookyi.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ActivityViewHolder {
    ImageView ivBackground;
    ImageView ivHead;
    TextView tvNickName;
    TextView tvTitle;
    TextView tvAttend;
    TextView tvTime;
    TextView tvAddress;
    TextView tvSentence;
    TextView tvLike;
}
