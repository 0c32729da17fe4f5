/*
 * Keeps small pieces of app state, such as the username, token, profile data, follow flags,
 * counters and role flags, by passing strings to Util.saveString and reading them back with
 * Util.loadString. Each getter reads with the same two string arguments its setter writes with, so
 * the two must be changed together. Booleans are written with String.valueOf and read back as true
 * only when the stored text equals "true"; anything else reads as false. Integers are written as
 * decimal text, and their getters turn an empty result into 0. Most entries use KEY as the third
 * argument, while a few use their own literal pair.
 */
package com.pelbetia.utils;

import android.content.Context;

public class Variable {

    /**
     * Shared third argument for most entries below. It is not final, so assigning a new value at
     * runtime would make every KEY-based getter look in a different place from where earlier
     * values were written.
     */
    private static String KEY = "KEY_POLBAN";
    /**
     * Eight topic identifiers, exposed as a public, mutable array.
     */
    public static String[] topic = {"pendidikan","iptek","senibudaya","kesehatan","lingkungan","gayahidup","sosialpolitik","kewirausahaan"};
    public static final String token_master = "YOUR_TOKEN_MASTER";
    public static final String organization_id = "YOUR_ORGANIZATION_ID";

    /**
     * The username is kept under its own literal pair instead of KEY, so it does not share an
     * entry with any KEY-based value.
     */
    public static void setUsername(Context context, String result) {
        Util.saveString(context, "USERNAME_SQUARE", "U_SQUARE", result);
    }

    public static String getUsername(Context context) {
        String res = Util.loadString(context, "USERNAME_SQUARE", "U_SQUARE");
        return res;
    }

    public static void setTabState(Context context, String result) {
        Util.saveString(context, "tabstate", KEY, result);
    }

    public static String getTabState(Context context) {
        String res = Util.loadString(context, "tabstate", KEY);
        return res;
    }

    /**
     * The token is stored as given and returned unchanged by getToken; nothing here checks or
     * parses it.
     */
    public static void setToken(Context context, String result) {
        Util.saveString(context, "token", KEY, result);
    }

    public static String getToken(Context context) {
        String res = Util.loadString(context, "token", KEY);
        return res;
    }

    public static void setProfile(Context context, String result) {
        Util.saveString(context, "profile", KEY, result);
    }
    public static String getProfile(Context context) {
        String res = Util.loadString(context, "profile", KEY);
        return res;
    }

    public static void setIdProfile(Context context, String result) {
        Util.saveString(context, "idprofile", KEY, result);
    }

    public static String getIdProfile(Context context) {
        String res = Util.loadString(context, "idprofile", KEY);
        return res;
    }

    public static void setIdUser(Context context, String result) {
        Util.saveString(context, "iduser", KEY, result);
    }

    public static String getIdUser(Context context) {
        String res = Util.loadString(context, "iduser", KEY);
        return res;
    }

    public static void setEmail(Context context, String result) {
        Util.saveString(context, "emailuser", KEY, result);
    }

    public static String getEmail(Context context) {
        String res = Util.loadString(context, "emailuser", KEY);
        return res;
    }

    public static void setAgendaData(Context context, String result) {
        Util.saveString(context, "agendadata", KEY, result);
    }

    public static String getAgendaData(Context context) {
        String res = Util.loadString(context, "agendadata", KEY);
        return res;
    }

    /**
     * The count is written as decimal text, so 3 is stored as "3" and read back by getUpcomming.
     */
    public static void setUpcomming(Context context, int count) {
        Util.saveString(context, "upcomming", KEY, String.valueOf(count));
    }

    public static int getUpcomming(Context context) {
        String data = Util.loadString(context, "upcomming", KEY);
        // An empty result becomes 0. Any other text that is not an integer makes Integer.parseInt
        // throw NumberFormatException.
        int res = data.equals("") ? 0 : Integer.parseInt(data);
        return res;
    }


    public static void setFeedVoteData(Context context, String result) {
        Util.saveString(context, "feed_vote", KEY, result);
    }
    public static String getFeedVoteData(Context context) {
        String res = Util.loadString(context, "feed_vote", KEY);
        return res;
    }
    /**
     * Stored the same way as the upcoming count: decimal text read back by getVoteCount, with an
     * empty result giving 0.
     */
    public static void setVoteCount(Context context, int count) {
        Util.saveString(context, "vote_count", KEY, String.valueOf(count));
    }
    public static int getVoteCount(Context context) {
        String data = Util.loadString(context, "vote_count", KEY);
        int res = data.equals("") ? 0 : Integer.parseInt(data);
        return res;
    }

