/*
 * Keeps one process-wide stack of activities, which callers push as they open. Its top activity is
 * used as the context for starting the next screen. The pop methods both finish activities and
 * drop them from the stack. currentActivity discards finishing entries left at the top by
 * activities that were closed without popActivity.
 */
package com.example.he.lookyi.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Iterator;
import java.util.Stack;

/**
 * 界面栈：记录打开的界面，跳转时以栈顶界面为起点
 */
public class ActivityManager {
    private static ActivityManager instance;
    private Stack<Activity> activityStack = new Stack<Activity>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * 入栈
     */
    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 关闭该界面并出栈
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            activityStack.remove(activity);
        }
    }

    /**
     * 关闭除cls之外的所有界面
     */
    public void popOtherActivity(Class<?> cls) {
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            // The comparison is by exact class, so a subclass of cls is finished as well.
            if (!activity.getClass().equals(cls)) {
                activity.finish();
                it.remove();
            }
        }
    }

    /**
     * 关闭所有界面
     */
    public void popAllActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }

    public void startNextActivity(Class<?> cls) {
        startNextActivitywithBundle(cls, null);
    }

    public void startNextActivitywithBundle(Class<?> cls, Bundle bundle) {
        Activity activity = currentActivity();
        // The top activity serves as the context of the Intent, so pushActivity must have been
        // called at least once before any start call.
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * 栈顶仍在运行的界面(按返回键关闭的界面不会出栈，这里丢掉)
     */
    private Activity currentActivity() {
        // The loop stops at one element so that lastElement has something to return, even when
        // that element is finishing. With an empty stack, lastElement throws
        // NoSuchElementException.
        while (activityStack.size() > 1 && activityStack.lastElement().isFinishing()) {
            activityStack.pop();
        }
        return activityStack.lastElement();
    }
}
