// Stand-in for Google Play services analytics, which can't be had here: each hit is logged under
// the tag GAv4 and kept, not sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv4";

    private final List<Map<String, String>> mHits = new ArrayList<>();
    private boolean mExceptionReporting;

    public void enableExceptionReporting(boolean enable) {
        mExceptionReporting = enable;
    }

    public synchronized void send(Map<String, String> hit) {
        mHits.add(hit);
        Log.i(TAG, "hit " + hit + (mExceptionReporting ? " (exception reporting on)" : ""));
    }

    /**
     * The hits sent so far, oldest first.
     */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(mHits);
    }
}
