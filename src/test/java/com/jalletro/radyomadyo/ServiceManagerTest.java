/*
 * Tests ServiceManager's two list calls against a local Backend stub that Parametreler.ServisUrl
 * points at. It covers success, a refusal from the server, and failures on this side that come
 * back as code 0. The After method stops whichever backend serve() last stored.
 */
package com.jalletro.radyomadyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalletro.radyomadyo.helpers.Parametreler;
import com.jalletro.radyomadyo.models.Kurumsal;
import com.jalletro.radyomadyo.models.Radyolar;
import com.jalletro.radyomadyo.models.veriSeti;
import com.jalletro.radyomadyo.services.ServiceManager;
import com.jalletro.radyomadyo.stubs.Backend;
import com.jalletro.radyomadyo.stubs.Station;

import org.junit.After;
import org.junit.Test;

import java.net.ServerSocket;

public class ServiceManagerTest {
    /**
     * Set only through serve(), so stop() can shut it down after each test.
     */
    Backend backend;

    void serve(Backend backend) {
        this.backend = backend;
        Parametreler.ServisUrl = backend.url();
    }

    @After
    public void stop() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void successGivesTheDurumAndTheList() throws Exception {
        // Backend.withStation lists stream links under this station's url, so the link of row 1 is
        // station.url() + "/iki".
        Station station = new Station("");
        serve(Backend.withStation(station));
        veriSeti radyolar = new ServiceManager().RadyoListele();
        assertEquals(200, radyolar.getdurum().getkod());
        assertEquals(3, radyolar.getveri().size());
        assertEquals(station.url() + "/iki", ((Radyolar) radyolar.getveri().get(1)).getLink());

        veriSeti kurumsal = new ServiceManager().KurumsalListele();
        assertEquals(200, kurumsal.getdurum().getkod());
        assertEquals("İletişim", ((Kurumsal) kurumsal.getveri().get(1)).getBaslik());
        // Stopped here because stop() only handles the backend.
        station.stop();
    }

    @Test
    public void anotherCodeGivesTheServersDurumAndNoList() throws Exception {
        // The auth user "baska" does not match the app's, so the server answers 401 "Yetkisiz
        // istek". ServiceManager passes that durum on and leaves veri null for both calls.
        serve(new Backend("{\"auth\":{\"kullaniciAdi\":\"baska\"},\"durum\":{\"kod\":200},\"radyolar\":[],\"kurumsal\":[]}"));
        veriSeti radyolar = new ServiceManager().RadyoListele();
        assertEquals(401, radyolar.getdurum().getkod());
        assertEquals("Yetkisiz istek", radyolar.getdurum().getmesaj());
        assertNull(radyolar.getveri());
        assertNull(new ServiceManager().KurumsalListele().getveri());
    }

    @Test
    public void networkFailureAndUnexpectedJsonGiveCodeZero() throws Exception {
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so the call cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            Parametreler.ServisUrl = "http://localhost:" + closed.getLocalPort() + "/";
        }
        veriSeti unreachable = new ServiceManager().RadyoListele();
        assertEquals(0, unreachable.getdurum().getkod());
        // The message starts with this fixed text, followed by more.
        assertTrue(unreachable.getdurum().getmesaj().startsWith("Bir hata oluştu. "));

        // The answer says 200 but has no kurumsal list, so it cannot be read as expected and comes
        // back as code 0 with no list.
        serve(new Backend("{\"auth\":{\"kullaniciAdi\":\"radyomadyo\",\"sifre\":\"jalletro\"},\"durum\":{\"kod\":200}}"));
        veriSeti unexpected = new ServiceManager().KurumsalListele();
        assertEquals(0, unexpected.getdurum().getkod());
        assertNull(unexpected.getveri());
    }
}
