package com.selvero.lib_overall_png;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher icon: opens the system's live wallpaper chooser and finishes.
 */
public class Launcher_ShortCut_LW_Chooser extends Activity
{
	private static Intent mChooser=null;

	public static void init()
	{
		mChooser=new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
	}
	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);
		// The service has not run yet when the launcher is the first to start the app.
		if ( mChooser==null )
		{
			init();
		}
		startActivity(mChooser);
		finish();
	}
}
