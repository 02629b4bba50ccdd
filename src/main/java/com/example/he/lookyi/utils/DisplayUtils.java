/*
 * Reads the screen size and density from the display metrics of the context, to convert between dp
 * and px.
 */
package com.example.he.lookyi.utils;

import android.content.Context;

/**
 * 屏幕尺寸及dp、px换算
 */
public class DisplayUtils {

    public static int getWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For
        // example, 10.3dp at density 2.0 gives 20.6 + 0.5 = 21.1, so the result is 21.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
