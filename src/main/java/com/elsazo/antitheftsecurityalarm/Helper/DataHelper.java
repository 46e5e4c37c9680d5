/*
 * Holds the backend endpoint strings and a check for a connected network.
 */
package com.elsazo.antitheftsecurityalarm.Helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DataHelper {

    /**
     * The app's backend; here the stand-in in stubs/backend, run on this machine.
     */
    public static final String BASE_URL = "http://localhost:8089/";

    /**
     * Endpoints are plain concatenation, so BASE_URL must keep its trailing slash.
     */
    public static final String GET_UPDATED_VERSION = BASE_URL + "app/version";

    public static final String POST_SEND_MAIL = BASE_URL + "mail/send";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, and a network that exists but is not yet connected also
        // returns false.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
