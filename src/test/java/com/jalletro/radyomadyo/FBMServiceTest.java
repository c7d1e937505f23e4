/*
 * Checks that the manifest routes Firebase messaging events to FBMService. It then starts the
 * service with a fake data message and expects it to stop itself. The wait loop sleeps briefly and
 * drains the main looper, so work posted back to the main thread can run.
 */
package com.jalletro.radyomadyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.jalletro.radyomadyo.services.FBMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FBMServiceTest {

    @Test
    public void pushMessagesReachFirebaseMessagingService() throws Exception {
        // setPackage limits resolution to this app's own services.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0);
        assertEquals(FBMService.class.getName(), handler.serviceInfo.name);

        ServiceController<FBMService> service = Robolectric.buildService(FBMService.class,
                event.putExtra("message_type", "gcm").putExtra("from", "radyomadyo").putExtra("baslik", "Yeni istasyon")).create();
        service.startCommand(0, 1);
        // Polls at most 100 times, 20 ms apart, about 2 s in all, and leaves early once the
        // service has stopped.
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
