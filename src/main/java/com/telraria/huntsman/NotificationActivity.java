/*
 * Shows one message preview built from intent extras, and refreshes it on each new intent and on
 * each MessageReceiveEvent. createModelFromIntent packs the extras into a MessageServerModel: the
 * id, the icon URL as the organization logo, the message text as the organization name, and the
 * current time. The activity registers on the EventBus only after the holder exists, and
 * unregisters in onDestroy. A click on the preview hands the id to MainActivity and closes this
 * screen.
 */
package com.telraria.huntsman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telraria.huntsman.event.EventBusReceiver;
import com.telraria.huntsman.event.MessageReceiveEvent;
import com.telraria.huntsman.holder.SimpleMessageHolder;
import com.telraria.huntsman.model.net.MessageServerModel;
import com.telraria.huntsman.model.net.OrganizationServerModel;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class NotificationActivity extends Activity implements SimpleMessageHolder.OnMessageClickListener {

    public static final String ARG_MESSAGE_ID = "messageId";
    public static final String ARG_MESSAGE = "message";
    public static final String ARG_ICON_URL = "iconUrl";

    protected SimpleMessageHolder mSimpleMessageHolder;

    /**
     * Kept apart from MainActivity's flag; it is true only between this activity's onResume and
     * onPause.
     */
    private static boolean mForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mSimpleMessageHolder = new SimpleMessageHolder(findViewById(R.id.messageView));
        mSimpleMessageHolder.updateView(createModelFromIntent(getIntent()));
        mSimpleMessageHolder.setOnMessageClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mSimpleMessageHolder.updateView(createModelFromIntent(intent));
    }

    /**
     * Expects an intent with extras; a missing key leaves that field null.
     */
    protected MessageServerModel createModelFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        MessageServerModel model = new MessageServerModel();
        model.setTime(Calendar.getInstance().getTime());
        model.setId(extras.getString(ARG_MESSAGE_ID));
        OrganizationServerModel organization = new OrganizationServerModel();
        organization.setLogo(extras.getString(ARG_ICON_URL));
        organization.setName(extras.getString(ARG_MESSAGE));
        model.setOrganization(organization);
        return model;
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

    /**
     * The onEventMainThread name makes EventBus deliver on the main thread, so the view can be
     * updated here.
     */
    @EventBusReceiver
    public void onEventMainThread(MessageReceiveEvent event) {
        mSimpleMessageHolder.updateView(event.getShortInformationModel());
    }

    @Override
    public void onMessageClick(String messageId) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity. The messageId extra is then
        // read by openDefaultFragment or onNewIntent, depending on whether that instance is
        // reused.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ARG_MESSAGE_ID, messageId);
        startActivity(intent);
        finish();
    }
}
