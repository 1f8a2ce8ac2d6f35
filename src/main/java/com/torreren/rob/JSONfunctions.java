package com.torreren.rob;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the remote JSON settings (the config and proxy objects). */
public class JSONfunctions {

	/** The JSON object at the URL; null when the body is no JSON object. No network or an error status throws. */
	public static JSONObject getJSONfromURL(String url) throws IOException {
		try {
			return new JSONObject(HttpHandler.get(url));
		} catch (JSONException e) {
			return null;
		}
	}
}
