package com.telraria.huntsman;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.Tracker;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    protected Tracker getTracker() {
        // Throws ClassCastException unless the running Application is a HuntsmanApplication.
        return ((HuntsmanApplication) getApplication()).getDefaultTracker();
    }
}
