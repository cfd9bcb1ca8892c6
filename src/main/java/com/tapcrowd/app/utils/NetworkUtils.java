/*
 * Reports whether a network is connected, through the ConnectivityManager that init keeps, and
 * whether a login is stored in the session.
 */
package com.tapcrowd.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import session.Session;

public class NetworkUtils {

    private static ConnectivityManager connectivityManager;

    /** Called once by the app's start. */
    public static void init(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * init must have run first, or connectivityManager is still null.
     */
    public static boolean isOnline() {
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static boolean isLoggedIn(Context context) {
        // A missing login and an empty login both count as signed out.
        return !TextUtils.isEmpty(Session.getLogin(context));
    }
}
