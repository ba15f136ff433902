package com.selvero.precious.pointy.jelly.glass;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Sound and double-tap check boxes, kept in the SharedPreferences named after the package, which
 * the engines read.
 */
public class LW_SettingsActivity extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(getPackageName());
		addPreferencesFromResource(R.xml.settings);
	}
}
