/*
 * Covers the sleep timer path: Ayarlar's corporate list and its button to Sleep, then the alarm
 * that Sleep schedules from its minute picker. It ends with what sleepService does with the
 * broadcasts it receives. setTimer reads the single scheduled alarm back from the shadow
 * AlarmManager and returns its delay from now.
 */
package com.jalletro.radyomadyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.github.stephenvinouze.materialnumberpickercore.MaterialNumberPicker;
import com.jalletro.radyomadyo.services.sleepService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class SleepTest extends StandInTest {

    @Test
    public void ayarlarListsTheCorporateEntriesAndOpensSleep() {
        // setup runs the full start-up, so onCreate's backend call reaches the stub; it lists two
        // entries, the first being "Hakkımızda".
        Ayarlar ayarlar = Robolectric.buildActivity(Ayarlar.class).setup().get();
        ListView list = ayarlar.findViewById(R.id.kurumsal_list);
        assertEquals(2, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        assertEquals("Hakkımızda", first.getText().toString());
        ayarlar.findViewById(R.id.btnSleep).performClick();
        assertEquals(Sleep.class.getName(), shadowOf(ayarlar).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sets the timer at the given picker value and gives how far from now it fires.
     */
    long setTimer(int value) {
        Sleep sleep = Robolectric.buildActivity(Sleep.class).setup().get();
        ((MaterialNumberPicker) sleep.findViewById(R.id.minute)).setValue(value);
        // Taken before the click, so this time is never later than the one Sleep reads.
        long now = System.currentTimeMillis();
        sleep.findViewById(R.id.setbtn).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(sleep.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // A wall-clock alarm that wakes the device.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // The operation must be a broadcast to sleepService with alarmTipi "uyut", followed by the
        // "Alarm kuruldu" toast.
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        assertEquals(sleepService.class.getName(), intent.getComponent().getClassName());
        assertEquals("uyut", intent.getStringExtra("alarmTipi"));
        assertEquals("Alarm kuruldu", ShadowToast.getTextOfLatestToast());

        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The trigger falls on a whole minute.
        assertEquals(0, at.get(Calendar.SECOND));
        return alarm.triggerAtTime - now;
    }

    @Test
    public void timerFiresAfterFiveMinutesAStep() {
        long after = setTimer(15);
        // 15 × 5 = 75 minutes, and zeroing the seconds can pull it back by up to a minute, hence
        // between 74 and 75 minutes plus 1 s of slack.
        assertTrue(after > 74 * 60_000L && after < 75 * 60_000L + 1000);
    }

    @Test
    public void aTimerAtZeroFiresNow() {
        long after = setTimer(0);
        // At 0 the trigger is the current minute with its seconds zeroed: up to 60 s in the past
        // and never after now.
        assertTrue(after > -60_000L && after <= 0);
    }

    @Test
    public void theTimerStopsPlaybackAndAnAlarmPlaysItsStream() throws Exception {
        open();
        tap(1);
        // Waits until the stream is ready, so a listener exists before the broadcast.
        waitUntilReady();
        Intent broadcast = new Intent(RuntimeEnvironment.getApplication(), sleepService.class);
        // uyut stops playback, closes the stream and leaves no notification behind.
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast.putExtra("alarmTipi", "uyut"));
        waitForState(PlaybackStateCompat.STATE_STOPPED);
        waitFor(() -> station.listeners() == 0);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());

        // alarm with seciliRadyo given as a stream address plays that address; the same Intent is
        // reused, with alarmTipi overwritten.
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast.putExtra("alarmTipi", "alarm").putExtra("seciliRadyo", station.url() + "/alarm"));
        waitForState(PlaybackStateCompat.STATE_PLAYING);
        waitForStream("/alarm");
    }
}
