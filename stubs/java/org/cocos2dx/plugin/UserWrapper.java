/*
 * Stand-in for the game engine's (cocos2d-x plugin-x) UserWrapper: hands a user plugin's
 * action result to the game side. Here the game side is the log (tag "UserWrapper").
 */
package org.cocos2dx.plugin;

import android.util.Log;

public class UserWrapper {

	public static void onActionResult(InterfaceUser adapter, int code, String msg) {
		Log.i("UserWrapper", "onActionResult " + code + " " + msg);
	}
}
