/*
 * Plays a looping, muted video as a live wallpaper and can add a looping background sound at half
 * volume. The video clip is landscape or portrait, chosen from the surface's width-to-height
 * ratio. The engine rebuilds the video player when the surface changes or becomes visible again,
 * and delays each start by 333 ms through one pending Handler post. It tears the players down when
 * the wallpaper is hidden or destroyed. The sound player is static and shared by all engines,
 * while the video player belongs to the service instance. When the wallpaper becomes visible, it
 * also asks SDK_Launcher to open its panel, once per reset of bStartCDRequest.
 */
package com.selvero.precious.pointy.jelly.glass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.selvero.lib_overall_png.Launcher_ShortCut_LW_Chooser;
import com.selvero.precious.pointy.jelly.glass.SDK.SDK_Launcher;

import java.io.IOException;

public class LVDE_WallpaperService extends WallpaperService {
	/**
	 * Static, so a single sound player spans every engine; kill_mps releases the old one before a
	 * new one is made.
	 */
	private static MediaPlayer mps=null;
	/**
	 * These two flags mirror the check_box_sound and check_box_double_tap preferences, and every
	 * preference change refreshes them.
	 */
	public static boolean bSound = true;
	public static boolean bDoubleTap = true;

	private MediaPlayer mp=null;
	private GestureDetector gs=null;

	/**
	 * Set in the engine's onCreate, handed to the base engine and drawn on by play_ratio.
	 */
	private LVDE_HVSH	new_vsh;
	private void SetGestureDetector(Context _cxt)
	{
		gs = new GestureDetector(_cxt, new LVDE_GestureListener(_cxt));
	}
	/**
	 * Stops, releases and nulls the player, so a second call or a call with no player does
	 * nothing.
	 */
	private void kill_mp()
	{
		if ( mp !=null )
		{
			mp.stop();
			mp.release();
			mp=null;
		}
	}
	// _ratio: 2 = landscape video, 0 = portrait video; played muted
	private void mp_create_start_play(SurfaceHolder _vsh, int _ratio)
	{
		try
		{
			// Releases any earlier player first, so only one video player holds the surface.
			kill_mp();
			mp = new MediaPlayer();
			mp.reset();
			mp.setDisplay(_vsh);
			mp.setLooping(true);

			AssetFileDescriptor afd=null;
			if ( _ratio==2 )
			{
				afd = getResources().openRawResourceFd(R.raw.land);
			}
			if ( _ratio==0 )
			{
				afd = getResources().openRawResourceFd(R.raw.port);
			}

			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
			mp.setVolume(0.0f, 0.0f);
			// The descriptor can be closed as soon as setDataSource returns.
			afd.close();
			// prepare() is synchronous and blocks until the clip is ready to start.
			mp.prepare();
			mp.start();
		}
		catch(IOException ioe)
		{

		}
	}
	public static void kill_mps()
	{
		if ( mps !=null )
		{
			mps.stop();
			mps.release();
			mps=null;
		}
	}
	public static void mps_create_start_play(Context _cxt)
	{
		try
		{
			kill_mps();
			mps = new MediaPlayer();
			mps.reset();
			// No display, because this player carries sound only.
			mps.setDisplay(null);
			mps.setLooping(true);

			AssetFileDescriptor afd=_cxt.getResources().openRawResourceFd(R.raw.sound);
			mps.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
			mps.setVolume(0.5f, 0.5f);
			afd.close();
			mps.prepare();
			mps.start();
		}
		catch(IOException ioe)
		{

		}
	}



	/**
	 * Starts at 1 and is raised on each attach, so only the first two engines of this service get
	 * a surface; a third sees 3 and opens the settings activity instead.
	 */
	private int my_create=1;
	private Handler mHandle = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		Launcher_ShortCut_LW_Chooser.init();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public Engine onCreateEngine()
	{
		return new VideoEngine();
	}
	private class VideoEngine extends Engine
		implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		/**
		 * The two flags alternate, so stopping happens once per start and starting once per stop.
		 */
		private boolean bLetStop=true;
		private boolean bLetStart=false;

		private float mRatio=0.0f;
		/**
		 * Clears mHandle before playing, so the next Launch_POST starts from an empty slot; any
		 * exception is dropped.
		 */
		private Runnable rPOST=new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					mHandle.removeCallbacks(rPOST);
					mHandle=null;

