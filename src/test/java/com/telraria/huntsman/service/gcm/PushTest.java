/*
 * Robolectric tests of how the app handles a GCM push. push() sends the push broadcast, catches
 * the resulting start of GcmIntentService among the started services, runs that service and waits
 * until it stops itself. When signed out, a push starts nothing and posts no notification. When
 * the screen is off, it lifts the keyguard, opens MainActivity with the message expanded and posts
 * a notification. With MainActivity in front, it only reloads the list. NotificationActivity, as a
 * preview, takes over each new push and opens that message when tapped.
 */
package com.telraria.huntsman.service.gcm;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telraria.huntsman.Host;
import com.telraria.huntsman.MainActivity;
import com.telraria.huntsman.NotificationActivity;
import com.telraria.huntsman.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String PHONE = "4915188888888";

    @Rule
    public final ExternalResource mHost = Host.around();

    private final Context mApp = RuntimeEnvironment.getApplication();

    @Test
    public void pushOpensTheMessageNotifiesOrReloadsTheListInFrontAndDoesNothingSignedOut() throws Exception {
        // The service still has to start (push() asserts this), but when signed out nothing may
        // open and nothing may be posted.
        push("Your parcel is here", "2");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(notifications().isEmpty());

        Host.signIn(PHONE);
        // With the screen off, the push is expected to lift the keyguard and bring MainActivity up
        // itself.
        shadowOf((PowerManager) mApp.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        push("Your parcel is here", "2");
        // the shadow keeps one keyguard state for every lock
        KeyguardManager.KeyguardLock keyguard = ((KeyguardManager) mApp.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock(PHONE);
        assertFalse(shadowOf(keyguard).isEnabled());
        MainActivity main = Host.startNext();
        // Message "2" must be the expanded one once the list has loaded.
        assertTrue(Host.waitFor(() -> expandedContent(main).startsWith("Parcel 7781"), 5000));
        // The shadow clock is moved on by 10 s, so the app's delayed re-enabling of the keyguard
        // can run.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        assertTrue("the keyguard is back once the screen may sleep", Host.waitFor(() -> shadowOf(keyguard).isEnabled(), 1000));
        Notification notification = notifications().get(0);
        assertEquals("Your parcel is here", notification.extras.getString(Notification.EXTRA_TEXT));

        // Message "5" is added first, so that reloading the list can find the message this push
        // refers to.
        Host.addMessage("5", "2026-12-09T10:00:00+0000", "New");
        push("Something new", "5");
        assertTrue(Host.waitFor(() -> expandedContent(main).equals("New"), 5000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // The push with MainActivity in front adds no second notification.
        assertEquals(1, notifications().size());

        // Firing the first notification's content intent must bring back the same MainActivity
        // instance with message 2 expanded again.
        notification.contentIntent.send();
        assertEquals(main, Host.startNext());
        assertTrue(Host.waitFor(() -> expandedContent(main).startsWith("Parcel 7781"), 5000));
    }

    @Test
    public void previewShowsThePushRefreshesOnTheNextAndOpensTheMessageOnTap() throws Exception {
        Host.signIn(PHONE);
        // The preview starts on message "1" with no icon URL.
        NotificationActivity preview = Host.start(new Intent(mApp, NotificationActivity.class)
                .putExtra("messageId", "1").putExtra("message", "Card charged").putExtra("iconUrl", (String) null));
        assertEquals("Card charged", ((TextView) preview.findViewById(R.id.titleTextView)).getText().toString());
        assertTrue(((TextView) preview.findViewById(R.id.dateTextView)).getText().length() > 0);

        push("Appointment confirmed", "4");
        // A push that arrives while the preview shows replaces its title.
        assertTrue(Host.waitFor(() -> "Appointment confirmed".equals(((TextView) preview.findViewById(R.id.titleTextView)).getText().toString()), 3000));
        assertEquals(1, notifications().size());
        assertEquals("Appointment confirmed", ((TextView) preview.findViewById(R.id.titleTextView)).getText().toString());

        // After the push, the tap opens the pushed message "4", not the "1" the preview started
        // with, and finishes the preview.
        preview.findViewById(R.id.messageView).performClick();
        assertTrue(preview.isFinishing());
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("4", open.getStringExtra("messageId"));
        MainActivity main = Host.startNext();
        assertTrue(Host.waitFor(() -> expandedContent(main).startsWith("Your appointment"), 5000));
    }

    /**
     * A push as the GCM service sends it, and GcmIntentService run as Android runs it.
     */
    private void push(String message, String messageId) {
        // The broadcast carries the GCM receive action, the app package as its category, the text
        // in "message" and the message id in "obj".
        mApp.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(mApp.getPackageName())
                .putExtra("message", message).putExtra("obj", messageId).putExtra("url", (String) null), null);
        // A one-element array lets the lambda keep the intent it finds.
        Intent[] intent = new Intent[1];
        // RoboSpice starts its own service too: the push is the start of GcmIntentService
        assertTrue(Host.waitFor(() -> {
            // Each call to getNextStartedService consumes a started intent, so polling stops once
            // the GcmIntentService start has been found.
            Intent started = intent[0] == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() : null;
            if (started != null && started.getComponent().getClassName().equals(GcmIntentService.class.getName())) {
                intent[0] = started;
            }
            return intent[0] != null;
        }, 3000));
        // The service is created and given the caught intent with flags 0 and start id 1, as
        // Android would do.
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, intent[0]).create().startCommand(0, 1).get();
        assertTrue(Host.waitFor(() -> shadowOf(service).isStoppedBySelf(), 5000));
        // A shadow only records stopSelf, so the service is destroyed by hand before the next
        // push.
        service.onDestroy();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The text of the message the list shows expanded, or "".
     */
    private static String expandedContent(MainActivity main) {
        // Only the children the RecyclerView currently has are checked, so an expanded item with
        // no view at the moment gives "".
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.contentTextView);
            if (content.getVisibility() == View.VISIBLE) {
                return content.getText().toString();
            }
        }
        return "";
    }
}
