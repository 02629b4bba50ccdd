/*
 * Single no-argument callback, getResult, for signalling a result to a listener.
 */
package com.example.he.lookyi.interfaces;

public interface AlertDilogCallBack {
    void getResult();
}
