package com.telraria.huntsman.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.telraria.huntsman.ConfirmCodeActivity;
import com.telraria.huntsman.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CodeRequestTest {

    private static final String PHONE = "4915111111111";

    @Rule
    public final ExternalResource mHost = Host.around();

    @Test
    public void codeStepAsksForACodeOnOpeningAndOnResendButNotWhilePending() {
        // Host.start builds the activity through its full start-up, as a fresh stack entry.
        ConfirmCodeActivity activity = Host.start(new Intent(RuntimeEnvironment.getApplication(), ConfirmCodeActivity.class));
        Bundle args = new Bundle();
        args.putString(CheckConfirmCodeFragment.ARG_PHONE, PHONE);
        activity.openFragment(CheckConfirmCodeFragment.class, true, args);
        // no looper turn between opening and the tap, so the first request is still pending
        activity.getSupportFragmentManager().executePendingTransactions();
        CheckConfirmCodeFragment fragment = Host.fragment(activity, CheckConfirmCodeFragment.class);
        // This tap lands while the opening request is pending and must be ignored.
        fragment.mResendView.performClick();

        // The code length reaches 4 only once the server's answer has been handled.
        assertTrue(Host.waitFor(() -> fragment.mCodeLength == 4, 5000));
        // Exactly one code was sent, although there were two triggers.
        assertEquals(1, Host.server.codesSent(PHONE));
        // With nothing pending now, a resend must send a second code.
        fragment.mResendView.performClick();
        assertTrue(Host.waitFor(() -> Host.server.codesSent(PHONE) == 2, 5000));
    }
}
