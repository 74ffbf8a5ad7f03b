/*
 * Runs as an AsyncTask. doInBackground streams the URL given to the constructor into
 * Common.iAPKName in external storage, overwriting any earlier file. onProgressUpdate and
 * onPostExecute pass the percent and the result to the two callbacks on the main thread. Arguments
 * passed to execute are not read.
 */
package com.garlenia.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.garlenia.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update to external storage under Common.iAPKName, reporting percent, and hands the
 * saved path (null on failure) to the callback.
 */
public class DownLoadAPK extends AsyncTask<String, Integer, String> {
	private static final String TAG = "DownLoadAPK";
	private String mUrl;
	private RequestTaskInterface mCallback;
	private UpdateProcessInterface mProgress;

	public DownLoadAPK(Context pContext, String pUrl, RequestTaskInterface pCallback,
			UpdateProcessInterface pProgress) {
		mUrl = pUrl;
		mCallback = pCallback;
		mProgress = pProgress;
	}

	@Override
	protected String doInBackground(String... params) {
		File file = new File(Environment.getExternalStorageDirectory(), Common.iAPKName);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// This is -1 when the server sends no length, and then no progress is reported.
			int length = conn.getContentLength();
			// Creates the storage directory if it is missing, before the file is opened.
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int done = 0;
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				done += n;
				if (length > 0) {
					// Percent is bytes so far over the total: 500000 of 2000000 gives 25.
					publishProgress(done * 100 / length);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			// Success returns the saved path; any exception goes to the catch and yields null.
			return file.getPath();
		} catch (Exception e) {
			Log.w(TAG, mUrl + ": " + e);
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mProgress.processUpate(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		mCallback.postExecute(result);
	}
}
