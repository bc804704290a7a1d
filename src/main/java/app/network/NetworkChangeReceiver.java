/*
 * Reacts to connectivity broadcasts by starting a public IP lookup when the active network is
 * connected. The result is passed to onIpResult, which has an empty body.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null)
                    isConnected = info.isConnected();
            }
        } catch (Exception ignored) {
        }

        // The sticky replay delivered at registration is skipped, so only real changes trigger a
        // lookup; the fetcher starts its request from its constructor.
        if (isConnected && !isInitialStickyBroadcast()) {
            new PublicIpFetcher(newIp -> onIpResult(context, newIp));
        }
    }

    public static void onIpResult(Context context, String newIp) {}
}
