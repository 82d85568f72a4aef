package com.telraria.huntsman;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonParser;
import com.telraria.huntsman.model.Settings;
import com.telraria.huntsman.service.rest.HuntsmanRetrofitSpiceService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric, shared by the start and the tests: the
 * backend stand-in, the bound RoboSpice service, activities started as Android starts them, and
 * the main looper driven in bounded time.
 */
public final class Host {

    /**
     * Started once on a free port unless huntsman.server already names a server.
     */
    public static BackendServer server;
    /**
     * The stand-in's data file, a fresh copy of the sample for each test.
     */
    public static File data;

    private static final List<ActivityController<? extends Activity>> STACK = new ArrayList<>();

    private Host() {
    }

    public static void setUp() throws Exception {
        if (System.getProperty("huntsman.server") == null) {
            data = File.createTempFile("messages", ".json");
            data.deleteOnExit();
            server = new BackendServer(data);
            System.setProperty("huntsman.server", "http://127.0.0.1:" + server.start(0));
        }
        if (data != null) {
            Files.copy(Paths.get("stubs/server/messages.json"), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Robolectric creates no bound service by itself: RoboSpice gets it from here.
        Application app = RuntimeEnvironment.getApplication();
        HuntsmanRetrofitSpiceService service = Robolectric.setupService(HuntsmanRetrofitSpiceService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HuntsmanRetrofitSpiceService.class),
                service.onBind(new Intent(app, HuntsmanRetrofitSpiceService.class)));
    }

    /**
     * The host's part around each test: {@code @Rule public final ExternalResource mHost = Host.around();}
     */
    public static ExternalResource around() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                setUp();
            }

            @Override
            protected void after() {
                tearDown();
            }
        };
    }

    /**
     * Closes every activity still open, so none stays registered on EventBus for the next test.
     */
    public static void tearDown() {
        while (!STACK.isEmpty()) {
            close(STACK.size() - 1);
        }
    }

    /**
     * Starts the activity that the manifest names as the launcher.
     */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Starts the activity the intent names, as Android does: a CLEAR_TOP intent for an activity
     * already open closes those above it and hands it the intent; anything else stops the one in
     * front and creates a new one. Activities that finished are then destroyed.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        String name = intent.getComponent().getClassName();
        ActivityController<T> controller = null;
        for (int i = STACK.size() - 1; i >= 0 && controller == null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
            if (STACK.get(i).get().getClass().getName().equals(name) && !STACK.get(i).get().isFinishing()) {
                while (STACK.size() > i + 1) {
                    close(STACK.size() - 1);
                }
                controller = (ActivityController<T>) STACK.get(i);
                if (!controller.get().isResumed()) {
                    controller.restart().resume();
                }
                controller.newIntent(intent);
            }
        }
        if (controller == null) {
            if (!STACK.isEmpty() && STACK.get(STACK.size() - 1).get().isResumed()) {
                STACK.get(STACK.size() - 1).pause().stop();
            }
            try {
                controller = Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            STACK.add(controller);
        }
        for (int i = STACK.size() - 1; i >= 0; i--) {
            if (STACK.get(i).get().isFinishing()) {
                close(i);
            }
        }
        return controller.get();
    }

    /**
     * Starts the next activity the app asked for, or returns null when it asked for none.
     */
    public static <T extends Activity> T startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : Host.<T>start(intent);
    }

    /**
     * Waits up to the time given for the app to ask for an activity, then starts it as startNext().
     */
    public static <T extends Activity> T startNext(long timeoutMillis) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, timeoutMillis);
        return startNext();
    }

    /**
     * Drives the main looper, and the app's threads with it, until the condition holds or the time
     * is up; returns the condition. The clock moves 10 ms a turn, and a turn runs at most a
     * thousand due tasks, so an animation that posts itself again at once can't hold it.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * Adds a message from Swift Parcels to the stand-in's data, as the newest.
     */
    public static void addMessage(String id, String timestamp, String content) throws Exception {
        String messages = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        Files.write(data.toPath(), messages.replaceFirst("\\[", "[{\"id\": \"" + id + "\", \"timestamp\": \"" + timestamp + "\", \"content\": \""
                + content + "\", \"organization\": {\"name\": \"Swift Parcels\", \"logo\": \"swift.png\"}},").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Signs the phone in with the stand-in, as the code step does, and saves the login.
     */
    public static String signIn(String phone) throws Exception {
        String url = System.getProperty("huntsman.server") + "/" + HuntsmanRetrofitSpiceService.VERSION_URL + "/action/code/" + phone;
        new URL(url).openStream().close();
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("{\"code\":\"" + server.sentCode(phone) + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        String secret = JsonParser.parseReader(new InputStreamReader(post.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("payload").get("user-secret").getAsString();
        Settings.getInstance().auth(phone, secret);
        Settings.getInstance().save();
        return secret;
    }

    /**
     * The fragment of that type once the activity shows it.
     */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        waitFor(() -> find(activity, type) != null, 3000);
        return find(activity, type);
    }

    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Taps the on-screen keypad of the screen: a digit taps its key, '<' the back key.
     */
    public static void type(Fragment screen, String keys) {
        int[] digits = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};
        for (char key : keys.toCharArray()) {
            screen.getView().findViewById(key == '<' ? R.id.keyBack : digits[key - '0']).performClick();
        }
    }

    /**
     * The analytics hits the app sent so far, oldest first.
     */
    public static List<Map<String, String>> hits() {
        return ((HuntsmanApplication) RuntimeEnvironment.getApplication()).getDefaultTracker().getHits();
    }

    private static void close(int index) {
        STACK.remove(index).close();
    }
}
