/*
 * Offers the same proxy and JSON probes as the regex scraper, with the JSON host over plain http,
 * and closes their connections at the end. parse uses jsoup to fetch the metro home page and reads
 * every <option> inside the element with id "contenido". It writes "text%value" lines until an
 * option whose text contains "odafone". parse reads and sets none of the static fields, so it uses
 * whatever proxy properties the JVM already has.
 */
package com.torreren.rob;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParserHTMLEstacion_umts_fix {

    static String jsonurl = "http://metro-json.example/metro/metroJSON";
    static String ok = "ok";
    static String proxy = "203.0.113.10";
    static String proxy2 = "203.0.113.20";
    static String port = "3128";
    static String port2 = "8080";

    public static void parse(FileOutputStream fout) {

        try {

            PrintStream myStream = new PrintStream(fout, true, "UTF-8");

            // Fetches and parses in one call; network or HTTP errors arrive as IOException and are
            // caught below.
            Document doc = Jsoup.connect("https://www.metromadrid.es/es/index.html").get();

            Element content = doc.getElementById("contenido");
            // Collects options at any depth inside the element, in document order.
            Elements links = content.getElementsByTag("option");

            for (Element link : links) {
                String valueOpt = link.attr("value");
                String strLineOpt = link.text().trim();

                // Options whose value contains "seleccionar" are not written. For example, value
                // "5" with text " Sol " writes "Sol%5".
                if (!valueOpt.contains("seleccionar")) {
                    myStream.println(strLineOpt + "%" + valueOpt);
                    myStream.flush();
                }
                // The test runs after the write, so the matching option is written (unless
                // filtered out) and is the last line.
                if (strLineOpt.contains("odafone"))
                    break;
            }

            myStream.close();
            fout.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void isSiteAvailable() {
        System.setProperty("http.proxyHost", proxy);
        System.setProperty("http.proxyPort", port);

        HttpURLConnection c = null;
        try {
            URL url = new URL("http://google.com");
            c = (HttpURLConnection) url.openConnection();
            ok = "ok";
        } catch (MalformedURLException e) {
            e.printStackTrace();
            ok = "ko";
        } catch (IOException e) {
            e.printStackTrace();
            ok = "ko";
        }

        // Stays 0 if getResponseCode throws, which falls through to "ko".
        int responseCode = 0;
        try {
            c.setConnectTimeout(6000);
            responseCode = c.getResponseCode();
            ok = "ok";
            Log.i("METRO_Proxy", " " + responseCode);
        } catch (IOException e) {
            e.printStackTrace();
            ok = "ko";
        }

        // 200, 201 to 208, 226 and 501 count as "ok"; every other code, including redirects and 0,
        // counts as "ko".
        if (responseCode == HttpURLConnection.HTTP_OK) { // code 200
            ok = "ok";
        } else if ((responseCode == HttpURLConnection.HTTP_BAD_REQUEST)
                || (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
                || (responseCode == HttpURLConnection.HTTP_FORBIDDEN)
                || (responseCode == HttpURLConnection.HTTP_NOT_FOUND)
                || (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
                || (responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
                || (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
                || (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY)
                || (responseCode == HttpURLConnection.HTTP_UNAVAILABLE)
                ) { // errors
            ok = "ko";
        } else if ((responseCode == HttpURLConnection.HTTP_ACCEPTED)
                || (responseCode == 201)
                || (responseCode == 202)
                || (responseCode == 203)
                || (responseCode == 204)
                || (responseCode == 205)
                || (responseCode == 206)
                || (responseCode == 207)
                || (responseCode == 208)
                || (responseCode == 226)
                || (responseCode == 501))

        {
            ok = "ok";
        } else {
            ok = "ko";
        }

        // Releases the connection once the code has been read.
        c.disconnect();
    }

    /**
     * Sends a HEAD request to the primary JSON host with a 5 second connect timeout. jsonurl
     * becomes the primary on 200, 201 to 208, 226 or 501, and the backup otherwise.
     */
    public static void isJSONAvailable() {
        URL myUrl = null;

        HttpURLConnection connection = null;
        try {
            myUrl = new URL("http://metro-json.example/metro/metroJSON");
            connection = (HttpURLConnection) myUrl.openConnection();
        } catch (MalformedURLException e) {
            // new URL() failed
            e.printStackTrace();
            jsonurl = "http://metro-json-backup.example/metro/metroJSON";
        } catch (IOException e) {
            // openConnection() failed
            e.printStackTrace();
            jsonurl = "http://metro-json-backup.example/metro/metroJSON";
        }

        try {
            connection.setRequestMethod("HEAD");
        } catch (ProtocolException e) {
            e.printStackTrace();
            jsonurl = "http://metro-json-backup.example/metro/metroJSON";
        }

        int responseCode = 0;
        try {
            connection.setConnectTimeout(5000);

            responseCode = connection.getResponseCode();
            // Provisional; overwritten by the status checks that follow.
            jsonurl = "http://metro-json.example/metro/metroJSON";
            Log.i("METRO", " " + responseCode);
        } catch (IOException e) {
            e.printStackTrace();
            jsonurl = "http://metro-json-backup.example/metro/metroJSON";
        }

        // For example, 404 selects the backup, and 204 keeps the primary.
        if (responseCode == HttpURLConnection.HTTP_OK) { // code 200
            jsonurl = "http://metro-json.example/metro/metroJSON";
        } else if ((responseCode == HttpURLConnection.HTTP_BAD_REQUEST)
                || (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
                || (responseCode == HttpURLConnection.HTTP_FORBIDDEN)
                || (responseCode == HttpURLConnection.HTTP_NOT_FOUND)
                || (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
                || (responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
                || (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
                || (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY)
                || (responseCode == HttpURLConnection.HTTP_UNAVAILABLE)) { // errors
            jsonurl = "http://metro-json-backup.example/metro/metroJSON";
        } else if ((responseCode == HttpURLConnection.HTTP_ACCEPTED)
                || (responseCode == 201)
                || (responseCode == 202)
                || (responseCode == 203)
                || (responseCode == 204)
                || (responseCode == 205)
                || (responseCode == 206)
                || (responseCode == 207)
                || (responseCode == 208)
                || (responseCode == 226)
                || (responseCode == 501)) {
            jsonurl = "http://metro-json.example/metro/metroJSON";
        } else {
            jsonurl = "http://metro-json-backup.example/metro/metroJSON";
        }

        connection.disconnect();
    }
}
