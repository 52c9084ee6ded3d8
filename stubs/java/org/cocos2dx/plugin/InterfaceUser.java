/*
 * Stand-in for the game engine's (cocos2d-x plugin-x) InterfaceUser: the interface of a user
 * (login) plugin, as the game side calls it.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceUser {

	public void configDeveloperInfo(Hashtable<String, String> devInfo);

	public void OnCreate();

	public void login();

	public void logout();

	public boolean isLogined();

	public String getUserId();

	public String getSessionID();

	public void showFloatButton(boolean showable);

	public void showUserCenter();

	public void setDebugMode(boolean debug);

	public String getPluginVersion();

	public String getSDKVersion();

	public void setPlayerId(int uid);

	public void setZoneId(int sid);

	public void setPlayerName(String playerName);

	public void setZoneName(String zoneName);

	public void setPayUrl(String url);

	public void setSdkStringParam(String params, int code);

	public void buyStoreItem(String item, String desc, String orderId, float money);
}
