/*
 * Runs the game's main activity on top of Cocos2dxActivity: it loads the native library, keeps the
 * window in immersive full screen, starts TalkingData analytics and the plugin wrapper, and
 * initializes the native side. onCreate stores the instance in msGameMain, which most static
 * helpers dereference, so they must not run before it. PlayMovieByFile stores a name in movieName
 * and posts message 10 to mHandler, which starts MediaPlayerActivity on the main thread, and that
 * activity reads movieName. A screen wake lock follows mAutoLockScreen across pause and resume,
 * and lifecycle events are forwarded by reflection to an optional plugin class.
 */
package com.quadelor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.tendcloud.tenddata.TalkingDataGA;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginWrapper;

public class QuadeLor extends Cocos2dxActivity
{ 
	
	static {
		// Runs when the class is first used, so the native methods are bound before onCreate calls
		// nativeInit; a missing library throws UnsatisfiedLinkError.
		System.loadLibrary("game");
	}

	public String getObbFileName()
	{	
	 	String fileName="";
	 	try	
	 	{ 
     		PackageInfo info=getPackageManager().getPackageInfo(getPackageName(), 0);
			// For versionCode 12 and package com.example.game this gives
			// "main.12.com.example.game.obb"; if the package lookup fails the name is empty.
			fileName="main."+info.versionCode+"."+getPackageName()+".obb";
			Log.e("===fileName===", fileName);
		}catch (PackageManager.NameNotFoundException e)
		{ 
			e.printStackTrace();
			fileName="";
		}
		return fileName;
	}  
		
