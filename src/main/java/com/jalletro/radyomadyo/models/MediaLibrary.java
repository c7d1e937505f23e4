package com.jalletro.radyomadyo.models;

import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The stations as browsable media items under one root. The media id of a station is its position
 * in the list, as a decimal string.
 */
public class MediaLibrary {
    private static final List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

    public static String getRoot() {
        return "root";
    }

    public static void fillList(List<Radyolar> radyolar) {
        mediaItems.clear();
        for (int i = 0; i < radyolar.size(); i++) {
            Radyolar radyo = radyolar.get(i);
            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                    .setMediaId(String.valueOf(i))
                    .setTitle(radyo.getBaslik())
                    .setSubtitle(radyo.getSlogan())
                    .setMediaUri(Uri.parse(radyo.getLink()))
                    .setIconUri(Uri.parse(radyo.getLogo()))
                    .build();
            mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
    }

    public static List<MediaBrowserCompat.MediaItem> getMediaItems() {
        return mediaItems;
    }
}
