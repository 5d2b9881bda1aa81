/*
 * Keeps the phone sign-in state in one private preferences file, so every method reads and writes
 * the same keys. saveLoginInfo records the number and the outcome and clears the BFGW sign-out
 * mark on success. refreshBfgwLoginStatus wipes the number and the outcome whenever that mark is
 * set. Verification-code request times are stored per number under a key built from a prefix plus
 * the number.
 */
package com.zalveno.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zalveno.qdguanghan.activity.LoginActivity;

/**
 * The phone sign-in state, kept in the "login_info" preferences: the phone number, whether its
 * verification succeeded, when a verification code was last asked for per number, and the BFGW
 * channel's logged-out flag.
 */
public class LoginInfoUtil {

    private static final String PREFS = "login_info";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_LOGGED_IN = "logged_in";
    /**
     * Prefix only; the phone number is appended to it, giving one time entry per number.
     */
    private static final String KEY_CODE_TIME = "code_time_";
    private static final String KEY_BFGW_LOGOUT = "bfgw_logout";

    private LoginInfoUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True while no phone number has been verified. */
    public static boolean shouldLogin(Context context) {
        SharedPreferences sp = prefs(context);
        // Needs both a successful flag and a non-empty number; if either is missing, login is
        // required.
        return !sp.getBoolean(KEY_LOGGED_IN, false) || sp.getString(KEY_PHONE, "").length() == 0;
    }

    /** The signed-in phone number, or "" when none. */
    public static String getLoginPhoneNumber(Context context) {
        return prefs(context).getString(KEY_PHONE, "");
    }

    /** Saves the phone number and whether its verification succeeded. */
    public static void saveLoginInfo(Context context, String phoneNumber, boolean succeed) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // A null number is stored as empty, which shouldLogin treats as not signed in.
        editor.putString(KEY_PHONE, phoneNumber == null ? "" : phoneNumber);
        editor.putBoolean(KEY_LOGGED_IN, succeed);
        if (succeed) {
            editor.putBoolean(KEY_BFGW_LOGOUT, false);
        }
        // apply writes to disk asynchronously, but later reads through these preferences already
        // see the new values.
        editor.apply();
    }

    public static void clearLoginInfo(Context context) {
        // Leaves the code request times and the BFGW flag in place.
        prefs(context).edit().remove(KEY_PHONE).remove(KEY_LOGGED_IN).apply();
    }

    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from a non-Activity context needs a new task, so the flag is added
        // only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** When a verification code was last asked for this number (ms), 0 if never. */
    public static long getRequestVerificationCodeTime(Context context, String phoneNumber) {
        return prefs(context).getLong(KEY_CODE_TIME + phoneNumber, 0);
    }

    public static void saveRequestVerificationCodeTime(Context context, String phoneNumber, long time) {
        prefs(context).edit().putLong(KEY_CODE_TIME + phoneNumber, time).apply();
    }

    /** Marks that the user signed out on the BFGW channel. */
    public static void setBfgwLogout(Context context, boolean logout) {
        prefs(context).edit().putBoolean(KEY_BFGW_LOGOUT, logout).apply();
    }

    public static boolean isBfgwLogout(Context context) {
        return prefs(context).getBoolean(KEY_BFGW_LOGOUT, false);
    }

    /** On the BFGW channel a sign-out the user made is kept: saved sign-in info is dropped. */
    public static void refreshBfgwLoginStatus(Context context) {
        if (isBfgwLogout(context)) {
            clearLoginInfo(context);
        }
    }
}
