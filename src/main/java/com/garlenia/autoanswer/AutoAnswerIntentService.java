/*
 * Runs on the IntentService worker thread, one intent at a time, and answers the ringing call
 * through TelecomManager. It acts only when Common.iAutoanswerSate is 1; any other value does
 * nothing.
 */
package com.garlenia.autoanswer;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;

import com.garlenia.Common;

/** Answers the ringing call-back when auto-answer is set. */
public class AutoAnswerIntentService extends IntentService {

	public AutoAnswerIntentService() {
		super("AutoAnswerIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (Common.iAutoanswerSate == 1) {
			TelecomManager telecom = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
			telecom.acceptRingingCall();
		}
	}
}
