/*
 * Stores a few strings (about-us, contact-us, user-guideline and home JSON) and one
 * guideline-shown flag in a private preferences file named after the app package. getInstance must
 * be called first with a Context, because it opens the file and a single shared editor that every
 * save method writes through. Each save commits synchronously, and each getter returns null, or
 * false for the flag, when nothing has been stored.
 */
package com.raltevan.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesGlobal {

    private static SharedPreferences mMyPreferences = null;
    private static SharedPreferences.Editor editor = null;
    /**
     * This instance is created eagerly and is always the one returned; only the preferences behind
     * it are set up lazily.
     */
    private static SharedPreferencesGlobal sharedPreferencesGlobal = new SharedPreferencesGlobal();
    private static final String ABOUT_US_DATA = "aboutUsData";
    private static final String CONTACT_US_DATA = "contactUsData";
    private static final String USER_GUIDELINE_DATA = "userguidelinedata";
    private static final String IS_USERGUIDELINEDATA_SHOWN = "IS_USERGUIDELINEDATA_SHOWN";
    private static final String HOME_DATA = "homeData";

    /* Private constructor to prevent instantiation  */
    private SharedPreferencesGlobal() {
    }

    /*getInstance method that will create single instance for class*/

    public static SharedPreferencesGlobal getInstance(Context context) {

        // Only the first Context is used, and later calls reuse that file and editor; calling any
        // save or get method before this has run dereferences a null field.
        if (mMyPreferences == null) {
            mMyPreferences = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            editor = mMyPreferences.edit();
        }
        return sharedPreferencesGlobal;
    }


    public void saveAboutUsData(String aboutUsData) {
        editor.putString(ABOUT_US_DATA, aboutUsData);
        // commit writes to disk on the calling thread before returning.
        editor.commit();
    }


    public String getAboutUsData() {
        return mMyPreferences.getString(ABOUT_US_DATA, null);
    }


    public void saveContactUsData(String contactUsData) {
        editor.putString(CONTACT_US_DATA, contactUsData);
        editor.commit();
    }

    public void saveUserGuideLine(String userGuideLineData) {
        editor.putString(USER_GUIDELINE_DATA, userGuideLineData);
        editor.commit();
    }

    public void setIsUserguidelinedataShown(boolean isShown) {
        editor.putBoolean(IS_USERGUIDELINEDATA_SHOWN, isShown);
        editor.commit();
    }

    public boolean getIsUserguidelinedataShown() {
        return mMyPreferences.getBoolean(IS_USERGUIDELINEDATA_SHOWN,false);
    }

    public String getContactUsData() {
        return mMyPreferences.getString(CONTACT_US_DATA, null);
    }

    public String getUserGuidelineData() {
        return mMyPreferences.getString(USER_GUIDELINE_DATA, null);
    }

    /**
     * The JSON is stored as plain text here and is not parsed.
     */
    public void saveHomeData(String jsonResponse) {
        editor.putString(HOME_DATA, jsonResponse);
        editor.commit();
    }

    public String getHomeData() {
        return mMyPreferences.getString(HOME_DATA, null);
    }
}
