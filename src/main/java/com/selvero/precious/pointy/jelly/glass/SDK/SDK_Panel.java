/*
 * An activity that shows a blank, non-cancelable dialog, starts the SDK after 500 ms, then
 * dismisses the dialog and finishes itself 3 s later. Each step posts the next on a fresh Handler
 * kept in mHandle, so onDestroy can cancel whichever step is still pending.
 */
package com.selvero.precious.pointy.jelly.glass.SDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.calldorado.Calldorado;

public class SDK_Panel extends Activity
{
	private AlertDialog			AD=null;
	private Handler				mHandle=null;

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);

		ShowAlertDialog(SDK_Panel.this);
		Launch_START_SDK(500);
	}
	@Override
	protected void onDestroy()
	{
		if ( mHandle!=null )
		{
			// A null token removes every pending callback and message, which covers either
			// START_SDK or CLOSE_PANEL.
			mHandle.removeCallbacksAndMessages(null);
		}
		if ( AD!=null )
		{
			AD.dismiss();
		}
		super.onDestroy();
	}
	private void ShowAlertDialog(Context _ctx)
	{
		AlertDialog.Builder ADB=new AlertDialog.Builder(_ctx);
		AD=ADB.create();

		// The Back key cannot dismiss it, so it stays up until CLOSE_PANEL or onDestroy.
		AD.setCancelable(false);
		AD.show();
	}
	private void Launch_START_SDK(int _time)
	{
		mHandle=new Handler();
		mHandle.postDelayed(START_SDK, _time);
	}
	private Runnable START_SDK=new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				// If this throws, the catch skips Launch_CLOSE_PANEL, so the dialog stays up and the
				// activity never finishes.
				Calldorado.startCalldorado(SDK_Panel.this);

				mHandle.removeCallbacks(START_SDK); // remove self callback (Handler) START_SDK
				mHandle = null;

				Launch_CLOSE_PANEL(3000);
			}
			catch(Exception e) {}
		}
	};
	private void Launch_CLOSE_PANEL(int _time)
	{
		mHandle=new Handler();
		mHandle.postDelayed(CLOSE_PANEL, _time);
	}
	private Runnable CLOSE_PANEL=new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				mHandle.removeCallbacks(CLOSE_PANEL); // remove self callback (Handler) CLOSE_PANEL
				mHandle = null;

				if ( AD!=null )
				{
					AD.dismiss();
				}

				finish();
			}
			catch(Exception e) {}
		}
	};
}