					play_ratio(mRatio);
				}
				catch(Exception e){}
			}
		};

		private SharedPreferences sprefs=null;
		VideoEngine()
		{
			super();

			// Preferences live in a private file named after the package.
			sprefs=getSharedPreferences(getPackageName(), MODE_PRIVATE);
			sprefs.registerOnSharedPreferenceChangeListener(this);

			bSound=sprefs.getBoolean("check_box_sound", true);
			bDoubleTap=sprefs.getBoolean("check_box_double_tap", true);

			// Without this, onTouchEvent is not called and the gesture detector gets no events.
			setTouchEventsEnabled(true);
		}
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
		{
			bSound=prefs.getBoolean("check_box_sound", true);
			bDoubleTap=prefs.getBoolean("check_box_double_tap", true);
		}
		private void Launch_POST(int _time)
		{
			if ( mHandle!=null )
			{
				mHandle.removeCallbacks(rPOST); // one start pending at most
			}
			mHandle=new Handler();
			mHandle.postDelayed(rPOST, _time);
		}

		/**
		 * A ratio of 1.0 or more picks the landscape clip: 1920x1080 gives 1.78 and plays land,
		 * 1080x1920 gives 0.56 and plays port. Sound starts only outside preview and while
		 * enabled.
		 */
		private void play_ratio(float _ratio)
		{
			if ( _ratio >= 1.0f )
			{
				mp_create_start_play(new_vsh, 2);
			}
			else
			{
				mp_create_start_play(new_vsh, 0);
			}
			if ( !(isPreview()) && bSound)
			{
				mps_create_start_play(LVDE_WallpaperService.this);
			}
		}
		@Override
		public void onCreate(SurfaceHolder _holder)
		{
			Context main_app_cxt=LVDE_WallpaperService.this;
			// For example, the first call sees 1, the second sees 2, and the third sees 3 and
			// takes the else branch.
			if ( my_create <= 2 )
			{
				my_create++;

				new_vsh = new LVDE_HVSH(_holder);
				
				super.onCreate(new_vsh);
				if ( !(isPreview()) )
				{
					SetGestureDetector(main_app_cxt);
					Toast.makeText(main_app_cxt, "  LOADING ...  ", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				LVDE_GestureListener.Launch_LW_SettingsActivity(main_app_cxt);
			}
			// Reset here, so the next visible call in onVisibilityChanged asks SDK_Launcher to
			// open its panel again.
			SDK_Launcher.bStartCDRequest=false;
		}
		@Override
		public void onDestroy()
		{
			super.onDestroy();
			if ( !(isPreview()) )
			{
				kill_mp();

				if ( bSound )
				{
					kill_mps();
				}
			}
		}
		@Override
		public void onSurfaceDestroyed(SurfaceHolder _holder)
		{
			super.onSurfaceDestroyed(_holder);

			if ( !(isPreview()) )
			{
				kill_mp();

				if ( bSound )
				{
					kill_mps();
				}
			}
		}
		@Override
		public void onSurfaceChanged(SurfaceHolder _holder, int _format, int _w, int _h)
		{
			// Drops the old video at once; a new one starts after the delay with the clip for the
			// new shape.
			kill_mp();
			// The float cast keeps the fraction, so 1080/1920 gives 0.5625 and not the 0 of
			// integer division. A height of 0 gives infinity, which counts as landscape.
			mRatio = (float)_w/_h;
			if ( bLetStop )
			{
				Launch_POST(333); // shown: restart with the clip for the new shape
			}
		}
		@Override
		public void onVisibilityChanged(boolean _visible)
		{
			super.onVisibilityChanged(_visible);
			if ( bLetStart && _visible )
			{
				bLetStart=false;
				bLetStop=true;
				Launch_POST(333); // delayed start, see play_ratio()
			}
			if ( bLetStop && !(_visible) )
			{
				bLetStart=true;
				bLetStop=false;
				if ( mHandle!=null )
				{
					mHandle.removeCallbacks(rPOST); // a start still pending would play hidden
				}
				kill_mp();
				if ( bSound )
				{
					kill_mps();
				}
			}
			// SDK_Activator sets this flag true, so the panel is requested once until the engine's
			// onCreate clears the flag again.
			if ( !(SDK_Launcher.bStartCDRequest) && _visible )
			{
				SDK_Launcher.SDK_Activator(LVDE_WallpaperService.this);
			}
		}
		@Override
		public void onTouchEvent(MotionEvent event)
		{
			// gs is built only for non-preview engines, so the same test guards this call.
			if ( !(isPreview()) )
			{
				gs.onTouchEvent(event);
			}
		}
	}
}
