/*
 * Shows a splash layout and sends a launch analytics event labelled by first launch. After one
 * second it opens MainActivity for an authorized user or ConfirmCodeActivity otherwise, then
 * finishes. The delayed start is removed in onDestroy, so leaving early does not open the next
 * screen.
 */
package com.telraria.huntsman;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telraria.huntsman.model.Settings;

public class SplashActivity extends BaseActivity {

    /**
     * In milliseconds, as postDelayed expects.
     */
    private static final long OPEN_APPLICATION_DELAY = 1000;

    protected static final String EVENT_CATEGORY = "app";
    protected static final String EVENT_ACTION = "launch";
    protected static final String EVENT_LABEL_FIRST = "target.first";
    protected static final String EVENT_LABEL_NO_FIRST = "target.none";

    protected Handler mHandler;
    protected OpenMainScreenRunnable mOpenMainScreenRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation of this activity.
        trackOpen();
        setContentView(R.layout.activity_splash);
        mHandler = new Handler();
        mOpenMainScreenRunnable = new OpenMainScreenRunnable();
        mHandler.postDelayed(mOpenMainScreenRunnable, OPEN_APPLICATION_DELAY);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mOpenMainScreenRunnable);
        super.onDestroy();
    }

    protected void trackOpen() {
        Settings settings = Settings.getInstance();
        Tracker tracker = getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(EVENT_CATEGORY)
                .setAction(EVENT_ACTION)
                .setLabel(settings.isFirstLaunch() ? EVENT_LABEL_FIRST : EVENT_LABEL_NO_FIRST)
                .build());
        // The flag is cleared and saved after the event is sent, so only the first run reports
        // target.first.
        settings.setFirstLaunch(false);
        settings.save();
    }

    private class OpenMainScreenRunnable implements Runnable {

        @Override
        public void run() {
            // Authorization is read when the delay ends, not when the splash is created.
            Class activityClass = Settings.getInstance().isAuth() ? MainActivity.class : ConfirmCodeActivity.class;
            startActivity(new Intent(SplashActivity.this, activityClass));
            finish();
        }
    }
}
