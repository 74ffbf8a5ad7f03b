package com.garlenia.sms;

import android.net.Uri;

/** The phone's SMS store and the columns read from it. */
public class SMS {
	public static final Uri CONTENT_URI = Uri.parse("content://sms");
	/**
	 * Received messages only; CONTENT_URI covers every box.
	 */
	public static final Uri INBOX_URI = Uri.parse("content://sms/inbox");
	public static final String _ID = "_id";
	public static final String ADDRESS = "address";
	public static final String BODY = "body";
	public static final String TYPE = "type";
	public static final String PROTOCOL = "protocol";
	public static final String DATE = "date";
}
