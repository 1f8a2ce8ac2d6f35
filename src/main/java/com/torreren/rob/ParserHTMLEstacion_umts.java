/*
 * Scrapes the option list of the metro home page into fout, one "text%number" line per option, and
 * probes the network. The static fields are shared state. isJSONAvailable picks jsonurl. parse
 * reads proxy settings from that JSON, keeps a default for each missing key, and sets them as
 * JVM-wide HTTP proxy properties before fetching. isSiteAvailable uses the current proxy and port
 * to set ok. To pick the backup JSON host, isJSONAvailable must be called before parse.
 */
package com.torreren.rob;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserHTMLEstacion_umts {

    /**
     * Rewritten by isJSONAvailable and read by parse, so its value depends on whether that probe
     * ran first.
     */
    static String jsonurl = "https://metro-json.example/metro/metroJSON";
    /**
     * Holds "ok" or "ko"; only isSiteAvailable writes it.
     */
    static String ok = "ok";
    /**
     * Defaults kept whenever the JSON fetch fails or lacks the matching key.
     */
    static String proxy = "203.0.113.10";
    static String proxy2 = "203.0.113.20";
    static String port = "3128";
    static String port2 = "8080";

    public static void parse(FileOutputStream fout) {

        URL url;
        try {
            try {
                JSONObject json = JSONfunctions.getJSONfromURL(jsonurl);

                // Each key is read in its own try, so one missing key keeps only that default and
                // the other keys are still read.
                try {
                    proxy = json.getString("proxy1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    port = json.getString("port1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    proxy2 = json.getString("proxy2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    port2 = json.getString("port2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // These properties are process-wide and affect every later HTTP connection in the app,
            // not just this request.
            System.setProperty("http.proxyHost", proxy);
            System.setProperty("http.proxyPort", port);

            // Autoflush stream; the output is always UTF-8 whatever the page encoding.
            PrintStream myStream = new PrintStream(fout, true, "UTF-8");
            url = new URL("https://www.metromadrid.es/es/index.html");

            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "UTF-8"));

            String strLine = "";
            String strLineOpt = "";
            String valueOpt = "";

            // Only lines containing "<option value=" produce output. The first line with
            // "</select>" ends the scan, so only the first select on the page is read.
            while ((strLine = br.readLine()) != null) {

                if (strLine.contains("<option value=")) {

                    Pattern pNumber = Pattern.compile("\\d+");
                    Pattern pLine = Pattern.compile("<option .+>(.+)</option>");
                    Matcher mNumber = pNumber.matcher(strLine);
                    Matcher mLine = pLine.matcher(strLine);

                    // The first run of digits anywhere on the line is the value. For example,
                    // <option value="12"> Sol </option> gives 12.
                    if (mNumber.find()) {
                        valueOpt = mNumber.group();
                    }
                    // The greedy ".+>" makes group 1 the text after the last '>' before </option>.
                    // The substring then drops its first and last char, so " Sol " becomes "Sol"
                    // and the line written is "Sol%12".
                    if (mLine.find()) {
                        strLineOpt = mLine.group(1);
                        strLineOpt = strLineOpt.substring(1, strLineOpt.length() - 1);
                    }
                    // If either pattern misses, the value from the previous option line is written
                    // again.
                    myStream.println(strLineOpt + "%" + valueOpt);
                    myStream.flush();

                } else if (strLine.contains("</select>")) {
                    break;
                }

            }
            br.close();
            urlConn.disconnect();

            // Closes the caller's stream as well, so fout cannot be used after parse returns.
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

        // Stays 0 if getResponseCode throws; 0 matches no listed code and ends in the final else
        // as "ko".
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

        // Only this classification decides the final ok; the earlier assignments are always
        // overwritten. For example, 200, 204 or 501 give "ok", while 404, 302 or 0 give "ko".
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

    }

    /**
     * Sends a HEAD request to the primary JSON host with a 5 second connect timeout. jsonurl is
     * set to the primary on 200, 201 to 208, 226 or 501, and to the backup otherwise.
     */
    public static void isJSONAvailable() {
        URL myUrl = null;

        HttpURLConnection connection = null;
        try {
            myUrl = new URL("https://metro-json.example/metro/metroJSON");
            connection = (HttpURLConnection) myUrl.openConnection();
        } catch (MalformedURLException e) {
            // new URL() failed
            e.printStackTrace();
            jsonurl = "https://metro-json-backup.example/metro/metroJSON";
        } catch (IOException e) {
            // openConnection() failed
            e.printStackTrace();
            jsonurl = "https://metro-json-backup.example/metro/metroJSON";
        }

        try {
            // HEAD fetches only the status and headers, so the probe does not download the JSON
            // body.
            connection.setRequestMethod("HEAD");
        } catch (ProtocolException e) {
            e.printStackTrace();
            jsonurl = "https://metro-json-backup.example/metro/metroJSON";
        }

        int responseCode = 0;
        try {
            connection.setConnectTimeout(5000);

            responseCode = connection.getResponseCode();
            // Provisional; the status checks below always decide the final jsonurl.
            jsonurl = "https://metro-json.example/metro/metroJSON";
            Log.i("METRO", " " + responseCode);
        } catch (IOException e) {
            e.printStackTrace();
            jsonurl = "https://metro-json-backup.example/metro/metroJSON";
        }

        // For example, 503 or a timeout (code left at 0) selects the backup, and 200 keeps the
        // primary.
        if (responseCode == HttpURLConnection.HTTP_OK) { // code 200
            jsonurl = "https://metro-json.example/metro/metroJSON";
        } else if ((responseCode == HttpURLConnection.HTTP_BAD_REQUEST)
                || (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
                || (responseCode == HttpURLConnection.HTTP_FORBIDDEN)
                || (responseCode == HttpURLConnection.HTTP_NOT_FOUND)
                || (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
                || (responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
                || (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
                || (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY)
                || (responseCode == HttpURLConnection.HTTP_UNAVAILABLE)) { // errors
            jsonurl = "https://metro-json-backup.example/metro/metroJSON";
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
            jsonurl = "https://metro-json.example/metro/metroJSON";
        } else {
            jsonurl = "https://metro-json-backup.example/metro/metroJSON";
        }

    }
}
