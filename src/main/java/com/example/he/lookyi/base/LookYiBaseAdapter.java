/*
 * Base list adapter backed by the List passed to the constructor. The count, items and ids all
 * come from that list; subclasses add getView.
 */
package com.example.he.lookyi.base;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类，数据放在mList中，子类可直接读写
 */
public abstract class LookYiBaseAdapter<T> extends BaseAdapter {
    /**
     * This is the same list object the caller passed. Edits made through it show after
     * notifyDataSetChanged.
     */
    protected List<T> mList;

    public LookYiBaseAdapter(List<T> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when items are inserted or removed.
        return position;
    }
}
