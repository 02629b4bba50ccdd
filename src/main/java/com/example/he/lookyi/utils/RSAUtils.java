/*
 * Builds RSA keys from decimal modulus and exponent strings through KeyFactory, and encrypts a
 * UTF-8 string with the public key. Each method catches every exception, prints it and returns
 * null, so its result has to be checked before use.
 */
package com.example.he.lookyi.utils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA：由十进制的模和指数生成密钥，公钥加密(RSA/ECB/PKCS1Padding)后输出十六进制
 */
public class RSAUtils {

    public static RSAPublicKey getPublicKey(String modulus, String exponent) {
        try {
            // BigInteger(String) reads base 10, so a hex modulus throws NumberFormatException here
            // and the method returns null.
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent));
            return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static RSAPrivateKey getPrivateKey(String modulus, String exponent) {
        try {
            RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(new BigInteger(modulus), new BigInteger(exponent));
            return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 公钥加密，返回小写十六进制密文，失败时返回null
     */
    public static String encryptByPublicKey(String data, RSAPublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 v1.5 padding limits one block to the key size in bytes minus 11, for example
            // 117 bytes for a 1024-bit key. Longer input fails and returns null, and Chinese
            // characters take three UTF-8 bytes each.
            byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Two hex digits are written per ciphertext byte, so a 1024-bit key gives 256
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
