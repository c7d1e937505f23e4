package com.jalletro.radyomadyo.models;

/**
 * The app's credentials, sent with every backend request.
 */
public class auth {
    private String kullaniciAdi;
    private String sifre;

    public auth() {
        this.kullaniciAdi = "radyomadyo";
        this.sifre = "jalletro";
    }
}
