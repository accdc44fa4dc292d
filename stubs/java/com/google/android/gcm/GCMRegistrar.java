/*
 * Stand-in for the GCM client library (not served by any registry), written from the app's
 * callers. It plays the push host's part on this machine: register() issues a registration id
 * and hands it to the app the way the host does, as the REGISTRATION broadcast to the app's
 * receiver; getRegistrationId() returns the id it issued ("" before that).
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFS = "gcm_stand_in";
    private static final String KEY = "registration_id";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY, "");
    }

    public static void register(Context context, String... senderIds) {
        String id = "reg-" + UUID.randomUUID();
        prefs(context).edit().putString(KEY, id).commit();
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra("registration_id", id);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
