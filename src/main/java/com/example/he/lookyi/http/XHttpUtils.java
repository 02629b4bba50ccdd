/*
 * Wraps the asynchronous POST of xUtils, so callers supply only the request parameters and a
 * ResultCallBack that receives the raw reply string.
 */
package com.example.he.lookyi.http;

import com.example.he.lookyi.interfaces.ResultCallBack;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 异步POST：成功时在主线程把返回的字符串交给回调，失败时只打印错误、不回调
 */
public class XHttpUtils {

    public static void doPost(RequestParams params, final ResultCallBack callBack) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A null callBack throws NullPointerException here, and only once the request has
                // succeeded.
                callBack.getResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
