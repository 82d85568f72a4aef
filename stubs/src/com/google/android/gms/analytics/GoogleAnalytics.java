// Stand-in for Google Play services analytics, which can't be had here: hands out Trackers that log
// and keep their hits instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics INSTANCE;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new GoogleAnalytics();
        }
        return INSTANCE;
    }

    /**
     * configResId names the tracker's settings (res/xml); the stand-in reads none of them.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
