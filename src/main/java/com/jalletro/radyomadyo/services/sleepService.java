/*
 * Receives broadcasts and, based on their "alarmTipi" extra, uses the shared media controller in
 * Parametreler to start a radio stream or stop playback.
 */
package com.jalletro.radyomadyo.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalletro.radyomadyo.helpers.Parametreler;

public class sleepService extends BroadcastReceiver {
    public static final String TAG = "JobService";


    @Override
    public void onReceive(Context context, Intent intent) {
        // "alarm" starts the selected radio, "uyut" (sleep timer) stops playback
        switch (intent.getStringExtra("alarmTipi"))
        {
            case "alarm":
                String seciliRadyo = intent.getStringExtra("seciliRadyo");
                // The chosen radio string is parsed as a URI and played with a null extras bundle.
                Parametreler.Controller.getTransportControls().playFromUri(Uri.parse(seciliRadyo),null);
                break;
            case "uyut":
                Parametreler.Controller.getTransportControls().stop();
                break;
            default:break;
        }

    }

}
