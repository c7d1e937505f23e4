/*
 * Runs once per process, before any activity or service starts. It relaxes the main-thread policy
 * so blocking network calls do not throw. On Android 8 and later it creates the low-importance
 * channel under Parametreler.CHANNEL_ID, which has to exist before a notification naming that
 * channel can show. checkConnection is a static helper that needs only a Context, so screens call
 * it before they reach the backend or a stream.
 */
package com.jalletro.radyomadyo;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;

import com.jalletro.radyomadyo.helpers.Parametreler;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // MainActivity and Ayarlar call the backend on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        // MKService's notifications are posted on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW posts without sound. Creating this channel again on each start does
            // no harm, because re-creating an existing channel id with the same values does
            // nothing.
            NotificationChannel channel = new NotificationChannel(Parametreler.CHANNEL_ID, "RadyoMadyo", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * True when the active network is connected.
     */
    public static boolean checkConnection(Context context) {
        // getActiveNetworkInfo gives null when there is no default network, so the null check
        // comes first and that case returns false.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
