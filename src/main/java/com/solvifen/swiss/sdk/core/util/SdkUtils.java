package com.solvifen.swiss.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SdkUtils {

    /**
     * Whether the licence server can be asked at all: true when a network connection is up.
     */
    public static boolean checkEnvironment(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, this returns false instead of throwing.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // An active network that is not yet connected counts as no network.
        return info != null && info.isConnected();
    }
}
