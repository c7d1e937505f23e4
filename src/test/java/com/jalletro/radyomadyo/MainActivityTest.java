/*
 * Tests MainActivity end to end: the list from the backend, taps that play and pause, the player
 * strip, stream titles flowing back into the strip and the row, the connection check, the drawer
 * and menu, and leaving. Each test calls open() and then reads views from activity or the
 * service's notifications. Parametreler.ServisUrl has to point at the Backend before open(),
 * because the list is fetched when the activity is created.
 */
package com.jalletro.radyomadyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalletro.radyomadyo.helpers.Parametreler;
import com.jalletro.radyomadyo.stubs.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class MainActivityTest extends StandInTest {
    /**
     * Text of a TextView found under parent by id.
     */
    String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * getCreatedFromResId tells which drawable resource the play icon was set from, so the play
     * and pause icons can be told apart.
     */
    int playicon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.playicon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheBackendsStationsWithTheStripHidden() throws Exception {
        open();
        // Three stations; row 1 is "Radyo İki" with its slogan.
        assertEquals(3, list().getAdapter().getCount());
        assertEquals("Radyo İki", text(row(1), R.id.radyo_baslik));
        assertEquals("Şarkılar ve Türküler", text(row(1), R.id.radyo_slogan));
        // With nothing selected the index is -1, so no row shows the label.
        assertEquals(View.GONE, row(1).findViewById(R.id.person_address_label).getVisibility());
        // A layout weight of 0 on the list is taken as the mark that the strip is hidden.
        assertEquals(0f, ((LinearLayout.LayoutParams) list().getLayoutParams()).weight, 0f);
    }

    @Test
    public void refusedCredentialsGiveAnEmptyList() throws Exception {
        backend.stop();
        // This backend expects a different user name, so the app's request is refused, as
        // ServiceManagerTest shows with 401. The screen still opens, with zero rows.
        backend = new Backend("{\"auth\":{\"kullaniciAdi\":\"baska\"},\"durum\":{\"kod\":200},\"radyolar\":[]}");
        Parametreler.ServisUrl = backend.url();
        open();
        assertEquals(0, list().getAdapter().getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tappingARowPlaysItsStation() throws Exception {
        open();
        // The strip, the pause icon and the label on row 1 only are set at once on tap; the
        // playing state and the stream request come later, hence the waits.
        tap(1);
        assertEquals("Radyo İki", text(activity.findViewById(R.id.homePlayer), R.id.radioheader));
        assertEquals("Şarkılar ve Türküler", text(activity.findViewById(R.id.homePlayer), R.id.radiodetail));
        assertEquals(R.drawable.player_pause, playicon());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.person_address_label).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.person_address_label).getVisibility());
        waitForState(PlaybackStateCompat.STATE_PLAYING);
        waitForStream("/iki");

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Radyo İki", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Şarkılar ve Türküler", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The action order is Previous, Pause, Next, which is what press() in MKServiceTest
        // depends on.
        assertEquals("Previous", notification.actions[0].title);
        assertEquals("Pause", notification.actions[1].title);
        assertEquals("Next", notification.actions[2].title);
    }

    @Test
    public void aStationWhoseLinkIsNoUrlStillTaps() throws Exception {
        backend.stop();
        // The link is not a URL, yet the tap must still fill the strip and set the selection
        // without crashing.
        backend = new Backend("{\"auth\":{\"kullaniciAdi\":\"radyomadyo\",\"sifre\":\"jalletro\"},\"durum\":{\"kod\":200},"
                + "\"radyolar\":[{\"baslik\":\"Radyo Bir\",\"slogan\":\"Türkçe Pop\",\"link\":\"yayın yok\",\"logo\":\"${backend}logo/bir.png\"}]}");
        Parametreler.ServisUrl = backend.url();
        open();
        tap(0);
        assertEquals("Radyo Bir", text(activity.findViewById(R.id.homePlayer), R.id.radioheader));
        assertEquals(0, Parametreler.SecilenRadyoIndex);
    }

    @Test
    public void tappingThePlayingRowPausesAndTheNextTapResumes() throws Exception {
        open();
        tap(1);
        waitForState(PlaybackStateCompat.STATE_PLAYING);
        // A second tap on the playing row pauses instead of restarting, and the selection stays at
        // 1.
        tap(1);
        waitForState(PlaybackStateCompat.STATE_PAUSED);
        assertEquals(R.drawable.player_play, playicon());
        assertEquals(1, Parametreler.SecilenRadyoIndex);

        // The play icon resumes the same station, and its stream is requested again.
        activity.findViewById(R.id.playicon).performClick();
        waitForState(PlaybackStateCompat.STATE_PLAYING);
        assertEquals(R.drawable.player_pause, playicon());
        waitForStream("/iki");
    }

    @Test
    public void streamTitlesBecomeTheMetadataAndShowInTheStripAndRow() throws Exception {
        open();
        tap(1);
        // The controller attached to the activity by MediaControllerCompat.
        MediaControllerCompat session = MediaControllerCompat.getMediaController(activity);
        // The stub station's stream title reaches the session metadata as received, without the
        // Turkish letter mapping.
        waitFor(() -> session.getMetadata() != null && "Daðlar Daðlar".equals(session.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE)));
        assertEquals("Barýþ Manço", session.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        Notification notification = shadowOf(activity.getSystemService(android.app.NotificationManager.class)).getNotification(Parametreler.NOTIFICATION_ID);
        // The notification title also keeps the text as received.
        assertEquals("Daðlar Daðlar", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The strip and row 1 show the song and artist only after
        // StringHelper.TurkceKarakterDegistir, and they replace the station's name and slogan in
        // that row.
        waitFor(() -> text(activity.findViewById(R.id.homePlayer), R.id.radioheader).equals("Dağlar Dağlar"));
        assertEquals("Barış Manço", text(activity.findViewById(R.id.homePlayer), R.id.radiodetail));
        assertEquals("Dağlar Dağlar", text(row(1), R.id.radyo_baslik));
        assertEquals("Barış Manço", text(row(1), R.id.radyo_slogan));
    }

    @Test
    public void withoutAConnectionTapsAskToCheckIt() throws Exception {
        open();
        // With no active network, App.checkConnection is false for every later tap.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        list().performItemClick(row(0), 0, 0);
        // Both the row tap and the play icon must show the retry dialog.
        assertAsksToCheckTheConnection();
        activity.findViewById(R.id.playicon).performClick();
        assertAsksToCheckTheConnection();
        // No stream was ever requested.
        assertNull(station.lastPath());
    }

    /**
     * Checks the latest dialog's message and its positive button, then dismisses it so the next
     * check reads a new dialog.
     */
    void assertAsksToCheckTheConnection() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Lütfen internet bağlantınızı kontrol ediniz.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Tekrar Dene", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.dismiss();
    }

    /**
     * Lets the drawer's animation run: it moves on as the window is drawn.
     */
    void settle() {
        // 20 rounds of 50 ms of looper time, with a draw each round to push the animation on,
        // about 1 s in all.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void menuAndDrawerLeadToAyarlarAndBackClosesTheDrawer() throws Exception {
        open();
        activity.findViewById(R.id.btnMenu).performClick();
        // getNextStartedActivity also removes that start, so the null check below sees only what
        // comes after it.
        assertEquals(Ayarlar.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Opened without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // nav_alarm starts no activity but still closes the drawer.
        navigation.getMenu().performIdentifierAction(R.id.nav_alarm, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        navigation.getMenu().performIdentifierAction(R.id.nav_ayarlar, 0);
        assertEquals(Ayarlar.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        drawer.openDrawer(GravityCompat.START, false);
        // Back with the drawer open closes it and must not finish the activity.
        activity.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingStopsThePlayingStationAndDisconnects() throws Exception {
        open();
        tap(1);
        waitForState(PlaybackStateCompat.STATE_PLAYING);
        // Going through pause, stop and destroy must stop the playing station and disconnect the
        // activity's browser.
        controller.pause().stop().destroy();
        waitForState(PlaybackStateCompat.STATE_STOPPED);
        // The activity's browser, read by reflection.
        MediaBrowserCompat browser = ReflectionHelpers.getField(activity, "mMediaBrowserCompat");
        assertFalse(browser.isConnected());
    }
}
