/*
 * Tests that the whole string is 1 followed by ten digits; a null argument throws
 * NullPointerException.
 */
package com.example.he.lookyi.utils;

/**
 * 手机号工具
 */
public class PhoneUtils {

    /**
     * 是否为手机号：1开头的11位数字
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles.matches("1\\d{10}");
    }
}
