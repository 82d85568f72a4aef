package com.telraria.huntsman;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.telraria.huntsman.model.Settings;
import com.telraria.huntsman.util.AsyncImageLoader;

import io.fabric.sdk.android.Fabric;

public class HuntsmanApplication extends Application {

    private Tracker mDefaultTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set up first so that crashes in the setup below are reported.
        Fabric.with(this, new Crashlytics());
        // init must come before restore, and both run before any activity reads Settings.
        Settings.getInstance().init(this);
        Settings.getInstance().restore();
        AsyncImageLoader.getInstance().init(this);
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * <p>
     *     To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
     * </p>
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Created lazily on first call. The method is synchronized, so concurrent first calls
        // still create only one tracker.
        if (mDefaultTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
            mDefaultTracker = analytics.newTracker(R.xml.analytics);
            mDefaultTracker.enableExceptionReporting(true);
        }
        return mDefaultTracker;
    }
}
