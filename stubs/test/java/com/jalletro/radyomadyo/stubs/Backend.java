package com.jalletro.radyomadyo.stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the app's backend, which can't be had here: an HTTP server on loopback that answers
 * POST Radyo/Listele and Kurumsal/Listele from the JSON data it is given ({"auth": ..., "durum":
 * ..., "radyolar": [...], "kurumsal": [...]}, where ${backend} stands for its own address). A
 * request whose auth isn't the data's gets durum 401 and no list. GET logo/* gives the app's icon
 * as every station's logo.
 */
public class Backend {
    private final HttpServer server;

    public Backend(String data) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        JsonObject veri = JsonParser.parseString(data.replace("${backend}", url())).getAsJsonObject();
        byte[] logo = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png"));
        server.createContext("/logo/", exchange -> {
            exchange.sendResponseHeaders(200, logo.length);
            exchange.getResponseBody().write(logo);
            exchange.close();
        });
        answer("/Radyo/Listele", "radyolar", veri);
        answer("/Kurumsal/Listele", "kurumsal", veri);
        server.start();
    }

    /**
     * The backend of stubs/test/resources/backend.json, its stations streaming from the given one.
     */
    public static Backend withStation(Station station) throws IOException {
        try (InputStream data = Backend.class.getResourceAsStream("/backend.json")) {
            return new Backend(new String(data.readAllBytes(), UTF_8).replace("${station}", station.url()));
        }
    }

    private void answer(String path, String list, JsonObject veri) {
        server.createContext(path, exchange -> {
            JsonObject istek = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), UTF_8)).getAsJsonObject();
            JsonObject cevap = new JsonObject();
            if (veri.get("auth").equals(istek.get("auth"))) {
                cevap.add("durum", veri.get("durum"));
                cevap.add(list, veri.get(list));
            } else {
                cevap.add("durum", JsonParser.parseString("{\"kod\":401,\"mesaj\":\"Yetkisiz istek\"}"));
            }
            byte[] body = cevap.toString().getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /**
     * The base address, as Parametreler.ServisUrl takes it.
     */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
