/*
 * Opens the phone-number entry screen as the root fragment, without animation.
 */
package com.telraria.huntsman;

import com.telraria.huntsman.fragment.EnterPhoneNumberFragment;

public class ConfirmCodeActivity extends BaseFragmentNavigatorActivity {
    @Override
    protected void openDefaultFragment() {
        openRootFragmentWithoutAnimation(EnterPhoneNumberFragment.class, null);
    }
}
