/*
 * Checks what the launcher does in two launches within one test. The first launch has no saved
 * login: it tracks the first-launch label, waits past a delay and opens the code confirmation. The
 * second launch follows a saved login and opens the message list. The tracker's hits are kept
 * across both launches, so the second check expects both labels in order.
 */
package com.telraria.huntsman;

import android.app.Activity;
import android.os.Looper;

import com.telraria.huntsman.model.Settings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public final ExternalResource mHost = Host.around();

    @Test
    public void launchTracksFirstLaunchAndOpensTheScreenForTheLogin() throws Exception {
        Activity splash = Host.launch();
        assertTrue(splash instanceof SplashActivity);
        assertEquals(Arrays.asList("target.first"), launchLabels());
        // This advances the main looper's clock by 900 ms; the splash must still not have asked
        // for an activity, so its delay is longer than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull("nothing opens before the delay", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // startNext keeps moving the clock in 10 ms turns for up to three seconds of real time
        // until the request arrives.
        assertTrue(Host.startNext(3000L) instanceof ConfirmCodeActivity);
        // The splash finished itself, and Host.start destroys finished activities after starting
        // the next one.
        assertTrue(splash.isDestroyed());

        // Closes the first run's activities so that the second launch starts from an empty stack.
        Host.tearDown();
        // With a login saved, the launch takes the path for a signed-in user.
        Settings.getInstance().auth("4915123456789", "secret");
        Settings.getInstance().save();
        Host.launch();
        assertEquals(Arrays.asList("target.first", "target.none"), launchLabels());
        assertTrue(Host.startNext(3000L) instanceof MainActivity);
    }

    /**
     * Keeps only the labels of hits whose action is "launch", in the order they were sent.
     */
    private static List<String> launchLabels() {
        List<String> labels = new ArrayList<>();
        for (Map<String, String> hit : Host.hits()) {
            if ("launch".equals(hit.get("action"))) {
                labels.add(hit.get("label"));
            }
        }
        return labels;
    }
}
