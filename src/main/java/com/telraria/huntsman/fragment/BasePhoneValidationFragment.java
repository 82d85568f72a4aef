/*
 * Shared base for the phone verification screens. An on-screen keypad sends key codes to
 * onKeyDown, which edits a digit string and passes it to the subclass through onInputUpdated. The
 * action button calls the subclass's onAction.
 */
package com.telraria.huntsman.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telraria.huntsman.R;
import com.telraria.huntsman.holder.KeyboardHolder;

public abstract class BasePhoneValidationFragment extends BaseFragment implements KeyboardHolder.OnKeyEventListener, View.OnClickListener {

    protected static final String EVENT_CATEGORY = "verification";
    protected EditText mInputEditText;
    /**
     * Starts empty and is never null, so the substring and length calls below need no null check.
     */
    protected String mInput = "";
    protected KeyboardHolder mKeyboardHolder;
    protected Button mActionButton;
    protected TextView mScreenNameTextView;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_phone_validation;
    }

    @Override
    protected void mapViews(View view) {
        mScreenNameTextView = (TextView) view.findViewById(R.id.screenNameTextView);
        mInputEditText = (EditText) view.findViewById(R.id.inputTextView);
        mActionButton = (Button) view.findViewById(R.id.actionButton);
        mKeyboardHolder = new KeyboardHolder(view.findViewById(R.id.keyboardLayout));
    }

    @Override
    protected void initActions() {
        mKeyboardHolder.setOnKeyEventListener(this);
        mActionButton.setOnClickListener(this);
    }

    @Override
    public void onKeyDown(int code) {
        switch (code) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                // Android key codes 0 to 9 are consecutive, so subtracting KEYCODE_0 gives the
                // digit; KEYCODE_7 gives "7".
                mInput += Integer.toString(code - KeyEvent.KEYCODE_0);
                break;
            case KeyEvent.KEYCODE_BACK:
                // Drops the last character. On empty input, max(0, -1) is 0, so the input stays
                // "".
                mInput = mInput.substring(0, Math.max(0, mInput.length() - 1));
                break;
        }
        // Runs for every key code, including ones not handled above, so the subclass re-renders
        // the unchanged input.
        onInputUpdated(mInput);
    }

    protected abstract void onInputUpdated(String newValue);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionButton:
                onAction();
                break;
        }
    }

    protected abstract void onAction();
}
