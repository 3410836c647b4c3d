/*
 * Reads the main and apps server addresses from the default shared preferences and falls back to
 * the AcvBase defaults when a key is unset. Each getter reads the store afresh, so values written
 * later under these keys take effect on the next call.
 */
package com.hd.factory.cool.car.wallpapers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.hd.factory.cool.car.wallpapers.acv.AcvBase;

/**
 * The servers the app reads from, as host[:port], kept in the default shared preferences.
 */
public class MySharedPreferences {
	SharedPreferences preferences;

	public MySharedPreferences(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getMainServer() {
		return preferences.getString("mainServer", AcvBase.DEFAULT_MAINSERVER);
	}

	public String getAppsServer() {
		return preferences.getString("appsServer", AcvBase.DEFAULT_APPSSERVER);
	}
}
