/*
 * Defines server endpoint URLs as constants built on URL_MASTER, plus methods that put ids or date
 * windows into query strings. SCHEDULE_FILTER and AGENDA format since and until as dd-MM-yyyy
 * HH:mm in UTC and replace the space with %20 so the value goes straight into the URL. Their
 * December branches write the dates as literal strings instead of going through Calendar.
 */
package com.pelbetia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UrlSquare {

	public static final String URL_MASTER = "https://news-api.example/";
	/**
	 * Same as URL_MASTER without the trailing slash.
	 */
	public static final String URL_MASTER_2 = "https://news-api.example";

	//Auth
	public static final String URL_SIGNUP = URL_MASTER + "api/v1/users";
	public static final String URL_LOGIN = URL_MASTER + "login";

	//Feed
	public static final String FEED_VOTE = URL_MASTER + "api/v1/entry/get?type=textnimage&vote=desc";
	public static final String FEED_HEADLINE = URL_MASTER + "api/v1/entry/get?priority=true";
	public static final String FEEDS = URL_MASTER + "api/v1/entry/get";
	public static final String ADD_ENTRY = URL_MASTER + "api/v1/entry/add";
	public static final String DELETE_ENTRY = URL_MASTER + "api/v1/entry/delete";
	public static final String VOTE = URL_MASTER + "api/v1/entry/vote";
	public static final String UNVOTE = URL_MASTER + "api/v1/entry/unvote";
	public static final String IMAGE_ENTRY = URL_MASTER + "api/v1/entry/imgupload";

	//User
	public static final String USERME = URL_MASTER + "api/v1/auth/user/me";
	/**
	 * Same address as USERME.
	 */
	public static final String PROFILE_ME = URL_MASTER + "api/v1/auth/user/me";
	public static final String UPDATE_PROFILE = URL_MASTER + "api/v1/auth/user/update";
	/**
	 * Ends with =, so an id appended directly becomes the parameter value; PROFILE_USER works the
	 * same way.
	 */
	public static final String PROFILE = URL_MASTER + "api/v1/profiles/get?id=";
	public static final String PROFILE_UPDATE = URL_MASTER + "api/v1/profiles/update";
	public static final String OPERATOR = URL_MASTER + "api/v1/auth/user/get?role=opr";
	public static final String PROFILE_USER = URL_MASTER + "api/v1/auth/user/get?userid=";
	public static final String IMAGE_PROFILE = URL_MASTER + "api/v1/profiles/imgupload";
	public static String URL_POST_DATA_USER(String id){
		// The id fills both the path segment and the _uid parameter.
		return String.format("%sapi/v1/users/%s?_uid=%s", URL_MASTER, id, id);
	}
	public static String URL_GET_DATA_USER(String id){
		return String.format("https://community.example/api/v1/users/%s/community?_uid=%s",id, id);
	}
	//Schedule
	public static final String SCHEDULE_FILTER(int bln, int thn) {
		// bln is 1-based. Outside December the window runs from 07:00 local on day 1 of month bln
		// to 02:59 local on day 1 of the next month; on a device seven hours ahead of UTC these
		// format as 00:00 on day 1 and 19:59 on the last day, the times the December branch writes
		// out.
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String since = "", until = "";
		Date sinceD, untilD;
		if (bln == 12) {
			since = String.format("01-12-%s", thn);
			until = String.format("31-12-%s", thn);
			// %20 is the encoded space, so these add a space plus 00:00 and a space plus 19:59.
			since = since + "%2000:00";
			until = until + "%2019:59";
		} else {
			Calendar c1 = Calendar.getInstance();
			// Calendar months are 0-based, so index bln - 1 is month bln itself and index bln is
			// the month after. Seconds keep their current value, but the minute-level format drops
			// them.
			c1.set(thn, bln - 1, 1, 7, 0);
			Calendar c2 = Calendar.getInstance();
			c2.set(thn, bln, 1, 2, 59);
			sinceD = c1.getTime();
			untilD = c2.getTime();
			since = format.format(sinceD);
			until = format.format(untilD);
			// Index 10 is the space between date and time, so "01-05-YYYY 00:00" becomes
			// "01-05-YYYY%2000:00".
			since = since.substring(0, 10) + "%20"
					+ since.substring(11, since.length());
			until = until.substring(0, 10) + "%20"
					+ until.substring(11, until.length());
		}
		return URL_MASTER + "api/v1/schedules/get?since=" + since + "&until="
				+ until;
	}

	/**
	 * tgl is the day of month and bln is 1-based. Outside December the window runs from 07:00
	 * local on day tgl of month bln to 02:59 local on day tgl two months later, since c2 uses
	 * 0-based index bln + 1. In December the end is fixed at 31-01 of the next year.
	 */
	public static final String AGENDA(int tgl, int bln, int thn) {
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String since = "", until = "";
		Date sinceD, untilD;
		if (bln == 12) {
			// Pads a single-digit day to fill the dd field, e.g. 5 becomes 05.
			if (tgl < 10) {
				since = String.format("%s-12-%s", "0" + String.valueOf(tgl),
						thn);
				until = String.format("31-01-%s", String.valueOf(thn + 1));
			} else {
				since = String.format("%s-12-%s", String.valueOf(tgl), thn);
				until = String.format("31-01-%s", String.valueOf(thn + 1));
			}
			since = since + "%2000:00";
			until = until + "%2019:59";
		} else {
			Calendar c1 = Calendar.getInstance();
			// Calendar is lenient by default, so a day past the end of a month rolls forward, e.g.
			// day 31 in a 30-day month becomes day 1 of the next.
			c1.set(thn, bln - 1, tgl, 7, 0);
			Calendar c2 = Calendar.getInstance();
			c2.set(thn, bln + 1, tgl, 2, 59);
			sinceD = c1.getTime();
			untilD = c2.getTime();
			since = format.format(sinceD);
			until = format.format(untilD);
			since = since.substring(0, 10) + "%20"
					+ since.substring(11, since.length());
			until = until.substring(0, 10) + "%20"
					+ until.substring(11, until.length());
		}
		return URL_MASTER + "api/v1/schedules/get?since=" + (since) + "&until="
				+ (until);
	}

	private static String getTanggal(String dateTime) {
		String date = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			TimeZone tz = TimeZone.getDefault();
			format.setTimeZone(tz);
			Date nof = format.parse(dateTime);
			SimpleDateFormat tujuan = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			date = tujuan.format(nof);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	//Schedule
	public static final String SCHEDULE = URL_MASTER + "api/v1/schedules/get";
	public static final String SCHEDULE_POST = URL_MASTER
			+ "api/v1/schedules/posts";
	public static final String ADD_SCHEDULE = URL_MASTER
			+ "api/v1/schedules/add";
	public static final String DELETE_SCHEDULE = URL_MASTER
			+ "api/v1/schedules/delete";
	public static final String IMAGE_SCHEDULE = URL_MASTER		
			+ "api/v1/schedules/imgupload";


	//Topic
	public static final String URL_TOPIC = URL_MASTER + "api/v1/topics";

	public static final String URL_MAINPAGE = URL_MASTER + "api";
	public static final String URL_CONFIG = URL_MASTER + "api/config";	
	public static final String URL_HIMPUNAN = URL_MASTER + "api/v1/users/1/profile?_uid=1" ;
	public static final String URL_USER = URL_MASTER + "api/users";
	public static final String URL_USERS = URL_MASTER + "api/v1/users/";

	public static final String URL_GET_USER = URL_MASTER + "api/user/";




}
