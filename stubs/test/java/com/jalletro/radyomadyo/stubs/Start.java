/*
 * Drives the app for fixed spans of time rather than waiting on conditions, and only prints what
 * it sees, asserting nothing.
 */
package com.jalletro.radyomadyo.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalletro.radyomadyo.R;
import com.jalletro.radyomadyo.helpers.Parametreler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: runs the app under Robolectric as a phone would, against the stand-in station and
 * backend, opens the launcher activity that the manifest names and prints the rows of the main
 * screen. With -Dtap=N it taps row N and prints what the strip and the session show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Station station = new Station("Barış Manço - Dağlar Dağlar");
        Backend backend = Backend.withStation(station);
        Parametreler.ServisUrl = backend.url();
        Phone.startMKService();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        run(1);
        ListView list = main.findViewById(R.id.person_list_view);
        System.out.println("Stations (" + list.getAdapter().getCount() + "):");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + i + ". " + text(row, R.id.radyo_baslik) + " - " + text(row, R.id.radyo_slogan));
        }
        if (System.getProperty("tap") != null) {
            int position = Integer.parseInt(System.getProperty("tap"));
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            run(3);
            PlaybackStateCompat state = Parametreler.Controller.getPlaybackState();
            System.out.println("Tapped row " + position + ": session state " + state.getState() + " (3 = playing), stream " + station.lastPath());
            View strip = main.findViewById(R.id.homePlayer);
            System.out.println("Strip: " + text(strip, R.id.radioheader) + " / " + text(strip, R.id.radiodetail));
        }
        backend.stop();
        station.stop();
    }

    /**
     * Each step moves the main looper's clock 50 ms and sleeps 50 ms of real time, so the station,
     * backend and player threads keep pace; run(3) is 60 steps.
     */
    private static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
