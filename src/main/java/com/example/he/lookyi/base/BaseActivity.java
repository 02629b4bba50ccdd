/*
 * Base for every screen. After super.onCreate, xUtils inflates the @ContentView layout and fills
 * the @ViewInject fields. Then init, initDate and initListener run in that fixed order, so each
 * hook can rely on injected views and on whatever the earlier hooks set up.
 */
package com.example.he.lookyi.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import org.xutils.x;

/**
 * 所有界面的基类：注入@ContentView/@ViewInject后依次调用init、initDate、initListener
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before the hooks. Until it runs, every @ViewInject field is null.
        x.view().inject(this);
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

    /**
     * Shows a short toast with this activity as the context.
     */
    public void ShowToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
