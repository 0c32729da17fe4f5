/*
 * Holds shared string constants: a fixed user id and bearer credential, header names
 * (Authorization, X-CSRF-TOKEN), form field names, and name/key pairs passed to Util for profile,
 * follow and CSRF values.
 */
package com.pelbetia.utils;

public class Constant {
	public static final String UID = "1";
	public static final String TOKEN = "Bearer YOUR_API_TOKEN";

	public static final String PARAM_UID = "uid";
	public static final String PARAM_TOKEN = "Authorization";

	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_FULLNAME = "fullname";
	public static final String PARAM_EMAIL = "email";
	public static final String PARAM_PASSWORD = "password";

	public static final String PARAM_CSRF = "X-CSRF-TOKEN";

	public static final String facebook_app_id = "YOUR_FACEBOOK_APP_ID";

	public static final String NAME_PROFILE = "name_profile";
	public static final String KEY_PROFILE = "Profile_key";

	/**
	 * Follows appends a topic code to both, giving one stored entry per code.
	 */
	public static final String NAME_FOLLOW = "name_follow";
	public static final String KEY_FOLLOW = "follow_key";

	public static final String NAME_CSRF = "N_CSRF_TOKEN";
	public static final String KEY_CSRF = "K_CSRF_TOKEN";
}
