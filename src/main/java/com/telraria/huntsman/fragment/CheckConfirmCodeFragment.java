/*
 * Second verification step. On start it requests a code for the phone number taken from the
 * arguments, and it starts GCM registration when no id is available. The code comes from the
 * keypad or from an SMS event. The server's response to the code request sets the expected length,
 * and a submit goes through only when the input has exactly that non-zero length. Success saves
 * the phone and secret and opens MainActivity; failure shows an error state that the next input
 * clears. The mRequestResend flag keeps code requests from overlapping.
 */
package com.telraria.huntsman.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.telraria.huntsman.MainActivity;
import com.telraria.huntsman.R;
import com.telraria.huntsman.event.EventBusReceiver;
import com.telraria.huntsman.event.SmsReceiveEvent;
import com.telraria.huntsman.model.Settings;
import com.telraria.huntsman.model.net.CodeInformationServerModel;
import com.telraria.huntsman.model.net.ConfirmCodeServerModel;
import com.telraria.huntsman.model.net.ResponseServerModel;
import com.telraria.huntsman.model.net.UserSecretServerModel;
import com.telraria.huntsman.service.gcm.GCMException;
import com.telraria.huntsman.service.request.ConfirmVerificationCodeRequest;
import com.telraria.huntsman.service.request.GetGCMIdRequest;
import com.telraria.huntsman.service.request.GetVerificationCodeRequest;
import com.telraria.huntsman.util.GCMHelper;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class CheckConfirmCodeFragment extends BasePhoneValidationFragment {

    protected static final String EVENT_ACTION_CODE_SUBMIT = "code.submit";
    protected static final String EVENT_ACTION_BACK = "back";
    protected static final String EVENT_ACTION_BACK_LABEL = "step2";
    protected static final String EVENT_ACTION_CODE_RESEND = "code.resend";
    /**
     * Argument key for the phone number; initActions reads it, so it must be supplied.
     */
    public static final String ARG_PHONE = "phone";
    /**
     * Request code passed to the Play Services error dialog in existGCMId.
     */
    private static final int REQUEST_PLAY_SERVICES_RESOLUTION = 1000;
    protected View mResendView;
    protected ImageView mResendImageView;
    protected GCMHelper mGCMHelper;
    protected String mPhone;
    protected View mSendNotificationView;
    protected TextView mResendTextView;
    /**
     * Stays 0 until a code request succeeds. Until then onInputUpdated truncates input to "", and
     * onAction shows an error.
     */
    protected int mCodeLength = 0;
    /**
     * True while a code request is in flight; both listener callbacks reset it.
     */
    protected boolean mRequestResend = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout headerLayout = (FrameLayout) rootView.findViewById(R.id.headerLayout);
        // Adds the code-entry header to the shared layout's header area.
        headerLayout.addView(LayoutInflater.from(getActivity()).inflate(R.layout.element_validation_enter_code, headerLayout, false));
        return rootView;
    }

    @Override
    protected void mapViews(View view) {
        super.mapViews(view);
        mResendView = view.findViewById(R.id.resendView);
        mResendImageView = (ImageView) mResendView.findViewById(R.id.resendImageView);
        mResendTextView = (TextView) mResendView.findViewById(R.id.resendTextView);
        mSendNotificationView = view.findViewById(R.id.notificationView);
    }

    @Override
    protected void initActions() {
        super.initActions();
        mPhone = getArguments().getString(ARG_PHONE);
        mActionButton.setText(R.string.verification_button_send);
        mScreenNameTextView.setText(R.string.verification_code_title);
        mResendView.setOnClickListener(this);
        mGCMHelper = new GCMHelper(getActivity());
        // existGCMId also returns false when Play Services is unavailable or throws, so the
        // registration request is sent in those cases too.
        if (!existGCMId()) {
            runGCMRegisterService();
        }
        // The first code request is sent automatically when the screen opens.
        onResend();
    }

    @Override
    protected void onAction() {
        // With a code length of 6, "123456" is submitted and "12345" shows the error; a length of
        // 0 always shows the error.
        if (mInput.length() == mCodeLength && mCodeLength != 0) {
            trackSimpleEvent(EVENT_CATEGORY, EVENT_ACTION_CODE_SUBMIT, null);
            ConfirmCodeServerModel confirmCodeServerModel = new ConfirmCodeServerModel();
            confirmCodeServerModel.setCode(mInput);
            // The push token is read from Settings at submit time.
            confirmCodeServerModel.setPushToken(Settings.getInstance().getGCMId());
            mSpiceManager.execute(new ConfirmVerificationCodeRequest(getActivity().getApplicationContext(), mPhone, confirmCodeServerModel), new ConfirmVerificationCodeRequestListener());
        } else {
            showError();
        }
    }

    @Override
    protected void onInputUpdated(String newValue) {
        // mInput is capped at mCodeLength, and the field shows what is kept. With length 4 and
        // "12345", mInput and the field both read "1234".
        mInput = newValue.substring(0, Math.min(newValue.length(), mCodeLength));
        mInputEditText.setText(mInput);
        // Each update resets the error colours and the red resend icon set by showError.
        int normalColor = getResources().getColor(R.color.text);
        mInputEditText.setTextColor(normalColor);
        mResendTextView.setTextColor(normalColor);
        mResendImageView.setImageResource(R.drawable.ic_resend_black);
    }

    /**
     * Replaces the input field with an error message and clears mInput.
     */
    protected void showError() {
        mInputEditText.setText(R.string.verification_error_code);
        int errorColor = getResources().getColor(R.color.error);
        mInputEditText.setTextColor(errorColor);
        mResendTextView.setTextColor(errorColor);
        mResendImageView.setImageResource(R.drawable.ic_resend_red);
        // Because of the reset, the next key press starts a new code; pressing 5 shows "5".
        mInput = "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resendView:
                onResend();
                break;
            default:
                super.onClick(v);
        }
    }

    protected void onResend() {
        // Clicks made while a request is running are ignored, with no event tracked and no
        // animation played.
        if (!mRequestResend) {
            trackSimpleEvent(EVENT_CATEGORY, EVENT_ACTION_CODE_RESEND, null);
            mRequestResend = true;
            mSendNotificationView.setVisibility(View.VISIBLE);
            Animation notificationAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.send_notification_animation);
            notificationAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE hides the notification but keeps its layout space.
                    mSendNotificationView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mSendNotificationView.startAnimation(notificationAnimation);
            // GetVerificationCodeRequestListener sets mCodeLength from the response and clears the
            // in-flight flag.
            mSpiceManager.execute(new GetVerificationCodeRequest(mPhone), new GetVerificationCodeRequestListener());
        }
    }

    /**
     * Returns true only when Play Services is enabled and the stored id is non-empty; a
     * GCMException shows the Play Services error dialog and returns false.
     */
    protected boolean existGCMId() {
        try {
            if (mGCMHelper.isEnablePlayServices()) {
                String regId = mGCMHelper.getGcmId();
                if (regId == null || regId.isEmpty()) {
                    return false;
                } else {
                    return true;
                }
            } else {
                Log.e(TAG, "GCM not supported");
            }
        } catch (GCMException e) {
            GooglePlayServicesUtil.getErrorDialog(e.getCode(), getActivity(), REQUEST_PLAY_SERVICES_RESOLUTION).show();
        }
        return false;
    }

    protected void runGCMRegisterService() {
        // The result is not observed here because no listener is passed.
        mSpiceManager.execute(new GetGCMIdRequest(getActivity()), null);
    }

    /**
     * An SMS code goes through the same path as typed input: it is truncated to mCodeLength and
     * submitted right away, so with the length still 0 it becomes "" and the error shows.
     */
    @EventBusReceiver
    public void onEventMainThread(SmsReceiveEvent event) {
        onInputUpdated(event.getCode());
        onAction();
    }

    @Override
    public void onClose() {
        trackSimpleEvent(EVENT_CATEGORY, EVENT_ACTION_BACK, EVENT_ACTION_BACK_LABEL);
        super.onClose();
    }

    public class GetVerificationCodeRequestListener implements RequestListener<ResponseServerModel<CodeInformationServerModel>> {

        /**
         * Only clears the flag so that the resend view works again.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mRequestResend = false;
        }

        @Override
        public void onRequestSuccess(ResponseServerModel<CodeInformationServerModel> responseServerModel) {
            mRequestResend = false;
            // The new length applies from the next input update onward.
            mCodeLength = responseServerModel.getPayload().getCode().getLength();
        }
    }

    public class ConfirmVerificationCodeRequestListener implements RequestListener<ResponseServerModel<UserSecretServerModel>> {

        /**
         * A server rejection or network failure shows the same error state as input of the wrong
         * length.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            showError();
        }

        @Override
        public void onRequestSuccess(ResponseServerModel<UserSecretServerModel> responseServerModel) {
            // The phone and secret are saved before navigating. Passing false finishes the current
            // activity, so back does not return to sign-in.
            Settings.getInstance().auth(mPhone, responseServerModel.getPayload().getUserSecret());
            Settings.getInstance().save();
            mNavigationHandler.openActivity(new Intent(getActivity(), MainActivity.class), false);
        }
    }
}
