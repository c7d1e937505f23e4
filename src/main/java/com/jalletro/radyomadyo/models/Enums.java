/*
 * Backend result codes as enum constants that carry their int value; callers compare getValue()
 * against durum.getkod().
 */
package com.jalletro.radyomadyo.models;

public class Enums {

    /**
     * Result codes in the backend's durum.
     */
    public enum HttpStatusCode {
        ISLEM_BASARILI(200);

        private final int value;

        HttpStatusCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
