/*
 * Handles push messages from Google Cloud Messaging on the IntentService worker thread.
 * onHandleIntent passes data messages to processNotification, which acts only for a signed-in
 * user. It wakes the screen if it is off, builds a short MessageServerModel from the push fields
 * and posts it on the EventBus. When the main activity is not in the foreground, it also surfaces
 * the message on screen and shows a system notification. Each intent ends with the completion call
 * to GcmBroadcastReceiver, including intents that carry nothing usable.
 */
package com.telraria.huntsman.service.gcm;

import android.app.IntentService;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telraria.huntsman.MainActivity;
import com.telraria.huntsman.NotificationActivity;
import com.telraria.huntsman.R;
import com.telraria.huntsman.event.MessageReceiveEvent;
import com.telraria.huntsman.model.Settings;
import com.telraria.huntsman.model.net.MessageServerModel;
import com.telraria.huntsman.model.net.OrganizationServerModel;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class GcmIntentService extends IntentService {

    /**
     * Keys of the push data: the message id arrives under "obj", the text under "message" and the
     * logo URL under "url".
     */
    private final static String ARG_MESSAGE_ID = "obj";
    private final static String ARG_MESSAGE = "message";
    private final static String ARG_ICON_URL = "url";

    /**
     * TAG is static, so it is already set when this constructor runs even though it is declared
     * below; it also names the worker thread.
     */
    public GcmIntentService() {
        super(TAG);
    }

    private final static String TAG = GcmIntentService.class.getSimpleName();

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Intents with empty extras are skipped. Send-error and deleted types reach their cases
        // but do nothing.
        if (!extras.isEmpty()) {
            switch (messageType) {
                case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
                    break;
                case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
                    break;
                case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
                    // Any exception from building or showing the message is logged and swallowed,
                    // so the completion call below still runs.
                    try {
                        // Post notification of received message.
                        processNotification(
                                extras.getString(ARG_MESSAGE),
                                extras.getString(ARG_MESSAGE_ID),
                                extras.getString(ARG_ICON_URL));
                        Log.i(TAG, "Received: " + extras.toString());
                    } catch (Exception e) {
                        Log.e(TAG, "Error make notification: " + extras.toString());
                    }
                    break;
            }
        }
        // Sits outside the switch, so it also runs for empty extras and for ignored message types.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void processNotification(String pushMessage, String messageId, String iconUrl) throws Exception {
        // With no stored phone and secret, the push is dropped with no wake-up, event or
        // notification.
        if (Settings.getInstance().isAuth()) {
            wakeUp();
            MessageServerModel shortInformationModel = createMessageShortInformationModel(pushMessage, messageId, iconUrl);

            // Posted whether or not any activity is visible; subscribers decide how to show it.
            EventBus.getDefault().post(new MessageReceiveEvent(shortInformationModel));

            // In this branch the same event may be posted a second time by
            // handleShowNotificationInScreen, and a system notification is shown as well.
            if (!MainActivity.isForeground()) {
                handleShowNotificationInScreen(shortInformationModel);
                Intent intent = new Intent(this, MainActivity.class);
                // The message id travels in the notification's intent so MainActivity can open
                // that message when the notification is tapped.
                intent.putExtra("messageId", messageId);
                showNotification(getApplicationContext(), pushMessage, intent);
            }
        }
    }

    private void handleShowNotificationInScreen(MessageServerModel shortInformationModel) {
        // If NotificationActivity is visible, the message is handed to it as another event;
        // otherwise MainActivity is started with the message id.
        if (NotificationActivity.isForeground()) {
            EventBus.getDefault().post(new MessageReceiveEvent(shortInformationModel));
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("messageId", shortInformationModel.getId());
            // Required to start an activity from a service context, which has no task of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Acts only when the screen is off. Both wake locks time out after 10000 ms, so they are never
     * released explicitly; the keyguard is re-enabled after the same time. From Jelly Bean on, the
     * keyguard is dismissed only when it is not secure; on older systems it is always dismissed.
     */
    private void wakeUp() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();

        if (!isScreenOn) {
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and
            // ON_AFTER_RELEASE keeps it lit a little longer after the timeout.
            PowerManager.WakeLock screenWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
            screenWakeLock.acquire(10000);
            // Keeps the CPU running for the same 10000 ms even if the screen turns off again.
            PowerManager.WakeLock cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            cpuWakeLock.acquire(10000);

            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            final KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock("keyguard");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (!keyguardManager.isKeyguardSecure()) {
                    lock.disableKeyguard();
                }
            } else {
                lock.disableKeyguard();
            }
            // The service's worker thread stops once its queue is empty, so the delayed re-enable
            // is queued on the main thread, which outlives it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    lock.reenableKeyguard();
                }
            }, 10000);
        }
    }

    /**
     * Builds a partial model from the push alone. Its time is the moment of receipt on this
     * device. The push text goes into the organization name, which SimpleMessageHolder shows as
     * the row title, and the icon URL goes into the logo. Content is left unset.
     */
    protected MessageServerModel createMessageShortInformationModel(String pushMessage, String messageId, String iconUrl) {
        MessageServerModel model = new MessageServerModel();
        model.setTime(Calendar.getInstance().getTime());
        model.setId(messageId);

        OrganizationServerModel organization = new OrganizationServerModel();
        organization.setLogo(iconUrl);
        organization.setName(pushMessage);
        model.setOrganization(organization);
        return model;
    }

    public static void showNotification(Context context, String msg, Intent intent) {
        // setFlags replaces any flags the caller set; CLEAR_TOP brings an existing MainActivity
        // forward and closes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fresh id per call makes notifications stack instead of replacing each other. Reused as
        // the request code below, it also keeps each PendingIntent distinct, because extras alone
        // do not make two intents differ, and so each notification keeps its own messageId.
        int notificationId = getUniqueId(context);

        PendingIntent contentIntent = PendingIntent.getActivity(context,
                notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        // Pattern of off and on times in milliseconds: wait 500, then vibrate 500.
        builder.setVibrate(new long[]{500, 500});
        builder.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
        // Opaque green light, 300 ms on and 1000 ms off.
        builder.setLights(Color.argb(255, 0, 255, 0), 300, 1000);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Counter kept in a preference file named after TAG. It reads the stored value (default 1),
     * increments it, stores it and returns it, so the first call returns 2 and the next 3.
     * Synchronizing on the class keeps two calls in this process from getting the same id.
     */
    private static synchronized int getUniqueId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(TAG, 0);
        int id = pref.getInt("id", 1);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("id", ++id);
        editor.apply();
        return id;
    }
}
