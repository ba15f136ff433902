/*
 * Opens the SDK panel activity two seconds after a request, using a static Handler and context.
 * SDK_Activator stores the context, sets bStartCDRequest and posts OPEN_PANEL, which starts
 * SDK_Panel.
 */
package com.selvero.precious.pointy.jelly.glass.SDK;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class SDK_Launcher
{
	private static Context		mCtx=null;
	private static Handler		mHandle=null;
	public static boolean		bStartCDRequest=false;

	public static void SDK_Activator(Context _ctx)
	{
		mCtx=_ctx;
		bStartCDRequest=true;
		Launch_OPEN_PANEL(2000);
	}
	private static void Launch_OPEN_PANEL(int _time)
	{
		mHandle=new Handler();
		mHandle.postDelayed(OPEN_PANEL, _time);
	}

	private static Runnable OPEN_PANEL=new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				mHandle.removeCallbacks(OPEN_PANEL); // remove self callback (Handler) OPEN_PANEL
				mHandle = null;

				// go main panel activity  with FLAG_ACTIVITY_NEW_TASK
				Intent panel_intent=new Intent(mCtx, SDK_Panel.class);
				// A new task is needed because the caller's context need not be an activity.
				panel_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				mCtx.startActivity(panel_intent);
			}
			catch(Exception e) {}
		}
	};
}
