package ir.belvotra.madadjoo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The activities' connectivity check for callers that are not activities.
 */
public class NetworkChecker {

    /**
     * True when the active network (mobile or Wi-Fi) is connected or connecting; any exception while
     * querying counts as offline.
     */
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = cm.getActiveNetworkInfo();
            // With no active network the result is null, which counts as offline. A connecting
            // network counts as online, so a request can still fail.
            return active != null && active.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }
}
