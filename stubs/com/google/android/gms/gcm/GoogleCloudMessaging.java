// Stand-in for Google Play services' cloud messaging (com.google.android.gms.*): register answers a registration id
// for the sender, kept for the process, and sends the app the REGISTRATION broadcast carrying it.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public final class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    private final Context context;
    private final HashMap<String, String> registrations = new HashMap<String, String>();

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Never fails: the id is random and kept per sender for this process only, where the real call
     * asks the messaging servers and throws IOException.
     */
    public synchronized String register(String senderId) throws IOException {
        String registrationId = registrations.get(senderId);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
            registrations.put(senderId, registrationId);
        }
        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        registration.addCategory(context.getPackageName());
        registration.setPackage(context.getPackageName());
        registration.putExtra("registration_id", registrationId);
        context.sendBroadcast(registration);
        return registrationId;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
