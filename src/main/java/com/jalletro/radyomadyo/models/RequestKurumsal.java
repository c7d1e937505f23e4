/*
 * Holds only the auth object, which becomes the body's auth field.
 */
package com.jalletro.radyomadyo.models;

/**
 * Body of Kurumsal/Listele.
 */
public class RequestKurumsal {
    private auth auth;

    public RequestKurumsal(auth auth) {
        this.auth = auth;
    }
}
