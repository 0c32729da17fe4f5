/*
 * Caches raw response strings through Util.saveString and Util.loadString, one slot per feed kind:
 * feed, agenda, top feed, headline and upcoming. The slots differ only in the first argument and
 * all share the single KEY as the second, so each setter overwrites only its own slot. Schedule
 * writes the agenda and upcoming slots after successful broadcasts and reads them to draw cached
 * results before fetching.
 */
package com.pelbetia.utils;

import android.content.Context;

public class DataFeed {

	private static String KEY = "KEY_GANESHA_LIFE";
	
	
	public static void setFeed(Context context, String value) {
		Util.saveString(context, "feed_data_", KEY, value);
	}

	public static String getFeed(Context context) {
		return Util.loadString(context, "feed_data_", KEY);
	}	
	
	public static void setAgenda(Context context, String value) {
		Util.saveString(context, "agenda_data_", KEY, value);
	}

	public static String getAgenda(Context context) {
		return Util.loadString(context, "agenda_data_", KEY);
	}	
	
	public static void setTopFeed(Context context, String value) {
		Util.saveString(context, "top_feed_data_", KEY, value);
	}

	public static String getTopFeed(Context context) {
		return Util.loadString(context, "top_feed_data_", KEY);
	}
	
	public static void setHeadline(Context context, String value) {
		Util.saveString(context, "headline_data_", KEY, value);
	}

	public static String getHeadline(Context context) {
		return Util.loadString(context, "headline_data_", KEY);
	}	
	
	public static void setUpcomingData(Context context, String value) {
		Util.saveString(context, "upcoming_data_", KEY, value);
	}

	public static String getUpcomingData(Context context) {
		return Util.loadString(context, "upcoming_data_", KEY);
	}
}
