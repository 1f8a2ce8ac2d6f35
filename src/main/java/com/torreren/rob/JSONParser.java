package com.torreren.rob;

import android.util.Log;

import org.json.JSONObject;

/** Fetches a JSON document. */
public class JSONParser {

	/** The JSON object at that address, or null when it cannot be fetched or read. */
	public JSONObject getJSONFromUrl(String url) {
		try {
			return new JSONObject(HttpHandler.get(url));
		} catch (Exception e) {
			Log.e("JSONParser", "Error fetching " + url, e);
			return null;
		}
	}
}
