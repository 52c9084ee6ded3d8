/*
 * Sorts the device's active connection into one of seven fixed labels. getNetworkState asks
 * ConnectivityManager for the active network and returns "none" when there is none or it is
 * unavailable, and "wifi" for Wi-Fi. For mobile data it maps the radio subtype to a generation
 * label.
 */
package com.belvitec.innotechgamesdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型
 */
public class IntenetUtil {

    /**
     * These string values are exactly what getNetworkState returns, so callers should compare
     * against these constants rather than their own literals.
     */
    public static final String NETWORN_NONE = "none";
    public static final String NETWORN_WIFI = "wifi";
    public static final String NETWORN_2G = "2G";
    public static final String NETWORN_3G = "3G";
    public static final String NETWORN_4G = "4G";
    public static final String NETWORN_5G = "5G";
    public static final String NETWORN_MOBILE = "mobile";

    /**
     * 获取当前网络类型
     */
    public static String getNetworkState(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
        // A network that exists but is not available is reported the same way as having no network
        // at all.
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            return NETWORN_NONE;
        }
        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORN_WIFI;
        }
        if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // The subtype is one of the TelephonyManager network-type constants; for example LTE
            // gives "4G", HSPAP gives "3G" and EDGE gives "2G".
            switch (activeNetInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NETWORN_2G;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return NETWORN_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NETWORN_4G;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return NETWORN_5G;
                // Any mobile subtype not listed above, including ones added in later platform
                // releases, falls back to the generic "mobile" label instead of a generation.
                default:
                    return NETWORN_MOBILE;
            }
        }
        // 其他连接（如有线网络）
        return NETWORN_NONE;
    }
}
