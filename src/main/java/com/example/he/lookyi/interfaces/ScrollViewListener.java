/*
 * Listener receiving a MyScrollView's new and previous x and y scroll positions.
 */
package com.example.he.lookyi.interfaces;

import com.example.he.lookyi.weight.MyScrollView;

public interface ScrollViewListener {
    void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);
}
