/*
 * Sends a JSON body by HTTP POST with the Apache HTTP client and returns the response text. Each
 * call creates its own client and shuts it down afterwards. Any exception is printed and turns
 * into an empty string, so callers receive "" both on failure and for an empty reply, while a
 * non-success HTTP status still returns its body.
 */
package com.jalletro.radyomadyo.services;

import com.google.gson.JsonElement;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class ServiceHandler {

    public static String Post(String service,JsonElement post) {
        String body = "";
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost();

            StringEntity entity = new StringEntity(post.toString(), "UTF-8");
            entity.setContentEncoding(new BasicHeader("content-type","application/json"));

            httpPost.setEntity(entity);
            httpPost.setURI(new URI(service));
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse response = httpClient.execute(httpPost);
            // Each line gets the platform line separator appended, so "{}" comes back as "{}"
            // followed by a newline.
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer result = new StringBuffer("");
            String ls = System.getProperty("line.separator");
            String current;
            while ((current = rd.readLine()) != null){
                result.append(current + ls);
            }
            body= result.toString();
            rd.close();
        } catch (Exception e) {
            e.printStackTrace();        }
        finally {
            // Closes the connection, and with it a response stream that an error left open.
            httpClient.getConnectionManager().shutdown();
        }

        return body;
    }


}
