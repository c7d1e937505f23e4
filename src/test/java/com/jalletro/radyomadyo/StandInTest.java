package com.jalletro.radyomadyo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ListView;

import com.jalletro.radyomadyo.helpers.Parametreler;
import com.jalletro.radyomadyo.models.MediaLibrary;
import com.jalletro.radyomadyo.services.MKService;
import com.jalletro.radyomadyo.stubs.Backend;
import com.jalletro.radyomadyo.stubs.Phone;
import com.jalletro.radyomadyo.stubs.Station;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in station and backend and MKService as the phone would, with the app's shared
 * state as a new process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    Station station;
    Backend backend;
    MKService service;

    @Before
    public void startStandIns() throws Exception {
        Parametreler.Radyolar.clear();
        Parametreler.SecilenRadyoIndex = -1;
        Parametreler.YayinDurumu = false;
        MediaLibrary.fillList(new ArrayList<>());
        station = new Station("Barış Manço - Dağlar Dağlar");
        backend = Backend.withStation(station);
        Parametreler.ServisUrl = backend.url();
        service = Phone.startMKService();
    }

    @After
    public void stopStandIns() throws Exception {
        backend.stop();
        station.stop();
    }

    ActivityController<MainActivity> controller;
    MainActivity activity;

    void open() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> MediaControllerCompat.getMediaController(activity) != null);
    }

    ListView list() {
        return activity.findViewById(R.id.person_list_view);
    }

    View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    void tap(int position) {
        list().performItemClick(row(position), position, position);
    }

    /**
     * The session's playback state, as a controller of it sees it.
     */
    static int state() {
        PlaybackStateCompat state = Parametreler.Controller.getPlaybackState();
        return state == null ? -1 : state.getState();
    }

    static void waitForState(int state) throws InterruptedException {
        waitFor(() -> state() == state);
    }

    /**
     * Waits until the player is fetching the station's stream at this path, and only it.
     */
    void waitForStream(String path) throws InterruptedException {
        waitFor(() -> path.equals(station.lastPath()) && station.listeners() == 1);
    }

    /**
     * Waits until the player has the stream ready, so that it is heard.
     */
    void waitUntilReady() throws InterruptedException {
        waitFor(() -> ReflectionHelpers.<Boolean>getField(service, "isPlaying"));
    }

    /**
     * Lets the clock and the main looper run until the condition holds, as the player's threads
     * report back.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
