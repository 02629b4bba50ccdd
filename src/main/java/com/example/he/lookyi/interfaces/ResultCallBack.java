/*
 * Callback delivering one string result, named url, to its listener.
 */
package com.example.he.lookyi.interfaces;

public interface ResultCallBack {
    void getResult(String url);
}
