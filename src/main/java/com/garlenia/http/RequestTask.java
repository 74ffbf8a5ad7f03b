package com.garlenia.http;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Sends the body to the url it was built with, off the main thread, and hands the reply text (""
 * on failure) to the callback on the main thread.
 */
public class RequestTask extends AsyncTask<String, Integer, String> {
	private HttpEngine mHttpEngine;
	private RequestTaskInterface mCallback;

	public RequestTask(Context pContext, String pUrl, String pBody, String pMethod,
			RequestTaskInterface pCallback) {
		mHttpEngine = new HttpEngine(pMethod, pUrl, pBody);
		mCallback = pCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		// The execute arguments are ignored; url, body and method are fixed at construction.
		return mHttpEngine.requestPost();
	}

	@Override
	protected void onPostExecute(String result) {
		mCallback.postExecute(result);
	}
}
