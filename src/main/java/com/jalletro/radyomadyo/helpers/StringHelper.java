package com.jalletro.radyomadyo.helpers;

public class StringHelper {

    /**
     * Stream titles are ISO-8859-9 bytes read as ISO-8859-1: the six Turkish letters that the two
     * differ in are mapped back, e.g. "Barýþ" gives "Barış".
     */
    public static String TurkceKarakterDegistir(String metin) {
        return metin.replace('Ð', 'Ğ').replace('ð', 'ğ')
                .replace('Ý', 'İ').replace('ý', 'ı')
                .replace('Þ', 'Ş').replace('þ', 'ş');
    }
}
