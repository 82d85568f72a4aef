package com.telraria.huntsman;

import android.app.Activity;

import com.telraria.huntsman.model.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void launchTracksFirstLaunchAndOpensTheScreenForTheLogin() throws Exception {
        Activity splash = Host.launch();
        assertTrue(splash instanceof SplashActivity);
        assertEquals("target.first", lastHit().get("label"));
        Host.waitFor(() -> false, 500);
        assertNull("nothing opens before the delay", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 3000));
        assertTrue(Host.startNext() instanceof ConfirmCodeActivity);
        assertTrue(splash.isDestroyed());

        Host.tearDown();
        Settings.getInstance().auth("4915123456789", "secret");
        Settings.getInstance().save();
        Host.launch();
        assertEquals("target.none", lastHit().get("label"));
        assertTrue(Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 3000));
        assertTrue(Host.startNext() instanceof MainActivity);
    }

    private static java.util.Map<String, String> lastHit() {
        java.util.List<java.util.Map<String, String>> hits = ((HuntsmanApplication) RuntimeEnvironment.getApplication()).getDefaultTracker().getHits();
        return hits.get(hits.size() - 1);
    }
}