    //following function
        public static void setFollowTopic(Context context, String sub, boolean follow) {

        // The caller's sub string is itself the entry name, paired with KEY. A topic named
        // "count_follow" or "following" would therefore share an entry with the counter or flag
        // below.
        Util.saveString(context, sub, KEY, String.valueOf(follow));
    }

    public static boolean getFollow(Context context, String sub) {

        String data = Util.loadString(context, sub, KEY);
        boolean res;
        // The comparison is exact and case-sensitive. Only the text that String.valueOf(true)
        // produces reads as true, and an empty result reads as false.
        res = data.equals("true");
        return res;
    }

    /**
     * The follow count is stored separately from the per-topic flags. Calling setFollowTopic does
     * not change it, so callers must keep the two in step themselves.
     */
    public static void setCountFollow(Context context, int count) {

        String data = String.valueOf(count);
        Util.saveString(context, "count_follow", KEY, data);
    }

    public static int getCountFollow(Context context) {

        String data = Util.loadString(context, "count_follow", KEY);
        int res;
        if (data.equals("")) {
            res = 0;
        } else {
            res = Integer.parseInt(data);
        }
        return res;
    }

    /**
     * A single "following" flag, separate from every per-sub flag written by setFollowTopic.
     */
    public static void setFollow(Context context, boolean follow) {

        String data = String.valueOf(follow);
        Util.saveString(context, "following", KEY, data);
    }

    public static boolean isFollow(Context context) {

        String data = Util.loadString(context, "following", KEY);
        boolean res;
        res = data.equals("true");
        return res;
    }

    //following function publisher
    public static void setFollowPublisher(Context context, String sub, boolean follow) {

        // Uses the same sub-plus-KEY scheme as setFollowTopic. Passing the same sub string to both
        // methods reads and writes one shared entry, so topic and publisher follows are told apart
        // only by the strings callers pass.
        Util.saveString(context, sub, KEY, String.valueOf(follow));
    }

    public static boolean getFollowPublisher(Context context, String sub) {

        String data = Util.loadString(context, sub, KEY);
        boolean res;
        res = data.equals("true");
        return res;
    }

    /**
     * The publisher counter has its own entry, "count_publisher", separate from "count_follow".
     */
    public static void setCountPublisher(Context context, int count) {

        String data = String.valueOf(count);
        Util.saveString(context, "count_publisher", KEY, data);
    }

    public static int getCountPublisher(Context context) {

        String data = Util.loadString(context, "count_publisher", KEY);
        int res;
        if (data.equals("")) {
            res = 0;
        } else {
            res = Integer.parseInt(data);
        }
        return res;
    }

    /**
     * Flag under "following_publisher", separate from the "following" flag written by setFollow.
     */
    public static void setIsFollowPublisher(Context context, boolean follow) {

        String data = String.valueOf(follow);
        Util.saveString(context, "following_publisher", KEY, data);
    }

    public static boolean isFollowPublisher(Context context) {

        String data = Util.loadString(context, "following_publisher", KEY);
        boolean res;
        res = data.equals("true");
        return res;
    }

    public static void setDataPublisher(Context context, String result) {
        Util.saveString(context, "data_publisher", KEY, result);
    }
    public static String getDataPublisher(Context context) {
        String res = Util.loadString(context, "data_publisher", KEY);
        return res;
    }

    /**
     * This String overload writes to the "CARD_MINI"/"M_CARD" pair. The boolean overload further
     * down writes to "mini_card" with KEY, so the two values never overwrite each other.
     */
    public static void setMiniCard(Context context, String result) {
        Util.saveString(context, "CARD_MINI", "M_CARD", result);
    }

    public static String getMiniCard(Context context) {
        String res = Util.loadString(context, "CARD_MINI", "M_CARD");
        return res;
    }

    //register function
    public static void setRegister(Context context, boolean result) {
        String res = String.valueOf(result);
        // Stored under "REGISTER"/"reg_", an entry separate from the "is_register" flag written by
        // setIsRegister. Setting one flag leaves the other unchanged.
        Util.saveString(context, "REGISTER", "reg_", res);
    }

