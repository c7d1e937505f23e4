/*
 * onCreate fetches the corporate entries synchronously through ServiceManager. It turns each entry
 * into a two-key map and shows the maps with the stock two-line SimpleAdapter, then wires the
 * sleep button to start Sleep.
 */
package com.jalletro.radyomadyo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalletro.radyomadyo.models.Enums;
import com.jalletro.radyomadyo.models.Kurumsal;
import com.jalletro.radyomadyo.models.veriSeti;
import com.jalletro.radyomadyo.services.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings screen: the corporate entries from the backend, and the way to the sleep timer.
 */
public class Ayarlar extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ayarlar);

        // Stays empty when the call fails, so the screen opens with no rows instead of crashing.
        List<Map<String, String>> satirlar = new ArrayList<>();
        veriSeti sonuc = new ServiceManager().KurumsalListele();
        // Only a 200 code fills rows: a refusal or a failure on this side comes back with veri
        // null, so iterating without this check would throw.
        if (sonuc.getdurum().getkod() == Enums.HttpStatusCode.ISLEM_BASARILI.getValue()) {
            for (Object o : sonuc.getveri()) {
                // The cast relies on KurumsalListele filling veri with Kurumsal objects only.
                Kurumsal kurum = (Kurumsal) o;
                Map<String, String> satir = new HashMap<>();
                satir.put("baslik", kurum.getBaslik());
                satir.put("icerik", kurum.getIcerik());
                satirlar.add(satir);
            }
        }
        ListView listView = findViewById(R.id.kurumsal_list);
        // Keys pair up by position: baslik goes to text1 as the heading and icerik to text2 as the
        // second line.
        listView.setAdapter(new SimpleAdapter(this, satirlar, android.R.layout.simple_list_item_2,
                new String[]{"baslik", "icerik"}, new int[]{android.R.id.text1, android.R.id.text2}));

        findViewById(R.id.btnSleep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Ayarlar.this, Sleep.class));
            }
        });
    }
}
