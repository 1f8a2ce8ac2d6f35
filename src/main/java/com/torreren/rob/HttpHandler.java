package com.torreren.rob;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.util.Log;

/** Plain HTTP GET helper: the body of a URL as text. */
public class HttpHandler {

	/** The body of a GET, or null on any failure (no network, an error status, a bad URL). */
	public String makeServiceCall(String url) {
		try {
			return get(url);
		} catch (Exception e) {
			Log.e("HttpHandler", "GET " + url + ": " + e);
			return null;
		}
	}

	/** The body of a GET as UTF-8 text; an error status throws. */
	static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
