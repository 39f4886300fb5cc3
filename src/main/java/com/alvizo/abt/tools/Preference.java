/*
 * Stores string values under caller-given keys in the app's default SharedPreferences. Reads
 * default to "", and writes and removals are committed synchronously.
 */
package com.alvizo.abt.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** * 存取用户信息 */
public class Preference {

	public static String GetPreference(Context context, String Key) {
		SharedPreferences Preference = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key and a stored empty string both return "".
		return Preference.getString(Key, "");
	}

	public static void SetPreference(Context context, String Key, String _Values) {
		SharedPreferences.Editor Editor1 = PreferenceManager.getDefaultSharedPreferences(context).edit();
		Editor1.putString(Key, _Values);
		// commit writes synchronously and returns a success flag, which this method does not
		// check.
		Editor1.commit();
	}
	public static void RemovePreference(Context context, String Key) {
		SharedPreferences.Editor Editor1 = PreferenceManager.getDefaultSharedPreferences(context).edit();
		Editor1.remove(Key);
		Editor1.commit();
	}
}
