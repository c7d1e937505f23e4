/*
 * Holds only the auth object, which becomes the body's auth field.
 */
package com.jalletro.radyomadyo.models;

/**
 * Body of Radyo/Listele.
 */
public class RequestRadyoListele {
    private auth auth;

    public RequestRadyoListele(auth auth) {
        this.auth = auth;
    }
}
