/*
 * Wraps Google Play services checks and GCM registration, and keeps the registration id in
 * Settings together with the app version code it was obtained under. saveGcmId writes both values,
 * and getGcmId returns the id only while the installed version code still matches. An app upgrade
 * therefore makes callers register again.
 */
package com.telraria.huntsman.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telraria.huntsman.model.Settings;
import com.telraria.huntsman.service.gcm.GCMException;

import java.io.IOException;

public class GCMHelper {

    private Context mContext;
    private Settings mSettings;

    public GCMHelper(Context context) {
        mContext = context;
        mSettings = Settings.getInstance();
    }

    /**
     * Has three outcomes: true when services are available, a GCMException carrying the result
     * code when the user can fix the problem, and false for errors the user cannot fix.
     */
    public boolean isEnablePlayServices() throws GCMException {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            throw new GCMException(resultCode);
        }

        return false;
    }

    public String getGcmId() {
        String result = mSettings.getGCMId();

        if (result == null) {
            return null;
        } else {
            int storedVersionCode = mSettings.getAppVersion();
            int currentVersionCode = getAppVersion();

            // An id saved under version code 3 returns null once version code 4 is installed.
            if (storedVersionCode != currentVersionCode) {
                return null;
            } else {
                return result;
            }
        }
    }

    private int getAppVersion() {
        try {
            // Flag 0 requests no extra package details, since only versionCode is read.
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public void saveGcmId(String id) {
        mSettings.setGCMId(id);
        // The version is stored alongside the id so getGcmId can detect upgrades, and save()
        // persists both values.
        mSettings.setAppVersion(getAppVersion());
        mSettings.save();
    }

    /**
     * This is a blocking network call that throws IOException on failure; both requests call it
     * from loadDataFromNetwork.
     */
    public String register(String senderId) throws IOException {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);

        return gcm.register(senderId);
    }
}
