/*
 * Prefixes the photo host onto relative paths; null and http-prefixed values are returned
 * unchanged.
 */
package com.example.he.lookyi.utils;

public class ImageUtils {
    public static String formatPath(String url){
        if (url != null && !url.startsWith("http")) {
            return "http://www.photohost.example"+url;
        }
        return url;
    }
}
