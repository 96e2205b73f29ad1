/*
 * Caches the app's default SharedPreferences in a static field and forwards typed reads and edits
 * to it. getInstance must run once with a Context before any other method, since each of them
 * reads the cached field directly.
 */
package com.melnofen.easytv;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class DefaultSharedPref
{

	static SharedPreferences pref = null;

	public static SharedPreferences getInstance(Context context)
	{
		// Only the first call's context is used; later calls return the cached object whatever
		// context they pass.
		if(pref == null)
		{
			pref = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return pref;
	}

	public static SharedPreferences.Editor edit()
	{
		return pref.edit();
	}

	public static Map<String,?> getAll()
	{
		return pref.getAll();
	}

	public static boolean getBoolean(String key, boolean defValue)
	{
		return pref.getBoolean(key, defValue);
	}

	public static float getFloat(String key, float defValue)
	{
		return pref.getFloat(key, defValue);
	}

	public static int getInt(String key, int defValue)
	{
		return pref.getInt(key, defValue);
	}

	public static long getLong(String key, long defValue)
	{
		return pref.getLong(key, defValue);
	}

	public static String getString(String key, String defValue)
	{
		return pref.getString(key, defValue);
	}
}
