/*
 * Plays a movie from the app's assets on a SurfaceView, then returns control to native code
 * through nativeInit. onCreate wires the play button to that hand-off and calls init, which waits
 * 500 ms on one thread and then starts another that runs replay. replay builds a fresh MediaPlayer
 * and play loads QuadeLor.movieName into it; completion also ends in transformToMain. The player
 * field is shared by the worker thread and the main thread, so replay, transformToMain and
 * onDestroy lock the activity. Back tries exit methods of optional plugin classes by reflection.
 */
package com.quadelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.quadatia.battlefield.google.R;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MediaPlayerActivity extends Activity implements SurfaceHolder.Callback
{
	SurfaceView surView;
	SurfaceView surView2;
	SurfaceHolder surHolder;
	Context context;
	AssetManager assetManager;
	Spinner playListSpinner;
	MediaPlayer player = null;
	Bundle bundle = new Bundle();
	Intent intent = new Intent();
 

	/**
	 * Shows a short "release" toast for any message sent to it.
	 */
	Handler handler2 = new Handler()
	{
		public void handleMessage(Message msg)
		{		 
			Toast.makeText( context, "release", Toast.LENGTH_SHORT).show();
		}
	};

	public void onCreate(Bundle savedInstanceState) 
	{
		Log.d("cocos2d-x debug info", "-----------CCL--------MediaPlayerActivity-----onCreate-------------");
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.main);
 
		surView = (SurfaceView) findViewById(R.id.surView);
	
		context = this;
 
		assetManager =context.getAssets();
	    //绑定SufaceHolder
		surHolder = surView.getHolder();
	    //添加一个SurfaceHolder.Callback回调接口
		surHolder.addCallback(this);
 
		 Button play = (Button) findViewById(R.id.play);		 
		 // Skips the movie: stops playback if running, finishes, and calls into native code.
		 play.setOnClickListener(new View.OnClickListener()
		 {
			public void onClick(View v) 
			{
				transformToMain();
			}
		 });

 		 init();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{  
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {  
	    	Class<?> nd91 = null;
	    	try
	    	{
	    		// invoke works for a static method, whose receiver argument is ignored; each
	    		// failure is swallowed so the next plugin is still tried.
	    		nd91 = Class.forName("org.cocos2dx.plugin.UserNd91");
	    		
	    		if (nd91 != null)
	    		{
	    			Method method = nd91.getMethod("ndExit");
	    			method.invoke(nd91);
	    		}
	        } catch (ClassNotFoundException e) {
	        } catch (IllegalArgumentException e) {
	        } catch (IllegalAccessException e) {
	        } catch (InvocationTargetException e) {
	        } catch (NoSuchMethodException e) {
	        } 
			   
			Class<?> qh360 = null;
			try
			{
				qh360 = Class.forName("org.cocos2dx.plugin.UserQH360");
				
				if (qh360 != null)
				{
					Method method = qh360.getMethod("doSdkQuit");
					method.invoke(qh360);
				}
			} catch (ClassNotFoundException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			} catch (NoSuchMethodException e) {
			} 
			
			Class<?> uc = null;
			try
			{
				uc = Class.forName("org.cocos2dx.plugin.UserUC");
				
				if (uc != null)
				{
					Method method = uc.getMethod("exitSDK");
					method.invoke(uc);
				}
			} catch (ClassNotFoundException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			} catch (NoSuchMethodException e) {
			} 
			
		   
			// A variable stays null only when its class was not found, so one found class, even
			// with no matching method, suppresses the dialog.
			if( qh360 == null && nd91 == null && uc == null )
			{
				AlertDialog ad = new AlertDialog.Builder(context)
				.setTitle("退出游戏")
				.setMessage("指挥官真的想退出游戏吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
						QuadeLor.onCloseGame();
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {}
				}
				)
				.create();
				ad.show();					
			}
	        // Back is consumed in both branches, so the default handling does not finish this
	        // activity.
	        return true;  
	    }
	    else 
	    {  
	        return super.onKeyDown(keyCode, event);  
	    } 
	}

	public void init() 
	{  
		new Thread() 
		{ 
			public void run()
			{ 
				try 
				{				 
					// An interrupt skips playback, leaving the user to press play or back.
					sleep(500); 	
					startReplayTh();
				}
				catch(InterruptedException ex) 
				{
				 
				}
			} 
		}.start();
	}

	public void startReplayTh()
	{
		 // This thread has no Looper, so the MediaPlayer created in replay posts its listener
		 // callbacks to the main thread.
		 Thread th = new Thread()
		{
			        public void run()
				{
					 MediaPlayerActivity.this.replay();
				}
		};

		th.start();
	}

	private void play() 
	{
		try 
		{
			player.setDisplay(surHolder);			
			player.reset();
			// openFd works only for assets stored uncompressed; an IOException here is printed and
			// nothing plays.
			AssetFileDescriptor assetFileDescriptor =getAssets().openFd(QuadeLor.movieName);
			player.setDataSource(assetFileDescriptor.getFileDescriptor(),
					assetFileDescriptor.getStartOffset(),  
					assetFileDescriptor.getLength());  
			// Closing the descriptor once setDataSource has returned is allowed, as the player
			// holds its own reference.
			assetFileDescriptor.close();
			// Registered before prepare, because the prepared event is delivered even for the
			// synchronous prepare, and start is called from it.
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {  
				player.start();  //播放  
			}

			});
		 
			player.prepare();
			player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() 
		    {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent)
				{					
					System.out.println(percent);
				}
		    });
		   
			// Reaching the end of the movie hands off exactly as the play button does.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		    { 
				@Override
				public void onCompletion(MediaPlayer mp) 
				{   
					transformToMain(); 
				}
		    }); 
			
		} 
		catch (IllegalArgumentException e)
		{ 
			e.printStackTrace();
		} 
		catch (SecurityException e)
		{ 
			e.printStackTrace();
		}
		catch (IllegalStateException e) 
		{ 
			e.printStackTrace();
		} 
		catch (IOException e) 
		{ 
			e.printStackTrace();
		} 
	}

	private synchronized void replay()
	{
		// the play button or the system may close the screen before the delay is over
		if (isFinishing() || isDestroyed())
		{
			return;
		}
		// Releases any previous player so at most one holds the surface and decoder.
		if (player!= null)
		{
			player.release(); 
		}

		player = new MediaPlayer(); 
		play();
		      
	}
 
	private synchronized void transformToMain()
	{
		// the player is only created after a short delay, so it may not exist yet
		if(player != null && player.isPlaying())
		{
			player.stop();	
		}
		
		finish();
		MediaPlayerActivity.nativeInit();
	}
  
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{
		Log.d("cocos2d-x debug info", "-----------CCL------surfaceChanged--------------------");
	}

	public void surfaceCreated(SurfaceHolder holder) 
	{
		Log.d("cocos2d-x debug info", "-----------CCL------surfaceCreated--------------------");
	}

	public void surfaceDestroyed(SurfaceHolder holder) 
	{  
		Log.d("cocos2d-x debug info", "-----------CCL------surfaceDestroyed--------------------");
		  
	}
 
 
	@Override
	protected void onPause() 
	{
		super.onPause();
		 
	}
 
	@Override
	protected void onDestroy() 
	{
		synchronized (this)
		{
			// Locked like replay so the worker thread cannot create a player while this one is
			// released; after destruction the isDestroyed check in replay stops any new one.
			if(player !=null)
			{
				player.release();
			}
		}

		super.onDestroy();
		 
	}

	/**
	 * Implemented in native code; QuadeLor also calls it when this activity cannot be started.
	 */
	public native static void nativeInit();

}
