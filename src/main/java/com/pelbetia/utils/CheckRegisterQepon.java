/*
 * Checks whether a companion package is installed and has stored the value "QRegistered", and only
 * then sets the counter kept by Variable.setTimes to 0. The constructor stores the activity in a
 * static field that every static method reads, so it must run before cekRegister. getPreference
 * reads a string from the companion package's shared preferences through a package context; any
 * failure returns an empty string, which never equals the registered value.
 */
package com.pelbetia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class CheckRegisterQepon {

	static Activity activity;

	public CheckRegisterQepon(Activity act) {
		activity = act;
	}

	// resets the counter when the companion app is installed and registered
	public static void cekRegister() {

		if (isPackageInstalled("com.qepon", activity.getApplicationContext())) {
			if (getPreference().equals("QRegistered")) {
				Variable.setTimes(activity.getApplicationContext(), 0);
			}
		}
	}

	private static boolean isPackageInstalled(String packagename,
			Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which maps
			// to false.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@SuppressWarnings("unused")
	private static void openQeponReg() {
		Intent intent = activity.getPackageManager()
				.getLaunchIntentForPackage("com.qepon");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	@SuppressWarnings("unused")
	private static void openQepon() {
		Uri uri = Uri
				.parse("https://play.google.com/store/apps/details?id=com.qepon");
		Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent2);
		activity.finish();
	}

	private static String getPreference() {
		String preferneValue = "";
		try {
			Context ctx = activity.getApplicationContext();
			Context friendContext = ctx.createPackageContext("com.qepon",
					Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences pref = friendContext.getSharedPreferences(
					"ExtQeponValidation", Context.MODE_WORLD_READABLE);
			preferneValue = pref.getString("ExtQeponValidation", "");
			Log.w("QeponValid", preferneValue);
		} catch (Exception e) {
			Log.w("QeponValid", "eror");
			e.printStackTrace();
		}
		return preferneValue;
	}
}
