/*
 * Performs one blocking HTTP request with HttpURLConnection and parses the whole answer as a
 * JSONObject, so it has to run off the main thread. The pairs are form-encoded once by encodeForm
 * and then either appended to the URL for GET or written to the body for POST.
 */
package com.weldanor.LaoXin.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends one request to the web service and reads its answer as JSON.
 */
public class JSONParser {

	private static final String TAG = "JSONParser";

	public JSONParser(Context context) {
	}

	/**
	 * "POST" sends the pairs form-encoded in the body; "GET" appends them to the URL. Returns null
	 * when the request fails or the answer is not a JSON object.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			String form = encodeForm(params);
			// Pairs go on the URL only for GET with a non-empty form; a URL that already has a
			// query gets & instead of ?, e.g. path?a=1 plus b=2 gives path?a=1&b=2.
			if (method.equals("GET") && !form.isEmpty()) {
				url += (url.contains("?") ? "&" : "?") + form;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Both connecting and reading give up after 15 seconds, which lands in the catch and
			// returns null.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (method.equals("POST")) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// An HTTP error status makes getInputStream throw, so such answers also return null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, "Request to " + url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String encodeForm(List<NameValuePair> params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : params) {
			// Separators go only between pairs, and a null value is sent empty, as in name=.
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		return form.toString();
	}
}
