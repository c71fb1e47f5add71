/*
 * Network helpers: a connectivity check, and a blocking JSON POST that returns the reply as text.
 * Android forbids network calls on the main thread, so the POST must run elsewhere.
 */
package com.dortarex.MobiShield.AntiVirus.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManager {
	/**
	 * The limit applies separately to connecting and to each read, so a slow reply can take longer
	 * than 15 seconds in total.
	 */
	private static final int TIMEOUT_MS = 15000;

	/**
	 * True when there is an active, connected network.
	 */
	public static boolean getNetStatus(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * POSTs the JSON text and returns the body of the answer.
	 */
	public static String UploadDataReturnString(String strUrl, String strJson) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// Getting the output stream opens the connection; the body goes out as UTF-8 bytes,
			// matching the charset in the header.
			OutputStream out = conn.getOutputStream();
			out.write(strJson.getBytes("UTF-8"));
			out.close();
			// For an HTTP error status, this throws IOException instead of returning the error
			// body.
			InputStream in = conn.getInputStream();
			String strBody = TextUtil.inputStream2String(in);
			in.close();
			return strBody;
		} finally {
			conn.disconnect();
		}
	}
}