	 public String getVirtualObbFileFullpath()
	 {
		 // With an empty file name the result is just the OBB directory followed by a slash.
		 String _path = this.getObbDir().getPath() + "/" + this.getObbFileName();
		 Log.e("===_path===", _path);
		 return _path;
	 }
	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		// Every focus change, gained or lost, reapplies the full-screen flags.
		super.onWindowFocusChanged(hasFocus);        
	    hideNavigationBar();
	}
	
	public void hideNavigationBar() 
	{  
		// The LAYOUT flags lay content out behind the system bars, the HIDE and FULLSCREEN flags
		// hide them, and IMMERSIVE_STICKY lets a swipe show them briefly without clearing these
		// flags.
		int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // hide nav bar  
	    
	    View decorView = getWindow().getDecorView();
	    
	    decorView.setSystemUiVisibility(uiFlags);  
	    
	    getWindow().setFlags(  
	            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,  
	            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
	    
	    getWindow().setFlags(  
	            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,  
	            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		hideNavigationBar();
		// True means no wake lock is held, so the screen may lock until DisableAutoLockScreen is
		// called.
		mAutoLockScreen = true; 
		// Set early because static helpers such as exitGame and onCloseGame dereference it.
		msGameMain = this;
		String app_id = "0";
		String channel = "未配置渠道";
		// These defaults are kept only if the package lookup throws; a missing meta-data key makes
		// getString return null instead.
		try 
		{
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(this.getPackageName(),
							PackageManager.GET_META_DATA);
			app_id = appInfo.metaData.getString("TDGA_APP_ID");
			channel = appInfo.metaData.getString("TDGA_CHANNEL_ID");
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		TalkingDataGA.sPlatformType = 1;
		TalkingDataGA.init(this, app_id, channel);

		PluginWrapper.init(this);
		nativeInit();
		PluginWrapper.OnCreate();
		onNewIntent(getIntent());
		// Created on the main thread, so handleMessage and the activity launch run there whatever
		// thread calls PlayMovieByFile.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
	            switch (msg.what) 
	            {
	                case 10:
	                	try
	                	{
	                		Intent intent = new Intent();
				            intent.setClass(msGameMain, MediaPlayerActivity.class);
				            msGameMain.startActivity(intent);
	                	}
	                	catch (Exception e)
	                	{
							// If the movie activity cannot start, the native call it would make at
							// the end of the movie is made here instead.
							MediaPlayerActivity.nativeInit();
						}
	                	break;
	                default:
	                	break;
	            }
	        }
	    };
	    
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent); 
	}


	@Override
	public Cocos2dxGLSurfaceView onCreateView() 
	{
	    Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Gives the plugin wrapper the same GL view that is returned to the base class.
		PluginWrapper.setGLSurfaceView(glSurfaceView);
	    return glSurfaceView;
	}	
	
	@Override
	protected void onDestroy()
	{ 
		// Passing true releases any held wake lock and takes none.
		updatePowerManager(true);
		PluginWrapper.Destory();
		super.onDestroy();
		try
		{			
			// The plugin class may be absent; Class.forName then throws ClassNotFoundException,
			// which is only printed. The Class object passed to invoke is ignored for a static
			// method.
			Class<?> cls = Class.forName("org.cocos2dx.plugin.UserUltraHand");
			
			if (cls != null)
			{
				Method method = cls.getMethod("destory", Context.class);
				method.invoke(cls, msGameMain);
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
	
	@Override
	protected void onPause() 
	{ 
		TalkingDataGA.onPause(this);
	    PluginWrapper.Pause();
	    // The wake lock is dropped on every pause and taken again in onResume only while
	    // mAutoLockScreen is false.
	    updatePowerManager(true);
	    super.onPause();
	    hideNavigationBar();
	}
	 
	@Override
	protected void onResume() 
	{   
	    PluginWrapper.Resume();
	    updatePowerManager(mAutoLockScreen);
	    TalkingDataGA.onResume(this);
	    super.onResume();    
	    hideNavigationBar();
	}

	private void updatePowerManager(boolean bAutoLockScreenOn)
	{
		// Releasing first keeps at most one wake lock held, however often this runs.
		if( this.mWakeLock != null )
		{			
			this.mWakeLock.release();
			this.mWakeLock = null;
		}

		if( !bAutoLockScreenOn)
		{
			// With false, a new bright-screen wake lock keeps the display on until the next call
			// with true, such as from onPause or onDestroy.
			this.mWakeLock = ((PowerManager) this.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
			this.mWakeLock.acquire();
		}
	}
	
	/**
	 * Both helpers require onCreate to have set msGameMain; the flag they store is reapplied on
	 * each resume.
	 */
	public static void DisableAutoLockScreen()
	{ 
		msGameMain.mAutoLockScreen = false;
		msGameMain.updatePowerManager(msGameMain.mAutoLockScreen);
	}
	
	public static void EnableAutoLockScreen()
	{ 
		msGameMain.mAutoLockScreen = true;
		msGameMain.updatePowerManager(msGameMain.mAutoLockScreen);
	}
	
	public static void onCloseGame() 
	{
		PluginWrapper.Destory();
		// finish only schedules the activity's end and System.exit below ends the process right
		// after, so onDestroy may not run, and this method does its own plugin cleanup.
		msGameMain.finish();
		try
		{			
			Class<?> cls = Class.forName("org.cocos2dx.plugin.UserUltraHand");
			
			if (cls != null)
			{
				Method method = cls.getMethod("destory", Context.class);
				method.invoke(cls, msGameMain);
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
		System.exit(0);
	}

	public void javaExitGame()
	{
		 // Builds and shows a dialog, so it must run on the main thread; exitGame arranges that.
		 AlertDialog ad = new AlertDialog.Builder(msGameMain)
			.setTitle("Quit game")
			.setMessage("Do you want to quit the game?")
			.setPositiveButton("Sure",
					new DialogInterface.OnClickListener() 
			{
						public void onClick(DialogInterface dialog, int which)
							{
								QuadeLor.onCloseGame();
							}
			})
			.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener()
			{
						public void onClick(DialogInterface dialog, int which) {}
					}
					).create();
					ad.show();
					return;
			 
	}

	public static void startTutorial()
	{
		 
	}
	 
	public static void endTutorial()
	{
		 
	}
	 
	public static void exitGame()
	{
		  // Posts to the main thread, so exitGame can be called from any thread once msGameMain is
		  // set.
		  msGameMain.runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				  msGameMain.javaExitGame();
			  }
		  });

	}
	 


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean temp = false;
		 
	    // The back key always shows the quit dialog and returns true, so Cancel leaves the game
	    // running; other keys get the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	      {
	    	  AlertDialog ad = new AlertDialog.Builder(msGameMain)
				.setTitle("Quit game")
				.setMessage("Do you want to quit the game?")
				.setPositiveButton("Sure",
						new DialogInterface.OnClickListener() 
				{
							public void onClick(DialogInterface dialog, int which)
								{
									QuadeLor.onCloseGame();
								}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener()
				{
							public void onClick(DialogInterface dialog, int which) {}
						}
						).create();
			
			ad.show();
	    	temp =  true;
	      }
	      else
	      {
	    	temp =  super.onKeyDown(keyCode, event);
	      }
	    return temp ;
	} 
 
	/**
	 * onStop and onStart forward to static no-argument methods of the optional plugin class; a
	 * missing class or method is printed and ignored.
	 */
	protected void onStop()
	{
		super.onStop();
		try
		{			
			Class<?> cls = Class.forName("org.cocos2dx.plugin.UserUltraHand");
			
			if (cls != null)
			{
				Method method = cls.getMethod("onStop");
				method.invoke(cls);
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
 
	protected void onStart()
	{
		super.onStart();
		try
		{			
			Class<?> cls = Class.forName("org.cocos2dx.plugin.UserUltraHand");
			
			if (cls != null)
			{
				Method method = cls.getMethod("onStart");
				method.invoke(cls);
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
	
	protected void onRestart()
	{
		super.onRestart();

	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();

	}

	public static void setIgaId(int id) 
	{

	}
	
	protected void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		super.onActivityResult(requestCode, responseCode, intent);
		try
		{			
			Class<?> cls = Class.forName("org.cocos2dx.plugin.UserUltraHand");
			
			if (cls != null)
			{
				// The int arguments are boxed for invoke and must match the (int, int, Intent)
				// signature looked up here.
				Method method = cls.getMethod("onActivityResult", int.class, int.class, Intent.class);
				method.invoke(cls, requestCode, responseCode, intent);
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

	static QuadeLor msGameMain;

	public static String getVersion() {
		// "1.0.0" is returned when no activity exists yet or the lookup fails; otherwise
		// versionName, which is null if the manifest sets none.
		String _ret = new String("1.0.0");
		if (msGameMain != null) {
			PackageManager pm = msGameMain.getPackageManager();
			if (pm != null) {
				PackageInfo pi;
				try {
					pi = pm.getPackageInfo(msGameMain.getPackageName(), 0);
					if (pi != null) {
						_ret = pi.versionName;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

			}
		}
		return _ret;
	}

	private static native void nativeInit();
    private static Handler mHandler = null;
    /**
     * Written by PlayMovieByFile and read by MediaPlayerActivity.play as the asset path of the
     * movie.
     */
    public static String  movieName = "";
    private static int  iTime = 1;
	protected boolean mAutoLockScreen;
	protected PowerManager.WakeLock mWakeLock;

	private static final int firstTimeExperience = 0;
	private static final int buy          = 1;
	private static final int retension 		= 2;

	/**
	 * Throws if called before onCreate creates mHandler; always returns true, even if the movie
	 * activity then fails to start.
	 */
	public static boolean PlayMovieByFile(String name)
	{
		movieName =name;
    	Message msg =mHandler.obtainMessage(10);
    	mHandler.sendMessage(msg); 
		return true;
	}

	 
}
