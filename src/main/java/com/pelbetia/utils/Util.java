/*
 * Saves and loads strings in the named private preferences file; apply writes in the background,
 * and a missing key loads as empty text.
 */
package com.pelbetia.utils;

import android.content.Context;

public class Util {

	public static void saveString(Context context, String key, String name, String value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static String loadString(Context context, String key, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
	}
}
