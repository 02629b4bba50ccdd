/*
 * Supplies a fixed list of prebuilt views to a welcome ViewPager. Each page's view is added to the
 * container when the page is created and removed when it is destroyed, and the view itself serves
 * as the page key.
 */
package com.example.he.lookyi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 欢迎页ViewPager的适配器,每页是一个现成的View
 */
public class WelcomeFragmentViewPagerAdapter extends PagerAdapter {

    /**
     * This is the caller's list, not a copy. Changes to it must be followed by
     * notifyDataSetChanged.
     */
    private List<View> mList;

    public WelcomeFragmentViewPagerAdapter(List<View> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity comparison works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view must be removed so it has no parent when it is added again on paging back.
        // addView throws for a view that already has a parent.
        container.removeView((View) object);
    }
}
