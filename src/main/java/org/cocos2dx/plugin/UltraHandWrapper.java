/*
 * Holds the static state and SDK calls behind the user plugin: initialization, login, logout, role
 * and level reporting, purchases and payment verification. UserUltraHand forwards to these methods
 * and sets mAdapter, through which results return via UserWrapper.onActionResult with codes such
 * as 1 login success, 2 failure, 3 logout, 4 init, 7 and 8 purchase result. roleInfo is the shared
 * store: initSDK seeds it, refreshSdkStringParam, setZoneId and buyStoreItem fill it, and
 * sendVerifyPay reads it on the GL thread to call the native verifyPayResult. initSDK must run
 * first, since it creates roleInfo and the stored context.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.util.Base64;
import android.util.Log;

import com.belvitec.innotechgamesdk.InnotechSDK;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKPayListener;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.model.PayParamsModel;
import com.belvitec.innotechgamesdk.model.PayResultModel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UltraHandWrapper {

	public static InterfaceUser mAdapter = null;
	public static Context mContext = null;
	public static boolean isDebug = false;
	
	private static boolean isInited = false;
    private static boolean mLogined = false;
    private static boolean waitHandle = false;
    private static Context context;
    public static String mUid = "";
    private static String sessionId = "";
    private static boolean reLogin = false;

    /**
     * Keyed by plain strings. sendVerifyPay parses "playerId" and "zoneId" as ints, so a role
     * login and setZoneId must have set them before any verification.
     */
    private static Map<String,String> roleInfo;
    
    private static  String Event_Token_create 	= "kdgukj";	// 角色创建
    private static  String Event_Token_Login 	= "2e3hhk";	//角色登陆
    private static  String Event_Token_Income 	= "w3f97t";	//CustomEventIncome 角色结束充值流程

	/**
	 * Batch state for singleSupplement: simNum counts the orders received so far and simOrderid
	 * joins them with colons.
	 */
	private static String simOrderid = "";
	private static int simNum = 0;

	/**
	 * Compared exactly against the purchased item in buyStoreItem to choose the flag passed to
	 * showPayWindow.
	 */
	private static String[] monthId = {"com.quadatia.zgjj.m350", "com.quadatia.zgjj.m700", "com.quadatia.zgjj.f1400"};
    
    public static void initSDK(Context ctx, final Hashtable<String, String> cpInfo) {
    	if(!isInited) {
    		final String cannel = cpInfo.get("DISPLAY_NAME");
	    	context = ctx;
	    	roleInfo = new HashMap<String, String>();
	    	roleInfo.put("cpOrder", "unknown");
    		roleInfo.put("itemKey", "unknown");
	    	// Seeds defaults so sendVerifyPay finds cpOrder, itemKey and money even before any
	    	// purchase; the expression yields the string "0.0".
	    	roleInfo.put("money", String.valueOf("0."+0+""));
			((Activity)context).runOnUiThread(new Runnable() {
	
				@Override
				public void run() {
					InnotechSDK.enabledDebug(false);
					InnotechSDK.getInstance().init((Activity)context);

					InnotechMethod.appstart(context, cannel);
					isInited = true;
					UserWrapper.onActionResult(mAdapter, 4, "Init Succeed");

					// Logs the Base64 form of the SHA digest of each signing certificate of this
					// package; lookup or digest failures are ignored without logging.
					showHashKey(context);
				}
			});
    	}
    }

	public static void showHashKey(Context context)
	{
		try
		{
			PackageInfo info = context.getPackageManager ().getPackageInfo (context.getPackageName (), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance ("SHA");
				md.update(signature.toByteArray());
				String keyHash = Base64.encodeToString (md.digest (), Base64.DEFAULT);
				Log.e("KeyHash:", keyHash);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		catch (NoSuchAlgorithmException e)
		{
		}
	}
    
    public static void CreateFloatButton(Context ctx) {
    }
    
    public static void ShowFloatButton(Context ctx, boolean bShow) {
    }
    
    public static boolean isLandscape(Context ctx) {
        Configuration config = ctx.getResources().getConfiguration();
        int orientation = config.orientation;
        // Any other orientation, such as undefined, counts as portrait, so the method returns true
        // only for landscape.
        if(orientation != Configuration.ORIENTATION_LANDSCAPE&&orientation != Configuration.ORIENTATION_PORTRAIT){
        	orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void userLogin(Context ctx) {
    	// On code 200 the uid is stored and the session ID is token and uid joined by an
    	// underscore: token "abc" and uid "42" give "abc_42". Any other code clears mLogined and
    	// reports code 2.
    	InnotechMethod.showLoginWindow(ctx, new IInnotechSDKLoginListener() {
			@Override
			public void onLogin(int code, String msg, LoginResultModel result) {

				Log.e("onLogin", "code:" + code + "msg:" + msg + "result" + result);

				if (code == 200) {
					mUid = result.getUid();
					sessionId = String.format("%s_%s", result.getToken(), mUid);

					result.getUsername();

					mLogined = true;
					UserWrapper.onActionResult(mAdapter, 1, "Login Success");

				} else {
					mLogined = false;
					UserWrapper.onActionResult(mAdapter, 2, "Login Faile");
				}
			}
		});

		InnotechMethod.loginWindowIsShowing();

    }
    
    /**
     * params is split on underscores and read by position. Code 0 only tracks an event. Code 1
     * needs at least seven fields: index 2 is the player ID, 3 the role name, 5 the server ID, and
     * 6 is passed on unchanged. Code 2 reads index 1 and the level at index 2. Other codes do
     * nothing.
     */
    public static void refreshSdkStringParam(String params, int code){
    	String[] pod_params = params.split("_");
		if(code == 0){			
			eventTracking(Event_Token_create);
		}
		else if(code == 1){		
			String playerId = pod_params[2];
			String rolename = pod_params[3];
			String zoneid = pod_params[5];
			//存放到hashmap当中去
			roleInfo.put("serverid", pod_params[5]);
			roleInfo.put("roleName", pod_params[3]);
			roleInfo.put("playerId", pod_params[2]);
			eventTracking(Event_Token_Login);
			
			InnotechMethod.createOrLoginRole(context, zoneid,  pod_params[6],  playerId,
					rolename, new IInnotechSDKListener() {

						@Override
						public void onResult(int code, String msg) {
							Log.e("resultMsg = ","code：" + code + "；" + "msg：" + msg);
						}
					});
		}
		else if(code == 2){
			// Falls back to level 1 when index 2 is not an integer, so "a_b_x" gives 1; a string
			// with fewer than three fields still throws an index exception.
			int level = 1;
			try {
				level = Integer.parseInt(pod_params[2]);
			}catch (NumberFormatException e) {
			}
			InnotechMethod.updateLevel(context, level, pod_params[1], new IInnotechSDKListener() {

				@Override
				public void onResult(int code, String msg) {
					Log.e("resultMsg = ","code：" + code + "；" + "msg：" + msg);
				}
			});
		}
    }

    public static void userLogout() {
    	// Only local state is cleared here, followed by the code 3 report.
    	sessionId = "";
        mLogined = false;
        UserWrapper.onActionResult(mAdapter, 3, "Logout Success");
    }
    
    public static void buyStoreItem(Context ctx, final int pId, final int zId, final String pName, final String item, final float money, final String orderId) {

		String productId = item;
		// The count is every digit of the item ID concatenated: "pack_60_gems" gives 60 and "a1b2"
		// gives 12. An ID with no digits leaves an empty string, and parseInt throws
		// NumberFormatException.
		Pattern p = Pattern.compile("[^0-9]");
		Matcher m = p.matcher(productId);
		String numStr = m.replaceAll("");
		int productCount = Integer.parseInt(numStr);
		
		final PayParamsModel model = new PayParamsModel();
		model.setProductId(productId);  //输入商品ID
		model.setProductCount(productCount);  //输入商品数量
		model.setProductUnit(1);    //输入商品单位
		model.setRoleName(pName);   //输入游戏角色名称，如果没有角色名称则直接传空值
		model.setCurrency("USD");   //输入游戏内币种
		model.setAmount(money);     //输入游戏内价格
		// Stored before the payment window opens, so a later sendVerifyPay reports the most
		// recently requested item.
		roleInfo.put("itemKey", productId);
		roleInfo.put("money", String.valueOf(money));
		roleInfo.put("cpOrder", orderId);

		boolean isMonth = true;
		for (int i=0; i<monthId.length; ++i) {
			if (monthId[i].equals(item)) {
				isMonth = false;
				break;
			}
		}

		InnotechMethod.showPayWindow(ctx, model ,
				new IInnotechSDKPayListener() {

					@Override
					public void onPay(int code, String msg, PayResultModel payResultModel) {
						// A null result counts as failure whatever the code. Otherwise the outcome
						// is also sent to the SDK through express, with express_state 1 on code
						// 200 and 0 otherwise.
						if (payResultModel == null) {
							UserWrapper.onActionResult(mAdapter, 8, "Purchase Failed");
						} else {
							String orderid = payResultModel.getOrderid();
							String partner_orderid = payResultModel.getPartner_orderid();

							int express_state = 0;
							if (code == 200) {
								express_state = 1;
								String currency = payResultModel.getCurrency();
								String amount = payResultModel.getAmount();
								// Set before sendVerifyPay, whose GL-thread task reads it from
								// roleInfo.
								roleInfo.put("orderId", orderid);
								revenueTracking(Event_Token_Income, currency, amount);
								sendVerifyPay("324", "23");
								UserWrapper.onActionResult(mAdapter, 7, "Purchase Success");
							} else {
								UserWrapper.onActionResult(mAdapter, 8, "Purchase Failed");
							}

							InnotechMethod.express(context, roleInfo.get("roleName"), orderid, partner_orderid, express_state, new IInnotechSDKListener() {

								@Override
								public void onResult(int code, String msg) {
									Log.e("resultMsg = ","code：" + code + "；" + "msg：" + msg);
								}
							});
						}
					}
				}, isMonth);
    }
    
    /**
     * Collects the orders of one repair broadcast. The first call starts the string, later calls
     * append with a colon, and when the count reaches size the joined IDs are verified and the
     * counter resets. With size 3 and orders A, B, C the value sent is "A:B:C". Batches must not
     * overlap, since the counter is shared.
     */
    public static void singleSupplement(String orderid, int size) {
    	simNum++;
    	if (simNum == 1) {
			simOrderid = orderid;
		} else {
    		simOrderid = simOrderid + ":" + orderid;
		}
		if (simNum == size) {
			simNum = 0;
			roleInfo.put("orderId", simOrderid);
			sendVerifyPay("补单", "23");
		}
    }

    public static void sendVerifyPay(final String sign, final String signdata) {

		// Runs on the GL thread. parseInt throws NumberFormatException if "playerId" or "zoneId"
		// was never set, because the lookup returns null.
		PluginWrapper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				String playerName = roleInfo.get("roleName");
				String orderId = roleInfo.get("orderId");
				String cpOrder = roleInfo.get("cpOrder");
				String itemKey = roleInfo.get("itemKey");
				String money = roleInfo.get("money");
				String s = roleInfo.get("serverid");
				int cpUid =  Integer.parseInt(roleInfo.get("playerId"));
				int cpZoneid = Integer.parseInt(roleInfo.get("zoneId"));
				verifyPayResult(sign, cpOrder, playerName, orderId, UltraHandWrapper.mUid, itemKey, money, cpUid, cpZoneid);
			}
		});
	}
        
    public static void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        // Forwards activity results to the SDK's login and payment handlers.
        InnotechSDK.googleUser.onActivityResult(requestCode, resultCode, data);
        InnotechSDK.facebookUser.onActivityResult(requestCode, resultCode, data);
        InnotechSDK.googlePay.onActivityResult(requestCode, resultCode, data);
    }

    public static void onStart() {

        InnotechSDK.googleUser.onStart();
    }

    public static void onStop() {

        InnotechSDK.googleUser.onStop();
    }

    public static void destory(Context ctx) {

        InnotechSDK.googlePay.onDestroy();
    }

    /**
     * True only once the Runnable posted by initSDK has run.
     */
    public static boolean SDKInited() {
    	return isInited;
    }
    
    public static String getSDKVersion() {
    	return "2.6.1";
    }
    
    public static String getUserId() {
        return mUid;
    }
    
    public static String getSessionId() {
        return sessionId;
    }
    
    public static boolean isLogined() {
        return mLogined;
    }

    public static void setZoneId(int id) {
    	roleInfo.put("zoneId", String.valueOf(id));
	}
    
    /**
     * Declared native, so their bodies come from a loaded native library; calling one before it is
     * loaded throws UnsatisfiedLinkError.
     */
    public native static void eventTracking(String eventToken);
    
	public native static void revenueTracking(String eventToken, String productId, String price);
    
	public native static void verifyPayResult(String sign, String cpOrder, String playerName, String orderId, String cpUid, 
			  String itemKey, String money, int cpPlayerId, int cpZoneid);

}
