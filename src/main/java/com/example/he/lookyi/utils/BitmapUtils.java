/*
 * Downloads an image over HttpURLConnection, with 10-second connect and read timeouts, and decodes
 * it with BitmapFactory.
 */
package com.example.he.lookyi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片下载，须在子线程中调用
 */
public class BitmapUtils {

    /**
     * 下载url对应的图片，失败时返回null
     */
    public static Bitmap getBitMBitmap(String url) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
        } catch (Exception e) {
            // Any failure, including a malformed url or a timeout, is only printed and the result
            // is null. decodeStream can also return null for data it cannot decode.
            e.printStackTrace();
        }
        return bitmap;
    }
}
