package com.jalletro.radyomadyo.stubs;

import android.media.session.MediaController;

import org.robolectric.annotation.Implements;

/**
 * Takes Robolectric's ShadowMediaController out, so that a MediaController talks to its session
 * through PhoneSessionService as on a phone.
 */
@Implements(MediaController.class)
public class PhoneMediaController {
}
