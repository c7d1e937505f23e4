package com.jalletro.radyomadyo.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.support.v4.media.MediaBrowserServiceCompat;

import com.jalletro.radyomadyo.services.MKService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The phone's part of binding that Robolectric lacks: it creates MKService as the system would
 * and lets every MediaBrowserCompat that binds to it (MainActivity's, MediaButtonReceiver's)
 * reach it.
 */
public class Phone {

    public static MKService startMKService() {
        MediaFormat mp3 = new MediaFormat();
        mp3.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("stand-in.mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(mp3).build()).build());
        // Every MPEG frame (1152 samples) becomes as much silent 16-bit PCM.
        ShadowMediaCodec.addDecoder("stand-in.mp3.decoder", new ShadowMediaCodec.CodecConfig(2048, 2304,
                (in, out) -> {
                    in.position(in.limit());
                    out.put(new byte[out.remaining()]);
                }));
        Application app = RuntimeEnvironment.getApplication();
        MKService service = Robolectric.buildService(MKService.class).create().get();
        ComponentName name = new ComponentName(app, MKService.class);
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service.onBind(bind));
        return service;
    }
}
