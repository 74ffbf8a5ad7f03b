package com.garlenia.http;

/** Receives a download's progress in percent. */
public interface UpdateProcessInterface {
	/**
	 * From DownLoadAPK this runs 0 to 100; nothing arrives when the size is unknown.
	 */
	public void processUpate(int pValue);
}
