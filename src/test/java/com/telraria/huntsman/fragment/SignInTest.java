/*
 * Robolectric tests of the two-step sign-in in ConfirmCodeActivity: the phone step
 * (EnterPhoneNumberFragment) formats the number by the network country and moves on only for a
 * valid one, and the code step (CheckConfirmCodeFragment) signs in with the issued code, typed or
 * read from an incoming SMS. The Host rule wraps each test, and setUp starts a fresh
 * ConfirmCodeActivity into mActivity. Tests that need other device or Settings state call
 * Host.tearDown and start the activity again. openCodeStep opens the code step directly, and
 * assertSignedIn checks the handover to MainActivity and what Settings restores afterwards.
 */
package com.telraria.huntsman.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.telraria.huntsman.BuildConfig;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The number as the code step must receive it: country code plus national number, digits only,
     * with no '+'. The first test expects the formatted "+49 1512 3456789" to reduce to exactly
     * this.
     */
    private static final String PHONE = "4915123456789";

    @Rule
    public final ExternalResource mHost = Host.around();

    private ConfirmCodeActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Every test begins from this fresh activity, and openCodeStep and assertSignedIn both act
        // on mActivity.
        mActivity = Host.start(new Intent(RuntimeEnvironment.getApplication(), ConfirmCodeActivity.class));
    }

    @Test
    public void phoneStepFormatsTheNumberAndOpensTheCodeStepForAValidOneOnly() {
        // The activity is torn down and started again so that the new one starts with the shadow
        // TelephonyManager already reporting the network country "de".
        Host.tearDown();
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("de");
        mActivity = Host.start(new Intent(RuntimeEnvironment.getApplication(), ConfirmCodeActivity.class));
        EnterPhoneNumberFragment phoneStep = Host.fragment(mActivity, EnterPhoneNumberFragment.class);
        // a host layout without a toolbar
        new EnterPhoneNumberFragment().initToolbar(null);
        // The country code is filled in asynchronously, so the test waits for "49" for up to 3000
        // ms instead of checking at once.
        assertTrue(Host.waitFor(() -> "49".equals(phoneStep.mCountryCode), 3000));
        assertEquals("Germany", phoneStep.mSpinner.getSelectedItem());

        // Three digits are not a valid number, so the click must not open the code step.
        Host.type(phoneStep, "123");
        phoneStep.mActionButton.performClick();
        // The condition never holds, so this just lets pending work run for the full 300 ms before
        // the check.
        Host.waitFor(() -> false, 300);
        assertNull(Host.fragment(mActivity, CheckConfirmCodeFragment.class));

        // Going by the expected text, each '<' removes a character. Three remove the earlier "123"
        // and the last removes the extra trailing 9, which leaves 15123456789, shown as +49 1512
        // 3456789.
        Host.type(phoneStep, "<<<151234567899<");
        assertEquals("+49 1512 3456789", phoneStep.mInputEditText.getText().toString());
        phoneStep.mActionButton.performClick();
        CheckConfirmCodeFragment codeStep = Host.fragment(mActivity, CheckConfirmCodeFragment.class);
        // "49" plus "15123456789" gives PHONE.
        assertEquals(PHONE, codeStep.mPhone);

        mActivity.onBackPressed();
        // Popping the fragment is asynchronous, so the test waits until the code step is removed
        // and the phone step shows again.
        assertTrue(Host.waitFor(() -> !codeStep.isAdded() && phoneStep.isVisible(), 3000));
    }

    @Test
    public void issuedCodeSignsInWhileWrongOrRefusedCodesShowTheError() {
        CheckConfirmCodeFragment codeStep = openCodeStep();
        // The error text is written into the input field itself, so the assertions compare the
        // field's text with it.
        String error = RuntimeEnvironment.getApplication().getString(R.string.verification_error_code);

        // Two digits are fewer than the 4 the code step expects; the field then shows the error
        // and mInput is cleared.
        Host.type(codeStep, "12");
        codeStep.mActionButton.performClick();
        assertEquals(error, codeStep.mInputEditText.getText().toString());
        assertEquals("", codeStep.mInput);

        String code = Host.server.sentCode(PHONE);
        // This gives a four-digit code that surely differs from the issued one: "0000", or "1111"
        // when the issued code is "0000".
        Host.type(codeStep, code.equals("0000") ? "1111" : "0000");
        codeStep.mActionButton.performClick();
        // RoboSpice tries a refused request again a few times before it reports the failure
        assertTrue(Host.waitFor(() -> error.equals(codeStep.mInputEditText.getText().toString()), 15000));

        // A fifth digit is typed to check that the field keeps only mCodeLength (4) digits.
        Host.type(codeStep, code + "9");
        assertEquals("the field shows only the code that is sent", code, codeStep.mInputEditText.getText().toString());
        codeStep.mActionButton.performClick();
        assertSignedIn();
    }

    @Test
    public void smsWithTheIssuedCodeSignsIn() {
        openCodeStep();
        // With a null service centre, encodedMessage has no service-centre field. Received PDUs
        // start with one, so a leading zero byte is added below as an empty (length 0) address.
        byte[] pdu = SmsMessage.getSubmitPdu(null, "+" + PHONE, "Your code is " + Host.server.sentCode(PHONE) + ".", false).encodedMessage;
        byte[] withServiceCentre = new byte[pdu.length + 1];
        System.arraycopy(pdu, 0, withServiceCentre, 1, pdu.length);
        // The platform's SMS_RECEIVED action with a "pdus" array of byte arrays is sent, so the
        // app's receiver has to pull the code out of the message text.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{withServiceCentre}));
        assertSignedIn();
    }

    @Test
    public void codeStepRegistersForPushUnlessAnIdOfThisVersionIsStored() {
        openCodeStep();
        // Opening the code step starts push registration in the background; the id and the current
        // app version then appear in Settings.
        assertTrue(Host.waitFor(() -> Settings.getInstance().getGCMId() != null, 5000));
        String id = Settings.getInstance().getGCMId();
        assertEquals(BuildConfig.VERSION_CODE, Settings.getInstance().getAppVersion());

        Host.tearDown();
        mActivity = Host.start(new Intent(RuntimeEnvironment.getApplication(), ConfirmCodeActivity.class));
        CheckConfirmCodeFragment codeStep = openCodeStep();
        // The condition never holds, so this waits the full 500 ms. The id must still be the same,
        // because a stored id for this version means no new registration.
        Host.waitFor(() -> false, 500);
        assertEquals(id, Settings.getInstance().getGCMId());

        // A stored version one below the current build makes the code step register again, so the
        // id changes and the version is updated.
        Settings.getInstance().setAppVersion(BuildConfig.VERSION_CODE - 1);
        Host.tearDown();
        mActivity = Host.start(new Intent(RuntimeEnvironment.getApplication(), ConfirmCodeActivity.class));
        codeStep = openCodeStep();
        assertTrue(Host.waitFor(() -> !id.equals(Settings.getInstance().getGCMId()), 5000));
        assertEquals(BuildConfig.VERSION_CODE, Settings.getInstance().getAppVersion());

        Host.type(codeStep, Host.server.sentCode(PHONE));
        codeStep.mActionButton.performClick();
        assertSignedIn();
        // Signing in must hand the current push id to the server as the phone's push token.
        assertEquals(Settings.getInstance().getGCMId(), Host.server.pushToken(PHONE));
    }

    private CheckConfirmCodeFragment openCodeStep() {
        Bundle args = new Bundle();
        args.putString(CheckConfirmCodeFragment.ARG_PHONE, PHONE);
        mActivity.openFragment(CheckConfirmCodeFragment.class, true, args);
        CheckConfirmCodeFragment codeStep = Host.fragment(mActivity, CheckConfirmCodeFragment.class);
        // The code length arrives with the server's answer to the code request. Waiting for it (4)
        // also ensures a code was issued, so Host.server.sentCode(PHONE) is not null afterwards.
        assertTrue(Host.waitFor(() -> codeStep.mCodeLength == 4, 5000));
        return codeStep;
    }

    private void assertSignedIn() {
        assertTrue(Host.startNext(5000L) instanceof MainActivity);
        assertTrue(mActivity.isDestroyed());
        // what restore() reads back after a restart
        Settings.getInstance().auth(null, null);
        Settings.getInstance().restore();
        assertEquals(PHONE, Settings.getInstance().getPhone());
        assertNotNull(Settings.getInstance().getUserSecret());
        assertNotEquals("", Settings.getInstance().getUserSecret());
    }
}
