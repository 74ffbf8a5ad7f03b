package com.garlenia.http;

/** Receives a request's reply text on the main thread: null or "" when the request failed. */
public interface RequestTaskInterface {
	/**
	 * Called once per request, on the main thread, so it may update views.
	 */
	public void postExecute(String response);
}
