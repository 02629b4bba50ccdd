/*
 * Computes request signatures and random strings. getSign copies the parameters into a TreeMap so
 * the keys come out in ascending order. It joins the non-empty pairs other than sign as k=v,
 * appends the app key with no separator and hashes the UTF-8 bytes with MD5. generateLenString
 * draws each character from 62 digits and letters using one shared SecureRandom.
 */
package com.example.he.lookyi.http;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：除sign和空值外的参数按键名排序，拼成k=v&k=v，再接上应用密钥，取MD5(小写十六进制)
 * 纯Java实现，服务端替身也用它校验
 */
public class SecureUtil {
    private static final String APP_KEY = "3f71e97393488b87";
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getSign(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        // Sorting a copy leaves the caller's map untouched and makes the result independent of its
        // iteration order. For example, {b=2, a=1, sign=x} yields "a=1&b=2" before the key; an
        // empty map signs the key alone.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
            String value = entry.getValue();
            if ("sign".equals(entry.getKey()) || value == null || value.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(value);
        }
        sb.append(APP_KEY);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff gives the unsigned byte, so each byte becomes two lowercase
                // hex digits and the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 生成指定长度的随机字母数字串
     */
    public static String generateLenString(int length) {
        // A negative length throws NegativeArraySizeException from the capacity argument, and 0
        // yields an empty string.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
