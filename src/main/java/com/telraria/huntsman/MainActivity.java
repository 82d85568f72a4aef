/*
 * Shows the message list as the root fragment with the toolbar hidden, and opens a message named
 * by a "messageId" extra. On first creation the id goes to MessageListFragment as an argument. On
 * a later intent, openMessage posts an OpenMessageEvent if the list is on top, and otherwise
 * resets the stack to a new list carrying the id.
 */
package com.telraria.huntsman;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.telraria.huntsman.event.OpenMessageEvent;
import com.telraria.huntsman.fragment.MessageListFragment;

import de.greenrobot.event.EventBus;

public class MainActivity extends BaseFragmentNavigatorActivity {

    /**
     * Static, so isForeground can be read without a reference; it is true only between onResume
     * and onPause.
     */
    private static boolean mForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the default fragment is already being opened when the
        // toolbar container is hidden.
        findViewById(R.id.toolbarContainer).setVisibility(View.GONE);
    }

    @Override
    protected void openDefaultFragment() {
        Bundle args = new Bundle();
        if ((getIntent() != null) && (getIntent().getExtras() != null)) {
            args.putString("messageId", getIntent().getExtras().getString("messageId", null));
            // Clears the intent so later getIntent calls in this instance see no id.
            setIntent(null);
        }
        openRootFragmentWithoutAnimation(MessageListFragment.class, args);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ((intent != null) && (intent.getExtras() != null)) {
            openMessage(intent.getExtras().getString("messageId", null));
        }
    }

    protected void openMessage(String messageId) {
        if (messageId != null) {
            FragmentManager fm = getSupportFragmentManager();
            // Relies on at least one back-stack entry, which the root fragment provides. The exact
            // class comparison sends subclasses of MessageListFragment to the reset branch.
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
            Fragment currentFragment = fm.findFragmentByTag(entry.getName());
            if (currentFragment.getClass() == MessageListFragment.class) {
                EventBus.getDefault().post(new OpenMessageEvent(messageId));
            } else {
                Bundle args = new Bundle();
                args.putString("messageId", messageId);
                openRootFragment(MessageListFragment.class, args);
            }
        }
    }

    @Override
    protected void onPause() {
        mForeground = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mForeground = true;
    }

    public static boolean isForeground() {
        return mForeground;
    }
}
