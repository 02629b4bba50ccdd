/*
 * Base for fragments. onCreateView lets xUtils inflate the @ContentView layout and fill the
 * @ViewInject fields. The three init hooks wait until onActivityCreated, so both the views and the
 * host activity are ready when they run.
 */
package com.example.he.lookyi.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.xutils.x;

/**
 * 所有Fragment的基类：注入视图，宿主界面创建完成后依次调用init、initDate、initListener
 * (每次重新创建视图时都会再调用一次)
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned root is the layout inflated from the @ContentView annotation, with the
        // annotated fields already bound.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hooks can run again on the same fragment instance, so a hook that adds listeners or
        // starts loads should tolerate repeated calls.
        init();
        initDate();
        initListener();
    }

    /**
     * 初始化
     */
    public abstract void init();

    /**
     * 初始化数据
     */
    public abstract void initDate();

    /**
     * 初始化事件
     */
    public abstract void initListener();

    public void ShowToast(String text) {
        // The host activity is used as the toast's context.
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
