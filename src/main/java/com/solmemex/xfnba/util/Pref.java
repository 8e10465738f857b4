/*
 * Static helpers for reading and writing booleans and strings in the same config preferences file
 * used by SettingParameter and MySharedPreferences.
 */
package com.solmemex.xfnba.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static boolean getBooleanDefFalse(String key, Context context) {
		return getSp(context).getBoolean(key, false);
	}

	public static boolean getBooleanDefTrue(String key, Context context) {
		return getSp(context).getBoolean(key, true);
	}

	public static void saveBoolean(String key, boolean value, Context context) {
		// apply writes in the background, unlike the commit used in SettingParameter.
		getSp(context).edit().putBoolean(key, value).apply();
	}

	public static String getString(String key, Context context) {
		// Returns null when the key has never been saved.
		return getSp(context).getString(key, null);
	}

	public static void saveString(String key, String value, Context context) {
		getSp(context).edit().putString(key, value).apply();
	}
}
