/*
 * Stand-in for the game engine's (cocos2d-x plugin-x) PluginWrapper: keeps the activity and the GL view,
 * creates plugins by class name for the native side (initPlugin), forwards the activity's lifecycle,
 * and runs tasks on the main thread or on a single thread standing for the GL thread.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PluginWrapper {

	private static final String TAG = "PluginWrapper";

	private static Activity sActivity = null;
	private static GLSurfaceView sGLSurfaceView = null;
	private static Handler sMainThreadHandler = null;
	// 代替 GL 线程 (daemon, 不阻止进程退出)
	private static ExecutorService sGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "GLThread");
			t.setDaemon(true);
			return t;
		}
	});
	private static List<Object> sPlugins = new ArrayList<Object>();

	public static void init(Activity activity) {
		sActivity = activity;
		sMainThreadHandler = new Handler(Looper.getMainLooper());
		sPlugins.clear();
	}

	public static void setGLSurfaceView(GLSurfaceView view) {
		sGLSurfaceView = view;
	}

	// native 端按类名创建插件
	public static Object initPlugin(String classFullName) {
		try {
			Class<?> c = Class.forName(classFullName);
			Object plugin = c.getDeclaredConstructor(Context.class).newInstance(sActivity);
			sPlugins.add(plugin);
			return plugin;
		} catch (Exception e) {
			Log.i(TAG, "initPlugin " + classFullName + " failed", e);
			return null;
		}
	}

	public static void OnCreate() {
		for (Object plugin : sPlugins) {
			if (plugin instanceof InterfaceUser) {
				((InterfaceUser) plugin).OnCreate();
			}
		}
	}

	public static void Pause() {
		if (sGLSurfaceView != null) {
			sGLSurfaceView.onPause();
		}
	}

	public static void Resume() {
		if (sGLSurfaceView != null) {
			sGLSurfaceView.onResume();
		}
	}

	public static void Destory() {
		sPlugins.clear();
	}

	public static void runOnMainThread(Runnable r) {
		sMainThreadHandler.post(r);
	}

	public static void runOnGLThread(Runnable r) {
		sGLThread.execute(r);
	}
}
