/*
 * Wraps Android's Base64 encoder with NO_WRAP, so the output has no line breaks.
 */
package com.belvitec.innotechgamesdk.util;

/**
 * 标准Base64编码（不换行），用于参数签名
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
