/*
 * Application entry point that initializes xUtils at startup. It also exposes itself through a
 * static getter as a holder for a width and height pair set by other code.
 */
package com.example.he.lookyi.base;

import android.app.Application;

import org.xutils.x;

/**
 * 应用入口：初始化xUtils，并保存列表图片的宽高(dp，由MainActivity按屏幕宽度算出)
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    /**
     * Width and height are 0 until a setter is called.
     */
    private int width;
    private int height;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this Application's onCreate has run.
        instance = this;
        // This must run before any x.view, x.image or xUtils HTTP call in the app.
        x.Ext.init(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
