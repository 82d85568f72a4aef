/*
 * About screen whose three social views and one toolbar menu item open fixed web addresses through
 * an ACTION_VIEW intent. Each social open records an analytics event labelled with the network.
 * Leaving through the toolbar back arrow records a close event before the base class closes the
 * fragment.
 */
package com.telraria.huntsman.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.telraria.huntsman.R;

public class AboutFragment extends BaseFragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

    /**
     * Addresses passed to openLink by the click handlers; APP_WEB is opened from the about menu
     * item.
     */
    private static final String APP_FB = "https://vendor.example/social/facebook";
    private static final String APP_TW = "https://vendor.example/social/twitter";
    private static final String APP_LI = "https://vendor.example/social/linkedin";
    private static final String APP_WEB = "https://vendor.example/";
    protected static final String EVENT_CATEGORY = "about";
    protected static final String EVENT_ACTION_CLOSE = "close";
    protected static final String EVENT_ACTION_OPEN_SOCIAL = "open.social";
    /**
     * These three values are sent as labels under the open.social action, not as actions.
     */
    protected static final String EVENT_ACTION_OPEN_SOCIAL_FB = "facebook";
    protected static final String EVENT_ACTION_OPEN_SOCIAL_LI = "linkedin";
    protected static final String EVENT_ACTION_OPEN_SOCIAL_TW = "twitter";
    protected View mFacebookView;
    protected View mLinkedInView;
    protected View mTwitterView;

    /**
     * Called by the host with its toolbar. mapViews later sets mToolbar to the layout's own
     * toolbar, and initActions sets up that toolbar's menu and navigation.
     */
    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        toolbar.inflateMenu(R.menu.menu_main);
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_about;
    }

    @Override
    protected void mapViews(View view) {
        mFacebookView = view.findViewById(R.id.facebookView);
        mLinkedInView = view.findViewById(R.id.linkedInView);
        mTwitterView = view.findViewById(R.id.twitterView);
        // Replaces any toolbar stored by initToolbar with the one inside this fragment's layout.
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
    }

    @Override
    protected void initActions() {
        mFacebookView.setOnClickListener(this);
        mLinkedInView.setOnClickListener(this);
        mTwitterView.setOnClickListener(this);
        // The menu, its listener and the back arrow go on the layout's toolbar; the arrow runs
        // onClose, so the close event is tracked.
        mToolbar.inflateMenu(R.menu.menu_main);
        mToolbar.setOnMenuItemClickListener(this);
        mToolbar.setNavigationIcon(R.drawable.ic_action_back_thin);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Stays null for any view id not matched below, so no analytics event is sent for it.
        String openEventLabel = null;
        switch (v.getId()) {
            case R.id.facebookView:
                openEventLabel = EVENT_ACTION_OPEN_SOCIAL_FB;
                openLink(APP_FB);
                break;
            case R.id.linkedInView:
                openEventLabel = EVENT_ACTION_OPEN_SOCIAL_LI;
                openLink(APP_LI);
                break;
            case R.id.twitterView:
                openEventLabel = EVENT_ACTION_OPEN_SOCIAL_TW;
                openLink(APP_TW);
                break;
        }
        if (openEventLabel != null) {
            trackSimpleEvent(EVENT_CATEGORY, EVENT_ACTION_OPEN_SOCIAL, openEventLabel);
        }
    }

    /**
     * Only the about item opens a link; false is returned for every item, including that one.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                openLink(APP_WEB);
                break;
        }
        return false;
    }

    /**
     * If no installed app can view the URL, startActivity throws ActivityNotFoundException.
     */
    protected void openLink(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    @Override
    public void onClose() {
        // Tracked before super.onClose, because that call hands the fragment to the navigation
        // handler to close.
        trackSimpleEvent(EVENT_CATEGORY, EVENT_ACTION_CLOSE, null);
        super.onClose();
    }
}
