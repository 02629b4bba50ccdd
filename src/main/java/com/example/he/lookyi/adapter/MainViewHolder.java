/*
 * Holds one menu row's icon and title views for MainFragmentListViewAdapter.
 */
package com.example.he.lookyi.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MainViewHolder {
    ImageView imageView;
    TextView tvTitle;
}
