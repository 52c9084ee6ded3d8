/*
 * Implements the InterfaceUser plugin contract by forwarding to UltraHandWrapper. The constructor
 * registers this instance as the result adapter and shares its context, so it must run before
 * OnCreate, which starts SDK init with the info from configDeveloperInfo. Calls that open SDK UI
 * are posted with PluginWrapper.runOnMainThread. The setters keep player and zone values that
 * buyStoreItem passes on later. Static entry points pass lifecycle events and repair batches to
 * the wrapper.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;

import java.util.Hashtable;

public class UserUltraHand implements InterfaceUser{

	private static Context mContext = null;
	protected static String TAG = "UserWing";
	private static InterfaceUser mAdapter = null;

	private static String wingPayUrl;
	private static Hashtable<String, String> devInfo;
	
	private static int playerId;
	private static int zoneId;
	private static String playerName;
	private static String zoneName;
	
	/**
	 * The fields are static, so each new instance replaces the context and adapter for every
	 * caller.
	 */
	public UserUltraHand(Context context) {
		mContext = context;
		mAdapter = this;

		UltraHandWrapper.mAdapter = this;
		UltraHandWrapper.mContext = mContext;
	}
	
	@Override
	public String getUserId() {
		return UltraHandWrapper.getUserId();
	}
	
	@Override
	public void configDeveloperInfo(Hashtable<String, String> devInfo) {
		// Must be set before OnCreate, because initSDK reads "DISPLAY_NAME" from this table.
		this.devInfo = devInfo;
	}

	public static void CreateFloatButton() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				UltraHandWrapper.CreateFloatButton(mContext);
			}
		});
	}

	@Override
	public void showFloatButton(final boolean showable) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				UltraHandWrapper.ShowFloatButton(mContext, showable);
			}
		});
	}
	
	@Override
	public void showUserCenter() { 

	}
    
	@Override
	public void login() {
		// The init and login checks run on the caller's thread; only the login window is posted to
		// the main thread.
		if(!UltraHandWrapper.SDKInited()){
			UserWrapper.onActionResult(mAdapter, 2, "SDK init failed");
		}
		else if(isLogined()){
			UserWrapper.onActionResult(mAdapter, 1, "Already logined!");
		}
		else{
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					UltraHandWrapper.userLogin(mContext);
				}
			});
		}
	}
	
	@Override
	public void logout() {
	    PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                UltraHandWrapper.userLogout();
            }});
    }
	
	@Override
	public boolean isLogined() {
		return UltraHandWrapper.isLogined();
	}


	@Override
	public String getSessionID() {
		return UltraHandWrapper.getSessionId();
	}
	
	@Override
	public void setDebugMode(boolean debug) {
		
	}
	
	@Override
	public void OnCreate() {
		UltraHandWrapper.initSDK(mContext,devInfo);
	}
    
    public static void destory(final Context ctx) {
		UltraHandWrapper.destory(ctx);
	}
	
	@Override
	public String getPluginVersion() {
		return "0.1.0";
	}

	@Override
	public String getSDKVersion() {
		return UltraHandWrapper.getSDKVersion();
	}

	
	@Override
	public void setPlayerId(int uid) {
		playerId = uid;
	}
	
	@Override
	public void setZoneId(int sid) {
		zoneId = sid;
		// Also recorded in roleInfo, where sendVerifyPay parses it.
		UltraHandWrapper.setZoneId(sid);
	}

	@Override
	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	@Override
	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}
	

	@Override
	public void setPayUrl(String url) {
		// Appends a fixed path to the given base URL.
		wingPayUrl = url + "/ultrahandpay";
	}

	@Override
	public void setSdkStringParam(String params, int code) {
		// Null params are dropped here, so the wrapper's split never receives null.
		if (params != null) {
			UltraHandWrapper.refreshSdkStringParam(params, code);
		}
	}
	
	@Override
	public void buyStoreItem (final String item, final String desc, final String orderId, final float money) {
		PluginWrapper.runOnMainThread(new Runnable() {
		@Override
		public void run() {
		UltraHandWrapper.buyStoreItem(mContext, playerId, zoneId, playerName, item, money, orderId);
		}
		});
	}

    public static void onActivityResult (int requestCode, int resultCode,
			Intent data) {

    	UltraHandWrapper.onActivityResult(requestCode, resultCode, data);
	}

	public static void onStart () {

    	UltraHandWrapper.onStart();
	}

	public static void onStop () {
    	UltraHandWrapper.onStop();
	}

	/**
	 * Target of the receiver's reflective lookup, which needs this exact name, static form and
	 * (String, int) signature.
	 */
	public static void singleSupplement(String order, int size) {
    	UltraHandWrapper.singleSupplement(order, size);
	}
}
