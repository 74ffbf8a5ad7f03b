/*
 * Wraps ContentResolver deletes on the system call log and turns any exception, such as a missing
 * permission, into false.
 */
package com.garlenia;

import android.content.Context;
import android.provider.CallLog;

/** Deletes call-log entries; each returns whether the delete went through. */
public class PhoneUtilsFunction {

	public static boolean clearCallLog(Context pContext) {
		try {
			// A null selection removes every row; true is returned even when the log was already
			// empty.
			pContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean deleteCallLogByNumber(Context pContext, String pNumber) {
		try {
			// Matches the stored number text exactly, so a bare number does not remove rows stored
			// with a +86 prefix.
			return pContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
					CallLog.Calls.NUMBER + " = ?", new String[] { pNumber }) > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
