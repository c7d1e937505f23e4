package com.jalletro.radyomadyo.helpers;

import android.support.v4.media.session.MediaControllerCompat;

import com.jalletro.radyomadyo.models.Radyolar;

import java.util.ArrayList;

/**
 * State shared by the screens and MKService. YayinDurumu means playing, SecilenRadyoIndex is the
 * selected station or -1 for none, and Radyo and RadyoSlogan are the playing station's name and
 * slogan.
 */
public class Parametreler {
    public static boolean YayinDurumu = false;
    public static int SecilenRadyoIndex = -1;
    public static String Radyo = "";
    public static String RadyoSlogan = "";

    /**
     * Filled once from the backend and never replaced: MainActivity's adapter and MKService read
     * this same list.
     */
    public static final ArrayList<Radyolar> Radyolar = new ArrayList<>();

    /**
     * The backend's base address, ending in "/".
     */
    public static String ServisUrl = "http://localhost:8080/";

    public static final int NOTIFICATION_ID = 1;
    public static final String CHANNEL_ID = "RadyoMadyo";

    /**
     * MKService's session controller, for callers without an activity such as sleepService.
     */
    public static MediaControllerCompat Controller;
}
