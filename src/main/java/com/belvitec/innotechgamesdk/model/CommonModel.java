/*
 * Collects device, app and game details into one shared object that callers send along with
 * requests. getInstance creates that object on its first call with every field empty.
 * init(Activity) must run once after that to fill in the values from resources, Build,
 * ConstantsValues and Utils. Later getInstance calls return the same object and refresh its time
 * stamp first. The server, role, channel and advertising-ID fields stay unset until their setters
 * are called, and setCommonModel can replace the shared object entirely.
 */
package com.belvitec.innotechgamesdk.model;

import android.app.Activity;
import android.os.Build;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.util.IntenetUtil;
import com.belvitec.innotechgamesdk.util.Utils;

public class CommonModel {

    private String gameid;//游戏ID
    private String platform;//平台
    private String gamename;//游戏名
    private String serverid;//服务器ID
    private String servername;//服务器名
    private String appversion;//APP版本
    private String applang;//语言
    private String packname;//包名

    private String sdkversion;//SDK版本

    private String mac;//MAC地址
    private String ip;//IP
    private String imei;//IMEI
    private String nettype;//网络类型
    private String osversion;//系统版本
    private String osbrand;//系统品牌
    private String osdevice;//设备名
    private String screen;//分辨率
    private String network_operator;//运营商
    private String timezone;//时区
    private String time;//时间
    private String google_aaid;//google adv id
    private String channel;
    private int roleid;
    /**
     * This static field is the single shared instance. getInstance creates it lazily, and
     * setCommonModel can replace it or set it to null.
     */
    private static CommonModel commonModel = null;

    /**
     * The first call returns a new object whose fields are all null, except roleid, which is 0;
     * even time is not set until init runs. Every later call first overwrites time with the
     * current "yyyy-MM-dd HH:mm:ss" string. For example, two calls a minute apart produce two
     * different time values on the same object.
     */
    public static CommonModel getInstance(){
        if(commonModel == null){
            commonModel = new CommonModel();
        }else {
            commonModel.setTime(Utils.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
        }
        return commonModel;
    }

    /**
     * Fills the device and app fields from the given Activity. serverid and servername are reset
     * to "" until the game reports a server. applang is fixed to "cn" no matter what the device
     * locale is. This method does not assign google_aaid, channel or roleid.
     */
    public void init(Activity context){
        appversion = Utils.getAppVersionName(context);
        applang = "cn";
        platform = ConstantsValues.PLATFORM;
        gameid = context.getString(R.string.game_id);
        sdkversion = ConstantsValues.SDK_VERSION;
        serverid = "";
        servername = "";
        gamename = context.getString(R.string.app_name);
        packname = context.getPackageName();
        mac = Utils.getMac();
        ip = Utils.getLocalIpAddress(context);
        imei = Utils.getImei(context);
        nettype = IntenetUtil.getNetworkState(context);
        network_operator = Utils.getNetworkOperator(context);
        osversion = android.os.Build.VERSION.RELEASE;
        osbrand = Build.BRAND;
        osdevice = Build.MODEL;
        screen = Utils.getScreen(context);
        timezone = Utils.getTimeZone();
        // The time field is set here as well, so a report sent right after init carries a current
        // time stamp even though this object came from the first getInstance call, which does not
        // set one.
        time = Utils.getCurrentDateString("yyyy-MM-dd HH:mm:ss");
        Utils.getAdvertisingId(context);
    }



    /**
     * Returns the current shared object without refreshing time. It returns null if getInstance
     * has never been called or if setCommonModel(null) was used.
     */
    public static CommonModel getCommonModel() {
        return commonModel;
    }

    /**
     * Replaces the shared object. If null is passed, the next getInstance call creates a new
     * object with every field empty, so init must run again.
     */
    public static void setCommonModel(CommonModel commonModel1) {
        commonModel = commonModel1;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getGamename() {
        return gamename;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getApplang() {
        return applang;
    }

    public void setApplang(String applang) {
        this.applang = applang;
    }

    public String getPackname() {
        return packname;
    }

    public void setPackname(String packname) {
        this.packname = packname;
    }

    public String getSdkversion() {
        return sdkversion;
    }

    public void setSdkversion(String sdkversion) {
        this.sdkversion = sdkversion;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getNettype() {
        return nettype;
    }

    public void setNettype(String nettype) {
        this.nettype = nettype;
    }

    public String getOsversion() {
        return osversion;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public String getOsbrand() {
        return osbrand;
    }

    public void setOsbrand(String osbrand) {
        this.osbrand = osbrand;
    }

    public String getOsdevice() {
        return osdevice;
    }

    public void setOsdevice(String osdevice) {
        this.osdevice = osdevice;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getNetwork_operator() {
        return network_operator;
    }

    public void setNetwork_operator(String network_operator) {
        this.network_operator = network_operator;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getGoogle_aaid() {
        return google_aaid;
    }

    public void setGoogle_aaid(String google_aaid) {
        this.google_aaid = google_aaid;
    }

    public int getRoleid() {
        return roleid;
    }

    public void setRoleid(int roleid) {
        this.roleid = roleid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
