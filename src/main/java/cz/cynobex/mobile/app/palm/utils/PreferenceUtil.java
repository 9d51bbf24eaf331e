/*
 * Stores app state in two private SharedPreferences files. user_pref keeps only the welcomed flag,
 * while system_pref keeps the catalog-saved flag, username, password and customer full name. Every
 * method reopens its file by name and writes with commit, which saves synchronously before
 * returning. The two flags are only ever set to true here; no method clears them.
 */
package cz.cynobex.mobile.app.palm.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    /**
     * File for catalog state and login details; logout in PalmUtils empties its string entries.
     */
    private static final String SYSTEM_PREFERENCES = "system_pref";

    /**
     * Separate file holding only the welcomed flag, so logout leaves it untouched.
     */
    private static final String USER_PREFERENCE = "user_pref";
    private static final String CATALOG_SAVED = "root_catalog_saved";

    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";

    private static final String USER_WELCOMED = "user_welcomed";
    private static final String FULL_NAME = "full_name";

    /**
     * Marks the welcome as shown; isUserWelcomed returns false until this runs.
     */
    public static void setUserWelcomed(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
        sharedPrefs.edit().putBoolean(USER_WELCOMED, true).commit();
    }

    public static boolean isUserWelcomed(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean(USER_WELCOMED, false);
    }

    /**
     * Records that the root catalog was saved; it is read back by isCatalogSaved, which defaults
     * to false.
     */
    public static void setCatalogSaved(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(SYSTEM_PREFERENCES, Context.MODE_PRIVATE);
        sharedPrefs.edit().putBoolean(CATALOG_SAVED, true).commit();
    }

    public static boolean isCatalogSaved(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(SYSTEM_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean(CATALOG_SAVED, false);
    }

    /**
     * Overwrites the stored name; PalmUtils.logout passes an empty string here.
     */
    public static void setUsername(Context context, String username) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(SYSTEM_PREFERENCES, Context.MODE_PRIVATE);
        sharedPrefs.edit().putString(USERNAME, username).commit();
    }

    public static void setPassword(Context context, String password) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(SYSTEM_PREFERENCES, Context.MODE_PRIVATE);
        sharedPrefs.edit().putString(PASSWORD, password).commit();
    }

    public static void setCustomerFullName(Context context, String name) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(SYSTEM_PREFERENCES, Context.MODE_PRIVATE);
        sharedPrefs.edit().putString(FULL_NAME, name).commit();
    }

    /**
     * Returns an empty string when nothing is stored, which cannot be told apart from the value
     * logout leaves.
     */
    public static String getUsername(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(SYSTEM_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPrefs.getString(USERNAME, "");
    }

    public static String getPassword(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(SYSTEM_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPrefs.getString(PASSWORD, "");
    }

    public static String getCustomerFullName(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(SYSTEM_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPrefs.getString(FULL_NAME, "");
    }
}
