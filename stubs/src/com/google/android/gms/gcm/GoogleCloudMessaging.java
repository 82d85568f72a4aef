// Stand-in for Google Cloud Messaging, which can't be had here: registration hands out a new id
// each time, and pushes are the broadcasts that reach GcmBroadcastReceiver on this device.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging INSTANCE;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new GoogleCloudMessaging();
        }
        return INSTANCE;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("no sender id");
        }
        return "stand-in-" + UUID.randomUUID();
    }

    /**
     * The type the push carries in its message_type extra; a push without one is a plain message.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
