/*
 * Holds the app's persisted state in one process-wide object: the push registration id, an app
 * version, a first-launch flag, and the phone and secret that mark a signed-in user. The values
 * live in memory. restore loads them from a private SharedPreferences file and save writes all of
 * them back, so init must supply a Context before either is called. Setters and auth change only
 * memory until save runs, while exit clears the login and saves at once.
 */
package com.telraria.huntsman.model;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {

    private Context mContext;
    private String mGCMId;
    private int mAppVersion;
    private boolean mFirstLaunch;

    private String mPhone;
    private String mUserSecret;

    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static Settings INSTANCE = null;

    private Settings() {

    }

    public static Settings getInstance() {
        if (INSTANCE == null) {
            synchronized (Settings.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Settings();
                }
            }
        }
        return INSTANCE;
    }

    public void init(Context context) {
        this.mContext = context;
    }

    public void restore() {
        SharedPreferences pref = mContext.getSharedPreferences(
                Param.PREF_NAME, Context.MODE_PRIVATE);
        mGCMId = pref.getString(Param.GCM_ID, null);
        // Defaults when nothing is stored: -1 for the version, null for the push id, phone and
        // secret, and true for first launch.
        mAppVersion = pref.getInt(Param.APP_VERSION, -1);
        mPhone = pref.getString(Param.PHONE, null);
        mUserSecret = pref.getString(Param.SECRET, null);
        mFirstLaunch = pref.getBoolean(Param.FIRST_LAUNCH, true);
    }

    public void save() {
        SharedPreferences.Editor editor = mContext
                .getSharedPreferences(Param.PREF_NAME, Context.MODE_PRIVATE)
                .edit();
        editor.putString(Param.GCM_ID, mGCMId);
        editor.putInt(Param.APP_VERSION, mAppVersion);
        editor.putString(Param.PHONE, mPhone);
        editor.putString(Param.SECRET, mUserSecret);
        editor.putBoolean(Param.FIRST_LAUNCH, mFirstLaunch);
        // apply updates the preferences in memory right away and writes to disk in the background.
        editor.apply();
    }


    /**
     * Not persisted by itself; call save to keep the login across restarts.
     */
    public void auth(String phone, String userSecret) {
        this.mPhone = phone;
        this.mUserSecret = userSecret;
    }

    public void exit() {
        this.mPhone = null;
        this.mUserSecret = null;
        save();
    }

    public boolean isFirstLaunch() {
        return mFirstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        mFirstLaunch = firstLaunch;
    }

    public String getGCMId() {
        return mGCMId;
    }

    public void setGCMId(String GCMId) {
        mGCMId = GCMId;
    }

    public int getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(int appVersion) {
        mAppVersion = appVersion;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getUserSecret() {
        return mUserSecret;
    }

    /**
     * Both values must be non-null; an empty string still counts as signed in.
     */
    public boolean isAuth() {
        return mPhone != null && mUserSecret != null;
    }

    private static class Param {

        /**
         * The file name includes the fully qualified class name, so moving or renaming this class
         * changes the file and previously saved values are no longer found.
         */
        public static final String PREF_NAME = Settings.class.getName() + "_preference";
        public static final String GCM_ID = "gcmId";
        public static final String APP_VERSION = "appVersion";
        public static final String PHONE = "phone";
        public static final String SECRET = "secret";
        public static final String FIRST_LAUNCH = "firstLaunch";
    }
}
