/*
 * Stand-in for Google Play services' GoogleCloudMessaging, a push service that is not rebuilt here.
 * register makes a registration id and hands it to this app as the service does: in the broadcast
 * com.google.android.c2dm.intent.REGISTRATION with the extra registration_id.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        String registrationId = senderIds[0] + ":" + UUID.randomUUID();
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .setPackage(context.getPackageName())
                .putExtra("registration_id", registrationId));
        return registrationId;
    }
}
