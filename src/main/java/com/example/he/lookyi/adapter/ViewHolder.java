/*
 * Holds one image view and seven text views of a list row.
 */
package com.example.he.lookyi.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    ImageView imageView;
    TextView tvTitle, tvInfo, tvTime, tvPerson, tvPrice, tvAddress, tvFan;
}
