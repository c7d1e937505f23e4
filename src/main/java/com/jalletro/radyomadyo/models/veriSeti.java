package com.jalletro.radyomadyo.models;

import java.util.ArrayList;

/**
 * A backend answer: always a durum, and the list (veri) only on success.
 */
public class veriSeti {
    private durum durum;
    private ArrayList veri;

    public durum getdurum() {
        return durum;
    }

    public void setdurum(durum durum) {
        this.durum = durum;
    }

    public ArrayList getveri() {
        return veri;
    }

    public void setveri(ArrayList veri) {
        this.veri = veri;
    }
}
