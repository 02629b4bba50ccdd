/*
 * A subclass of the support FragmentTabHost that only passes its two constructors through and adds
 * no behaviour.
 */
package com.example.he.lookyi.weight;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 底部导航栏
 */
public class QuickFragmentTabHost extends FragmentTabHost {

    public QuickFragmentTabHost(Context context) {
        super(context);
    }

    public QuickFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
