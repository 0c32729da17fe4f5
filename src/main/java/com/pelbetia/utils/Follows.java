/*
 * Stores follow state as the strings "true" or "false" through Util: one entry per topic code,
 * named by appending the code to KEY_FOLLOW and NAME_FOLLOW, plus one status flag for users and
 * one for topics. Getters test with contains("true"), so only a stored "true" reads as followed.
 */
package com.pelbetia.utils;

import android.content.Context;

public class Follows {
	
	public static void setFollow(Context context, boolean value, String code) {
		String status = String.valueOf(value);
		Util.saveString(context, Constant.KEY_FOLLOW + code, Constant.NAME_FOLLOW + code, status);
	}

	public static boolean getFollow(Context context, String code) {
		return Util.loadString(context, Constant.KEY_FOLLOW + code, Constant.NAME_FOLLOW + code).contains("true");
	}
	
	public static void setTrueFollow(Context context){
		// Marks codes 0 through 8, nine in all, as followed, then sets the topic status flag.
		for(int x =0; x < 9; x++){
			String code = String.valueOf(x);
			setFollow(context, true, code);
		}
		setStatusFollowTopic(context, true);
	}
	
	public static void setStatusFollowUsers(Context context, boolean value) {
		String status = String.valueOf(value);
		Util.saveString(context, "STATE_FOLLOW", "STATE_FOLL", status);
	}
	
	public static void setStatusFollowTopic(Context context, boolean value) {
		String status = String.valueOf(value);
		Util.saveString(context, "STATE_FOLLOW_TOPIK", "STATE_FOLL_TOPIK", status);
	}

	public static boolean getStatusFollowTopic(Context context) {
		return Util.loadString(context, "STATE_FOLLOW_TOPIK", "STATE_FOLL_TOPIK").contains("true");
	}
	
	public static boolean getStatusFollowUser(Context context) {
		return Util.loadString(context, "STATE_FOLLOW", "STATE_FOLL").contains("true");
	}
}
