package com.jalletro.radyomadyo.models;

/**
 * A station as the backend lists it: name, slogan, stream address and logo address.
 */
public class Radyolar {
    private String baslik;
    private String slogan;
    private String link;
    private String logo;

    public String getBaslik() {
        return baslik;
    }

    public void setBaslik(String baslik) {
        this.baslik = baslik;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getLink() {
        return link;
    }

    public String getLogo() {
        return logo;
    }
}
