/*
 * Receives change notifications for the SMS store on the handler's thread and reads the newest
 * inbox message. The message is reported once, and only when its sender, stripped of the country
 * prefix, equals mPhone and its body contains mCode.
 */
package com.garlenia.sms;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.garlenia.Common;

/**
 * Watches the SMS store: when the newest received message comes from the given number and holds
 * the given code, hands the handler a Message whose obj is that message's MessageItem.
 */
public class SMSObserver extends ContentObserver {
	private ContentResolver mResolver;
	private Handler mHandler;
	private String mPhone;
	private String mCode;
	/**
	 * Id of the last message reported. onChange can fire more than once for one SMS, and this
	 * stops the same message being sent twice.
	 */
	private int mLastId = -1;

	public SMSObserver(ContentResolver pResolver, Handler pHandler, String pPhone, String pCode) {
		super(pHandler);
		mResolver = pResolver;
		mHandler = pHandler;
		mPhone = pPhone;
		mCode = pCode;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// Sorted newest first, so the first row is the latest received message. Columns 0 to 4
		// follow the order of this projection.
		Cursor cursor = mResolver.query(SMS.INBOX_URI, new String[] { SMS._ID, SMS.ADDRESS,
				SMS.BODY, SMS.TYPE, SMS.PROTOCOL }, null, null, SMS.DATE + " DESC");
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			MessageItem item = new MessageItem();
			item.setId(cursor.getInt(0));
			item.setPhone(cursor.getString(1));
			item.setBody(cursor.getString(2));
			item.setType(cursor.getInt(3));
			item.setProtocol(cursor.getInt(4));
			String body = item.getBody() == null ? "" : item.getBody();
			// mPhone must be in the stripped form that analysePhoneNumber returns, because the
			// comparison is exact.
			if (item.getId() != mLastId && mPhone.equals(Common.analysePhoneNumber(item.getPhone()))
					&& body.contains(mCode)) {
				mLastId = item.getId();
				Message msg = mHandler.obtainMessage();
				msg.obj = item;
				mHandler.sendMessage(msg);
			}
		}
		cursor.close();
	}
}
