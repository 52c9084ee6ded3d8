/*
 * Thin wrappers over android.util.Base64: encode emits a single line with no line breaks, and
 * decode uses the default flags.
 */
package com.quadelor;

/**
 * 标准Base64，供DESCipher使用
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
