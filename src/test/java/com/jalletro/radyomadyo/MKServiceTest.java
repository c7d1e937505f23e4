/*
 * Drives MKService through its notification buttons, system broadcasts, start intents, the shared
 * session controller and playerMetadata. Tests that need stations call open() first; the
 * empty-queue test shows that before open() there is nothing to play. tap(0), tap(1) and tap(2)
 * reach the stub station's /bir, /iki and /uc streams. The waitFor helpers poll until the
 * station's path, the listener count or the playback state matches.
 */
package com.jalletro.radyomadyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.Player;
import com.jalletro.radyomadyo.helpers.Parametreler;
import com.jalletro.radyomadyo.services.MKService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MKServiceTest extends StandInTest {

    /**
     * Finds the notification under NOTIFICATION_ID and sends the PendingIntent of every action
     * whose title matches, just as if that button were tapped.
     */
    void press(String action) throws Exception {
        Notification notification = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(Parametreler.NOTIFICATION_ID);
        for (Notification.Action button : notification.actions) {
            if (button.title.equals(action)) {
                button.actionIntent.send();
            }
        }
    }

    @Test
    public void browsersGetTheRootAndEveryStation() throws Exception {
        open();
        // Binding by ComponentName makes the browser go through the service's own root and
        // children callbacks.
        MediaBrowserCompat browser = new MediaBrowserCompat(RuntimeEnvironment.getApplication(),
                new ComponentName(RuntimeEnvironment.getApplication(), MKService.class), new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        // connect is asynchronous, so the root can only be read after the connection is made.
        waitFor(browser::isConnected);
        assertEquals("root", browser.getRoot());
        AtomicReference<List<MediaBrowserCompat.MediaItem>> children = new AtomicReference<>();
        // Children arrive through a callback, so they are kept in an AtomicReference and waited
        // for.
        browser.subscribe(browser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items) {
                children.set(items);
            }
        });
        waitFor(() -> children.get() != null);
        assertEquals(3, children.get().size());
        MediaBrowserCompat.MediaItem item = children.get().get(2);
        assertTrue(item.isPlayable());
        // The media id is the station's position as a string: item 2 is "2", with link
        // station.url() + "/uc" and title "Radyo Üç".
        assertEquals("2", item.getMediaId());
        assertEquals(station.url() + "/uc", item.getDescription().getMediaUri().toString());
        assertEquals("Radyo Üç", item.getDescription().getTitle().toString());
    }

    @Test
    public void notificationButtonsWrapAroundPauseResumeAndDismissStops() throws Exception {
        open();
        // Starts on the last station so that Next has to wrap.
        tap(2);
        waitForStream("/uc");
        // Next from index 2 wraps to 0 (/bir), and Previous from 0 wraps back to 2 (/uc).
        press("Next");
        waitForStream("/bir");
        press("Previous");
        waitForStream("/uc");
        assertEquals(2, Parametreler.SecilenRadyoIndex);
        press("Pause");
        waitForState(PlaybackStateCompat.STATE_PAUSED);
        press("Play");
        waitForState(PlaybackStateCompat.STATE_PLAYING);

        // deleteIntent is what a swipe-away sends: playback stops, the service leaves the
        // foreground and the selection goes back to -1.
        shadowOf(service).getLastForegroundNotification().deleteIntent.send();
        waitForState(PlaybackStateCompat.STATE_STOPPED);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(-1, Parametreler.SecilenRadyoIndex);
    }

    @Test
    public void noisyAudioAndALostCarStopThePlayer() throws Exception {
        open();
        tap(0);
        waitForStream("/bir");
        // Waiting until the stream is ready means a listener is connected, so a later drop to zero
        // can only come from the broadcast.
        waitUntilReady();
        // The noisy broadcast is the one sent when headphones are unplugged; it must stop playback
        // and close the stream.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitFor(() -> station.listeners() == 0);

        tap(1);
        waitForStream("/iki");
        // A car media status of media_disconnected is handled the same way as noisy audio.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.gms.car.media.STATUS")
                .putExtra("media_connection_status", "media_disconnected"));
        waitFor(() -> station.listeners() == 0);
    }

    @Test
    public void alarmPlaysTheAskedStationAndUyutTearsDown() throws Exception {
        // A sticky restart after the system killed the service brings no intent.
        service.onStartCommand(null, 0, 1);
        open();
        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), MKService.class).putExtra("alarmTipi", "alarm");
        // An alarm with seciliRadyo 1 plays /iki, while -3, below zero, plays the first station,
        // /bir.
        service.onStartCommand(alarm.putExtra("seciliRadyo", 1), 0, 1);
        waitForStream("/iki");
        // putExtra overwrites the earlier value on the same Intent.
        service.onStartCommand(alarm.putExtra("seciliRadyo", -3), 0, 2);
        waitForStream("/bir");

        // The copy keeps seciliRadyo -3, but alarmTipi uyut stops playback whatever station is
        // named.
        service.onStartCommand(new Intent(alarm).putExtra("alarmTipi", "uyut"), 0, 3);
        waitForState(PlaybackStateCompat.STATE_STOPPED);
        waitFor(() -> station.listeners() == 0);

        // The system then destroys the stopped service.
        service.onDestroy();
        // After onDestroy, neither lock may still be held.
        assertFalse(ReflectionHelpers.<PowerManager.WakeLock>getField(service, "wakeLock").isHeld());
        assertFalse(ReflectionHelpers.<WifiManager.WifiLock>getField(service, "wifiLock").isHeld());
    }

    @Test
    public void controllersSkipOnAnEmptyQueueAndPlayByMediaIdUnderThatStationsTitles() throws Exception {
        // Skipping with no stations loaded leaves the state STOPPED rather than failing.
        Parametreler.Controller.getTransportControls().skipToNext();
        waitForState(PlaybackStateCompat.STATE_STOPPED);

        open();
        // The id is read as a list position: "2" plays the third station, and the notification
        // carries its name.
        Parametreler.Controller.getTransportControls().playFromMediaId("2", null);
        waitForState(PlaybackStateCompat.STATE_PLAYING);
        assertEquals("Radyo Üç", shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Paused before the stream is ready, the player stops all the same.
        Parametreler.Controller.getTransportControls().playFromMediaId("0", null);
        // A pause sent right after the play call must leave the player idle, not just paused.
        Parametreler.Controller.getTransportControls().pause();
        waitForState(PlaybackStateCompat.STATE_PAUSED);
        assertEquals(Player.STATE_IDLE, ReflectionHelpers.<Player>getField(service, "player").getPlaybackState());
    }

    @Test
    public void streamTitlesSplitAtTheHyphenElseKeepTheSlogan() throws Exception {
        // These statics are the fallbacks that playerMetadata uses when a stream title has no
        // artist part.
        Parametreler.Radyo = "Radyo Bir";
        Parametreler.RadyoSlogan = "Türkçe Pop";
        // Each row is the input title, then the expected artist, then the expected title. "Sezen
        // Aksu - Gülümse" splits at the hyphen; "Canlı Yayın" keeps the slogan as artist and
        // itself as title; empty and null give the slogan and the station name.
        String[][] cases = {
                {"Sezen Aksu - Gülümse", "Sezen Aksu", "Gülümse"},
                {"Canlı Yayın", "Türkçe Pop", "Canlı Yayın"},
                {"", "Türkçe Pop", "Radyo Bir"},
                {null, "Türkçe Pop", "Radyo Bir"},
        };
        for (String[] c : cases) {
            // Calls the service's metadata handler directly, as if the player had reported a
            // stream title.
            service.playerMetadata("StreamTitle", c[0]);
            waitFor(() -> Parametreler.Controller.getMetadata() != null);
            MediaMetadataCompat metadata = Parametreler.Controller.getMetadata();
            assertEquals(c[1], metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
            assertEquals(c[2], metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        }
    }
}
