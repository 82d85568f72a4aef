package com.telraria.huntsman.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.huntsman.ConfirmCodeActivity;
import com.telraria.huntsman.Host;
import com.telraria.huntsman.MainActivity;
import com.telraria.huntsman.R;
import com.telraria.huntsman.model.Settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

    private static final String PHONE = "4915177777777";

    @Rule
    public final ExternalResource mHost = Host.around();

    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        Host.signIn(PHONE);
    }

    @Test
    public void listShowsNewestFirstExpandsOneAtATimeRefreshesAndScrollsUp() throws Exception {
        MessageListFragment list = openList(null);
        // Sorting the sample by timestamp, newest first, gives this order.
        assertEquals(Arrays.asList("4", "2", "3", "1"), ids(list));
        View row = row(list, 0);
        assertEquals("Riverside Clinic", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        // The expected text is the server's timestamp parsed with its zone offset and then
        // formatted in the local zone and locale, as the screen shows it, so the check holds
        // wherever it runs.
        SimpleDateFormat shown = new SimpleDateFormat("HH:mm dd MMM yyyy", Locale.getDefault());
        assertEquals(shown.format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse("2026-12-05T08:00:00+0000")),
                ((TextView) row.findViewById(R.id.dateTextView)).getText().toString());
        // The logo loads asynchronously, so the row is looked up again on each poll in case it was
        // rebound.
        assertTrue("logo loaded from the server", Host.waitFor(() -> ((ImageView) row(list, 0).findViewById(R.id.logoImageView)).getDrawable() != null, 5000));

        row(list, 0).performClick();
        assertTrue(Host.waitFor(() -> expanded(list, 0), 2000));
        // Expanding a second row must collapse the first.
        row(list, 1).performClick();
        assertTrue(Host.waitFor(() -> expanded(list, 1) && !expanded(list, 0), 2000));
        // The newest hit is the last in the list.
        assertEquals("message.expand", Host.hits().get(Host.hits().size() - 1).get("action"));
        row(list, 1).performClick();
        assertTrue(Host.waitFor(() -> !expanded(list, 1), 2000));
        assertEquals("message.collapse", Host.hits().get(Host.hits().size() - 1).get("action"));

        // The new message goes into the data file as the newest, so after a refresh it must come
        // first and the count must rise to five.
        Host.addMessage("5", "2026-12-09T10:00:00+0000", "New");
        pull(list.mSwipeRefreshLayout);
        assertTrue(Host.waitFor(() -> ids(list).size() == 5 && "5".equals(ids(list).get(0)), 5000));

        // A 400 px scroll moves the top off screen, which makes the scroll-up button appear.
        list.mRecyclerView.scrollBy(0, 400);
        assertEquals(View.VISIBLE, list.mScrollUpImageView.getVisibility());
        list.mScrollUpImageView.performClick();
        // Scrolling up has to show the first row in full and also expand the toolbar fully, which
        // is a visible part of 1.0.
        assertTrue(Host.waitFor(() -> list.mLinearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0
                && list.mToolbarVisibilityPart == 1.0f, 3000));

        // About is reached in two ways: from the image, and after going back, from the toolbar's
        // menu action.
        list.mAboutImageView.performClick();
        assertNotNull(Host.fragment(mActivity, AboutFragment.class));
        mActivity.onBackPressed();
        assertTrue(Host.waitFor(() -> list.isVisible(), 3000));
        ((Toolbar) list.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_about, 0);
        assertNotNull(Host.fragment(mActivity, AboutFragment.class));
    }

    @Test
    public void listRefusedWith401SignsOutAndOpensTheCodeConfirmation() {
        // A secret the server never issued makes the list request fail with 401.
        Settings.getInstance().auth(PHONE, "not-issued");
        Settings.getInstance().save();
        mActivity = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // RoboSpice tries a refused request again a few times before it reports the failure
        assertTrue(Host.startNext(15000L) instanceof ConfirmCodeActivity);
        // The activity finished itself on sign-out, so Host.start destroyed it.
        assertTrue(mActivity.isDestroyed());
        // The settings are reloaded from storage to show that the sign-out was saved and not only
        // held in memory.
        Settings.getInstance().restore();
        assertFalse(Settings.getInstance().isAuth());
    }

    @Test
    public void messageIdOpensThatMessageAtStartAndThroughANewIntent() {
        // Message 3 sits at position 2 of 4, 2, 3, 1; opening on it expands that row and collapses
        // the toolbar to 0.0.
        MessageListFragment list = openList("3");
        assertTrue(Host.waitFor(() -> expanded(list, 2) && list.mToolbarVisibilityPart == 0.0f, 3000));

        // With CLEAR_TOP, Host.start hands the intent to the MainActivity that is already open, so
        // the same list must switch to message 1 at position 3 and scroll it into view.
        Host.start(new Intent(mActivity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("messageId", "1"));
        assertTrue(Host.waitFor(() -> expanded(list, 3) && !expanded(list, 2) && visible(list, 3), 3000));

        // With About in front, the new intent for message 2 must bring back a new list fragment,
        // where position 1 is expanded.
        list.mAboutImageView.performClick();
        Host.fragment(mActivity, AboutFragment.class);
        Host.start(new Intent(mActivity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("messageId", "2"));
        assertTrue(Host.waitFor(() -> {
            MessageListFragment reopened = Host.fragment(mActivity, MessageListFragment.class);
            return reopened != null && reopened != list && ids(reopened).size() == 4 && expanded(reopened, 1);
        }, 5000));
    }

    @Test
    public void aboutOpensEachLinkInTheBrowserAndClosesOnBackTrackingBoth() {
        MessageListFragment list = openList(null);
        list.mAboutImageView.performClick();
        AboutFragment about = Host.fragment(mActivity, AboutFragment.class);
        View[] links = {about.mFacebookView, about.mLinkedInView, about.mTwitterView};
        String[] names = {"facebook", "linkedin", "twitter"};
        // Each link starts an ACTION_VIEW intent for its own address and tracks its name as the
        // hit's label.
        for (int i = 0; i < links.length; i++) {
            links[i].performClick();
            Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://vendor.example/social/" + names[i], browser.getDataString());
            assertEquals(names[i], Host.hits().get(Host.hits().size() - 1).get("label"));
        }
        about.mToolbar.getMenu().performIdentifierAction(R.id.action_about, 0);
        assertEquals("https://vendor.example/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // Back tracks a close hit and removes About, showing the list again.
        mActivity.onBackPressed();
        assertEquals("close", Host.hits().get(Host.hits().size() - 1).get("action"));
        assertTrue(Host.waitFor(() -> !about.isAdded() && list.isVisible(), 3000));
    }

    @Test
    public void fragmentGetsTheResultOfItsOwnRequestUnderItsOwnCode() {
        openList(null);
        mActivity.openFragment(ResultAbout.class, true, null);
        ResultAbout about = Host.fragment(mActivity, ResultAbout.class);
        Intent pick = new Intent(Intent.ACTION_PICK);
        about.startActivityForResult(pick, 7);
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertTrue(about.mRequestCodes.contains(7));
    }

    /**
     * The About screen, keeping the request codes of the results it is handed.
     */
    public static class ResultAbout extends AboutFragment {
        /**
         * The request codes of every result delivered to this fragment, in arrival order.
         */
        final List<Integer> mRequestCodes = new ArrayList<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            mRequestCodes.add(requestCode);
        }
    }

    /**
     * A null id is still put as an extra. The wait needs both the four messages and at least one
     * laid-out row before the helpers can find views.
     */
    private MessageListFragment openList(String messageId) {
        mActivity = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("messageId", messageId));
        MessageListFragment list = Host.fragment(mActivity, MessageListFragment.class);
        assertTrue(Host.waitFor(() -> ids(list).size() == 4 && list.mRecyclerView.getChildCount() > 0, 5000));
        return list;
    }

    /**
     * The ids in the fragment's own list order, which is the adapter's position order.
     */
    private static List<String> ids(MessageListFragment list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.mMessages.size(); i++) {
            ids.add(list.mMessages.get(i).getId());
        }
        return ids;
    }

    /**
     * Null when no view holder is bound at that position, for example a row scrolled off screen or
     * not laid out yet.
     */
    private static View row(MessageListFragment list, int position) {
        RecyclerView.ViewHolder holder = list.mRecyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * A row counts as expanded when its content text is VISIBLE; a missing row counts as not
     * expanded.
     */
    private static boolean expanded(MessageListFragment list, int position) {
        View row = row(list, position);
        return row != null && row.findViewById(R.id.contentTextView).getVisibility() == View.VISIBLE;
    }

    /**
     * Counts partly visible rows too, unlike the fully-visible check used for the scroll-up test.
     */
    private static boolean visible(MessageListFragment list, int position) {
        return list.mLinearLayoutManager.findFirstVisibleItemPosition() <= position
                && position <= list.mLinearLayoutManager.findLastVisibleItemPosition();
    }

    /**
     * A finger drawn down the list from its top.
     */
    private static void pull(View view) {
        // Down at y 10, then moves in 20 px steps to y 400, each event stamped that many
        // milliseconds after the down.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 400; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Lifting at y 400 ends a 390 px drag, enough for the layout to trigger a refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
