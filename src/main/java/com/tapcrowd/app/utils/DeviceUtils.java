/*
 * Gives the install a stable random identifier, kept in private preferences.
 */
package com.tapcrowd.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtils {

    /** One id for this install, made on first use and kept. */
    public static String getUdid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String udid = preferences.getString("udid", null);
        // On first use the UUID is saved with apply, which writes in the background; later calls
        // read the saved one back and do not make a new one.
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            preferences.edit().putString("udid", udid).apply();
        }
        return udid;
    }
}
