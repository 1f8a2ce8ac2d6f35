/*
 * Geocodes a free-text address by sending it in a POST to the Google Maps geocoding JSON endpoint
 * and parsing the reply. A network or parse failure gives an empty JSONObject instead of an
 * exception.
 */
package com.torreren.rob;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseLatitudeLng {

    public static JSONObject getLocationInfo(String address) {

        StringBuilder stringBuilder = new StringBuilder();

        try {
            // Only spaces are escaped; every other character goes into the query string unchanged.
            String newAddress = address.replaceAll(" ", "%20");
            HttpPost httppost = new HttpPost("http://maps.google.com/maps/api/geocode/json?address=" + newAddress + "&sensor=false");
            HttpClient client = new DefaultHttpClient();
            HttpResponse response;
            stringBuilder = new StringBuilder();

            response = client.execute(httppost);
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            int b;
            // Each byte is appended as one char, so the text is built without any charset
            // decoding.
            while ((b = stream.read()) != -1) {
                stringBuilder.append((char) b);
            }
        } catch (IOException ignored) {
        }

        // Default result: after an IOException the builder is empty, parsing "" throws
        // JSONException, and this empty object is returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
