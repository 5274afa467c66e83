/*
 * Answers whether the device has a network that is connected right now.
 */
package com.dortetia.ponjeslycbse.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class JsonUtils {

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // keeps this false instead of throwing.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
