/*
 * Performs one HTTP exchange with HttpURLConnection on whatever thread calls it; RequestTask runs
 * it off the main thread. requestPost uses the method it was given, writes a body only for POST,
 * and reads the whole reply as UTF-8 text.
 */
package com.garlenia.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** One request to the server, sent on the calling thread. */
public class HttpEngine {
	private static final String TAG = "HttpEngine";
	private String mMethod;
	private String mUrl;
	private String mBody;

	public HttpEngine(String pMethod, String pUrl, String pBody) {
		mMethod = pMethod;
		mUrl = pUrl;
		mBody = pBody;
	}

	/** Sends the body and returns the reply text, or "" when the request fails. */
	public String requestPost() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod(mMethod);
			// Other methods, or a null body, send no body at all. The body must already be
			// form-encoded.
			if (mBody != null && "POST".equals(mMethod)) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(mBody.getBytes("UTF-8"));
				out.close();
			}
			// For status 400 and above, getInputStream throws, so error replies come back as "".
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			Log.w(TAG, mUrl + ": " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
