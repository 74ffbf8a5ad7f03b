/*
 * Stand-in for the Umeng analytics SDK (an outside analytics service that no registry serves with
 * updateOnlineConfig). It only lets the app's calls run: nothing is recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
