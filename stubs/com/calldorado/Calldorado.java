package com.calldorado;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Calldorado caller SDK, an ad-funded SDK that no reachable registry serves.
 * It only logs that it was started.
 */
public class Calldorado
{
	public static void startCalldorado(Activity _activity)
	{
		Log.i("Calldorado", "started by " + _activity.getClass().getName());
	}
}
