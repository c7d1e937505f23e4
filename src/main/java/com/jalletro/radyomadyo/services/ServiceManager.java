/*
 * Fetches the station list and the corporate list from the app's web service. Both methods post a
 * request holding an auth object to Parametreler.ServisUrl plus an endpoint path, parse the reply,
 * store its "durum" status in the returned veriSeti, and fill the data list only when the status
 * code equals ISLEM_BASARILI. Any exception, including an empty reply from ServiceHandler that
 * does not parse to a JSON object, becomes a durum with code 0 and the exception's message. The
 * calls block on network I/O.
 */
package com.jalletro.radyomadyo.services;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalletro.radyomadyo.helpers.Parametreler;
import com.jalletro.radyomadyo.models.Enums;
import com.jalletro.radyomadyo.models.Kurumsal;
import com.jalletro.radyomadyo.models.Radyolar;
import com.jalletro.radyomadyo.models.RequestKurumsal;
import com.jalletro.radyomadyo.models.RequestRadyoListele;
import com.jalletro.radyomadyo.models.auth;
import com.jalletro.radyomadyo.models.durum;
import com.jalletro.radyomadyo.models.veriSeti;

import java.util.ArrayList;

public class ServiceManager {


    public veriSeti RadyoListele()
    {
        veriSeti s = new veriSeti();
        try {
            ArrayList<Radyolar> radyolars = new ArrayList<>();
            String service = Parametreler.ServisUrl + "Radyo/Listele";
            JsonParser parser = new JsonParser();
            Gson gson = new Gson();
            auth _auth = new auth();
            RequestRadyoListele post = new RequestRadyoListele(_auth);

            JsonElement postJson = parser.parse(gson.toJson(post));
            // ServiceHandler.Post returns "" on a network error, which fails here and lands in the
            // catch below.
            JsonElement responseJson = parser.parse(ServiceHandler.Post(service, postJson));
            JsonObject response = responseJson.getAsJsonObject();
            durum d = gson.fromJson(response.getAsJsonObject("durum"), durum.class);
            s.setdurum(d);
            // On any other status code setveri is not called, so the returned set carries only the
            // status.
            if (d.getkod() == Enums.HttpStatusCode.ISLEM_BASARILI.getValue()) {
                JsonArray jsonArray = response.getAsJsonArray("radyolar");
                // Each element of "radyolar" is mapped to a Radyolar by Gson, keeping the server's
                // order.
                for (int i = 0; i < jsonArray.size(); i++) {
                    Radyolar radyolar = gson.fromJson(jsonArray.get(i), Radyolar.class);
                    radyolars.add(radyolar);
                }
                s.setveri(radyolars);
            }

        }
        catch (Exception ex)
        {
            s.setdurum(new durum(0, "Bir hata oluştu. " +ex.getMessage()));
        }

        return s;
    }


    public veriSeti KurumsalListele()
    {
        veriSeti s = new veriSeti();
        try {
            ArrayList<Kurumsal> kurumsal = new ArrayList<>();
            String service = Parametreler.ServisUrl + "Kurumsal/Listele";
            JsonParser parser = new JsonParser();
            Gson gson = new Gson();
            auth _auth = new auth();
            RequestKurumsal post = new RequestKurumsal(_auth);

            JsonElement postJson = parser.parse(gson.toJson(post));
            JsonElement responseJson = parser.parse(ServiceHandler.Post(service, postJson));
            JsonObject response = responseJson.getAsJsonObject();
            durum d = gson.fromJson(response.getAsJsonObject("durum"), durum.class);
            s.setdurum(d);

            // Same rule as the station list: data is filled only when the status signals success.
            if (d.getkod() == Enums.HttpStatusCode.ISLEM_BASARILI.getValue()) {
                // The corporate entries are read from the "kurumsal" array, one Kurumsal per
                // element.
                JsonArray jsonArray = response.getAsJsonArray("kurumsal");
                for (int i = 0; i < jsonArray.size(); i++) {
                    Kurumsal kurum = gson.fromJson(jsonArray.get(i), Kurumsal.class);
                    kurumsal.add(kurum);
                }
                s.setveri(kurumsal);
            }

        }
        catch (Exception ex)
        {
            s.setdurum(new durum(0, "Bir hata oluştu. " +ex.getMessage()));
        }

        return s;
    }


}
