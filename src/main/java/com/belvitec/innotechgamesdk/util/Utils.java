/*
 * Static helpers that gather device and app details, check login input formats, hash passwords and
 * keep one stored account row per username. The version, MAC, IP and IMEI lookups catch their
 * expected failure, log it and return "" instead of throwing. The advertising ID is not returned;
 * it arrives later in CommonModel from a background thread.
 */
package com.belvitec.innotechgamesdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;

/**
 * 设备信息、账号保存等工具方法
 */
public class Utils {

    /**
     * 获取当前时间的字符串
     */
    public static String getCurrentDateString(String format) {
        return DateUtil.getCurrentDateString(format);
    }

    /**
     * 获取APP版本名
     */
    public static String getAppVersionName(Context context) {
        try {
            // Looks up this app's own package; a NameNotFoundException is logged and gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            L.e(e.getMessage());
            return "";
        }
    }

    /**
     * 获取wlan0的MAC地址（AA:BB:CC:DD:EE:FF），没有时返回""
     */
    public static String getMac() {
        try {
            // Only the interface named "wlan0" is consulted; a device without it, or one that
            // reports no hardware address, gets "".
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            if (wlan == null) {
                return "";
            }
            byte[] address = wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                // The separator goes before every byte except the first, so there is no trailing
                // colon.
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // %02X prints a byte's unsigned value as two uppercase digits, e.g. -86 as "AA",
                // so six bytes give "AA:BB:CC:DD:EE:FF".
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            L.e(e.getMessage());
            return "";
        }
    }

    /**
     * 获取本机第一个非回环的IPv4地址，没有时返回""
     */
    public static String getLocalIpAddress(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // Interfaces and their addresses are walked in the order the platform reports them, so
            // with several active networks the result depends on that order; IPv6 addresses are
            // skipped.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            L.e(e.getMessage());
        }
        return "";
    }

    /**
     * 获取IMEI，没有权限或取不到时返回""
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission getDeviceId throws SecurityException, which also
            // yields ""; a null ID becomes "" as well.
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            L.e(e.getMessage());
            return "";
        }
    }

    /**
     * 获取运营商名称
     */
    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    /**
     * 获取分辨率，如 1080x1920
     */
    public static String getScreen(Context context) {
        // Both sizes come from the current display metrics, so the order follows the present
        // orientation, e.g. "1920x1080" in landscape.
        return getScreenWidth(context) + "x" + getScreenHeight(context);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 获取时区ID，如 Asia/Shanghai
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * 在后台线程获取Google广告ID，取到后保存到CommonModel
     */
    public static void getAdvertisingId(final Context context) {
        // getAdvertisingIdInfo blocks and must not run on the main thread, so it runs on a new
        // thread; this method returns at once, and the ID is only in CommonModel after that thread
        // finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    CommonModel.getInstance().setGoogle_aaid(id);
                } catch (Exception e) {
                    L.e("getAdvertisingId error: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 判断服务是否在运行（类名以name结尾）
     */
    public static boolean isServiceRunning(Context context, String name) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; because matching is by suffix,
        // "AlarmService" would also match a class named "MyAlarmService".
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().endsWith(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 密码加密后发给服务器
     */
    public static String md5pass(String password) {
        // The result is the 32-character lowercase hex digest from MD5Util of the prefix followed
        // by the password.
        return MD5Util.md5(ConstantsValues.PASSWORD_PRE + password);
    }

    /**
     * 用户名：字母开头，6-20位字母或数字
     */
    public static boolean isRightToUsername(String username) {
        // One leading letter plus 5 to 19 letters or digits gives a total length of 6–20: "a12345"
        // passes, while "1abcde" and "abc" fail.
        return username.matches("^[a-zA-Z][a-zA-Z0-9]{5,19}$");
    }

    /**
     * 密码：6-20位字母或数字
     */
    public static boolean isRightToPassword(String password) {
        // There is no letter-first rule here: "123456" passes, while "12345" and "pass_word" fail.
        return password.matches("^[a-zA-Z0-9]{6,20}$");
    }

    /**
     * 保存账号，同一用户名只保存一条：已存在则更新，否则插入
     */
    public static void saveOrUpdateUser(AccountModel model) {
        // The lookup uses only the username; copying the first match's id onto the model makes
        // update overwrite that row instead of adding a duplicate.
        List<AccountModel> list = AccountModel.find(AccountModel.class, "username = ?", model.getUsername());
        if (list.size() > 0) {
            model.setId(list.get(0).getId());
            model.update();
        } else {
            model.save();
        }
    }

    /**
     * 删除保存的账号
     */
    public static void deleteUser(String username, String usertype) {
        // Deletes only rows matching both the username and the usertype; if nothing matches,
        // nothing is deleted.
        AccountModel.deleteAll(AccountModel.class, "username = ? and usertype = ?", username, usertype);
    }
}
