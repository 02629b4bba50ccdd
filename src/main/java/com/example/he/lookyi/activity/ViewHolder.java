/*
 * Plain holder pairing one ImageView with one TextView, with package-level fields and no
 * behaviour.
 */
package com.example.he.lookyi.activity;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    ImageView imageView;
    TextView textView;
}
