/*
 * Plain stand-in for Google Play services' GoogleCloudMessaging (Google's push service, which
 * cannot be had here). Written from this project's calls: getInstance, register, getMessageType
 * and MESSAGE_TYPE_MESSAGE.
 *
 * register gives a registration token computed from the sender ids and this app's package name:
 * "APA91b" followed by the URL-safe Base64 of their SHA-256.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        StringBuilder key = new StringBuilder();
        for (String senderId : senderIds) {
            key.append(senderId).append(',');
        }
        key.append(context.getPackageName());
        byte[] digest = GoogleApiClient.sha256(key.toString());
        return "APA91b" + Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** The intent's "message_type" extra; a plain message has none and is MESSAGE_TYPE_MESSAGE. */
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType == null ? MESSAGE_TYPE_MESSAGE : messageType;
    }
}