    public static boolean getRegister(Context context) {
        String res = Util.loadString(context, "REGISTER", "reg_");
        if (res.equals("true")) return true;
        else return false;
    }


    public static void setInstalled(Context context, boolean result) {
        String res = String.valueOf(result);
        Util.saveString(context, "installed", KEY, res);
    }

    public static boolean isInstalled(Context context) {
        String res = Util.loadString(context, "installed", KEY);
        if (res.equals("true")) return true;
        else return false;
    }


    //times Function
    public static void setTimes(Context context, int count) {

        String data = String.valueOf(count);
        // Both string arguments are "timesss". An empty result is read back as 0 by getTimes.
        Util.saveString(context, "timesss", "timesss", data);
    }

    public static int getTimes(Context context) {

        String data = Util.loadString(context, "timesss", "timesss");
        int res;
        if (data.equals("")) {
            res = 0;
        } else {
            res = Integer.parseInt(data);
        }
        return res;
    }

    //register
    public static void setIsRegister(Context context, boolean follow) {

        String data = String.valueOf(follow);
        // Uses "is_register" for both arguments, apart from the entry that setRegister writes.
        Util.saveString(context, "is_register", "is_register", data);
    }

    public static boolean isRegister(Context context) {

        String data = Util.loadString(context, "is_register", "is_register");
        boolean res;
        res = data.equals("true");
        return res;
    }

    public static void setImage(Context context, String img, String urls) {
        // The entry name is "image_conten" joined directly to urls with no separator, so a urls
        // value of "a.png" gives "image_contena.png". Each distinct urls string gets its own
        // stored img value.
        Util.saveString(context, "image_conten" + urls, "image_conten", img);
    }

    public static String getImage(Context context, String urls) {
        String res = Util.loadString(context, "image_conten" + urls, "image_conten");
        return res;
    }



    public static void setLogin(Context context, boolean value) {

        String data = String.valueOf(value);
        // Login state is a plain "true"/"false" text flag under KEY. isLogin reports false until
        // this has been called with true.
        Util.saveString(context, "is_login", KEY, data);
    }

    public static boolean isLogin(Context context) {

        String data = Util.loadString(context, "is_login", KEY);
        boolean res;
        res = data.equals("true");
        return res;
    }

    //check when the app is paused
    public static void setPaused(Context context, boolean value) {

        String data = String.valueOf(value);
        Util.saveString(context, "is_pause", KEY, data);
    }

    public static boolean isPaused(Context context) {

        String data = Util.loadString(context, "is_pause", KEY);
        boolean res;
        res = data.equals("true");
        return res;
    }

    /**
     * The admin flag is independent of the super-admin flag. Setting one does not change the
     * other, so a caller that needs both must set both.
     */
    public static void setAdmin(Context context, boolean value) {

        String data = String.valueOf(value);
        Util.saveString(context, "is_admin", KEY, data);
    }

    public static boolean isAdmin(Context context) {

        String data = Util.loadString(context, "is_admin", KEY);
        boolean res;
        res = data.equals("true");
        return res;
    }

    public static void setSuperAdmin(Context context, boolean value) {

        String data = String.valueOf(value);
        Util.saveString(context, "is_super_admin", KEY, data);
    }

    public static boolean isSuperAdmin(Context context) {

        String data = Util.loadString(context, "is_super_admin", KEY);
        boolean res;
        res = data.equals("true");
        return res;
    }

    public static void setVerify(Context context, boolean value) {

        String data = String.valueOf(value);
        Util.saveString(context, "is_verifying", KEY, data);
    }

    /**
     * Reads the "is_verifying" entry written by setVerify, despite the different method name.
     */
    public static boolean isVerified(Context context) {

        String data = Util.loadString(context, "is_verifying", KEY);
        boolean res;
        res = data.equals("true");
        return res;
    }

    /**
     * Boolean overload of setMiniCard. isMiniCard reads this entry, while getMiniCard reads the
     * String overload's entry.
     */
    public static void setMiniCard(Context context, boolean value) {

        String data = String.valueOf(value);
        Util.saveString(context, "mini_card", KEY, data);
    }

    public static boolean isMiniCard(Context context) {

        String data = Util.loadString(context, "mini_card", KEY);
        boolean res;
        res = data.equals("true");
        return res;
    }

}
