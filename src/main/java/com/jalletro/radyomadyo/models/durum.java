package com.jalletro.radyomadyo.models;

/**
 * The backend's result code and message; code 0 marks a failure on this side.
 */
public class durum {
    private int kod;
    private String mesaj;

    public durum(int kod, String mesaj) {
        this.kod = kod;
        this.mesaj = mesaj;
    }

    public int getkod() {
        return kod;
    }

    public String getmesaj() {
        return mesaj;
    }
}
