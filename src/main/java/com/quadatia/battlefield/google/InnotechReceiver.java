/*
 * Receives a broadcast carrying a list of order IDs under "order_repair" and hands each one, with
 * the list size, to UserUltraHand.singleSupplement through reflection. Passing the total lets the
 * receiving side tell when the last order of the batch has arrived. Reflection failures are
 * printed, and the loop goes on with the next order.
 */
package com.quadatia.battlefield.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class InnotechReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		ArrayList<String> listOrderId = (ArrayList<String>)intent.getSerializableExtra("order_repair");
		if (null != listOrderId && listOrderId.size() > 0) {
			int order_total = listOrderId.size();
			for (String order : listOrderId) {
				try {
					Class<?> cls = Class.forName("org.cocos2dx.plugin.UserUltraHand");
					if (null != cls) {
						Method method = cls.getMethod("singleSupplement", String.class, int.class);
						// The target is static, so the object argument to invoke is ignored;
						// passing cls only fills that slot.
						method.invoke(cls, order, order_total);
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
