package com.selvero.precious.pointy.jelly.glass;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A double tap opens the settings activity while the double-tap option is on.
 */
public class LVDE_GestureListener extends GestureDetector.SimpleOnGestureListener
{
	private final Context mCtx;

	public LVDE_GestureListener(Context _ctx)
	{
		mCtx=_ctx;
	}
	@Override
	public boolean onDoubleTap(MotionEvent _e)
	{
		if ( LVDE_WallpaperService.bDoubleTap )
		{
			Launch_LW_SettingsActivity(mCtx);
		}
		return true;
	}
	public static void Launch_LW_SettingsActivity(Context _ctx)
	{
		// FLAG_ACTIVITY_NEW_TASK because _ctx is the service, not an Activity.
		Intent settings_intent=new Intent(_ctx, LW_SettingsActivity.class);
		settings_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_ctx.startActivity(settings_intent);
	}
}
