package com.jalletro.radyomadyo.models;

/**
 * A corporate entry shown in Ayarlar.
 */
public class Kurumsal {
    private String baslik;
    private String icerik;

    public String getBaslik() {
        return baslik;
    }

    public String getIcerik() {
        return icerik;
    }
}
