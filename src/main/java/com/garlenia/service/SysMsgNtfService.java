/*
 * Polls the server for system announcements and notifies the user when one changes. onCreate
 * starts a timer that fires after one second and then every five minutes. On each tick where the
 * connectivity check returns 3, the service posts an XML request for message type 6 through
 * RequestTask. The reply arrives in postExecute, which compares the parsed message with the one
 * last stored for this type in the local message database. A new or different message is shown as
 * a notification and then written back, so the same text is not shown again on later ticks.
 * onDestroy and onLowMemory cancel the timer.
 */
package com.garlenia.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.garlenia.Common;
import com.garlenia.NewFavourableActivity;
import com.garlenia.R;
import com.garlenia.SysMsgInterstitial;
import com.garlenia.YaloeActivity;
import com.garlenia.db.DatabaseHelper;
import com.garlenia.http.RequestTask;
import com.garlenia.http.RequestTaskInterface;
import com.garlenia.setting.AnalysisXML;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 系统公告服务
 */

public class SysMsgNtfService extends Service implements RequestTaskInterface {

	// 向服务器请求的消息类型
	private int type = 6;

	/**
	 * Sent as msg_version. getLocalMsg overwrites it with the stored version, and that value is
	 * saved again with any new message.
	 */
	private String version = "1.0";
	/**
	 * Holds the latest announcement from the server, with literal backslash-n sequences turned
	 * into real newlines.
	 */
	private String message = "";
	/**
	 * Holds the text last stored locally, used to detect a repeated announcement.
	 */
	private String intro = "";

	/**
	 * Both are created in startTime and set to null in stopTime, so a later startTime builds new
	 * ones.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;

	// Local Notification ID
	private int mSysNtfID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can be started but not bound.
		return null;
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		// Polling starts at creation rather than in onStartCommand, so repeated starts of a
		// running service do not add more timers.
		startTime();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopTime();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Under low memory, polling stops and resumes only when the service is created again.
		stopTime();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Posts a self-cancelling notification with the default sound. Tapping it opens
	 * NewFavourableActivity with its parent stack behind it.
	 */
	private void createNotification(String info){
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle("MiMiCall")
		        .setContentText(info).setAutoCancel(true);
		 Intent resultIntent = new Intent(this, NewFavourableActivity.class);

		 TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);

		 stackBuilder.addParentStack(NewFavourableActivity.class);

		 stackBuilder.addNextIntent(resultIntent);
		 PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );
		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		NotificationManager mNotificationManager =
		    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The same ID is used every time, so a later notification replaces an earlier one.
		mNotificationManager.notify(mSysNtfID, mBuilder.getNotification());
	}
	/**
	 * Uses the older Notification API under the ID Common.iSysMsgNtfId. Tapping opens
	 * SysMsgInterstitial in a fresh task, with the text in the "SYS_MSG" extra.
	 * FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the extra always carries the
	 * latest text.
	 */
	private void showInterstitialNotification(String info) {
		NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		Intent intentnot = new Intent(this, SysMsgInterstitial.class);
		intentnot.putExtra("SYS_MSG", info);
		intentnot.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent mIntentYaloe = PendingIntent.getActivity(this, 0,
				intentnot, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification notif = new Notification(R.drawable.ic_launcher,
				"MiMiCall\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2", System.currentTimeMillis());
		notif.setLatestEventInfo(this, "MiMiCall", info, mIntentYaloe);
		// DEFAULT_ALL turns on the default sound, vibration and lights together.
		notif.defaults = Notification.DEFAULT_ALL;
		nm.notify(Common.iSysMsgNtfId, notif);
	}

	@SuppressLint("NewApi")
	static Intent[] makeMessageIntentStack(Context context) {
		Intent[] intents = new Intent[1];
		intents[0] = Intent
				.makeRestartActivityTask(new ComponentName(context,
						YaloeActivity.class));
		return intents;
	}

	private void startTime() {
		// Timer.schedule throws if given a TimerTask that is already scheduled, so startTime must
		// run only once per task object; onCreate calling it once keeps that rule.
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					// A request goes out only when isConnectingToInternet returns 3; on any other
					// value the tick does nothing.
					if (Common
							.isConnectingToInternet(SysMsgNtfService.this ) == 3) {
						submitGetMsg();
					}
				}
			};

		}
		// The first run comes after 1000 ms, then repeats every 1000*60*5 = 300000 ms. Runs happen
		// on the Timer's own thread.
		mTimer.schedule(mTimerTask, 1000, 1000 * 60 * 5);
	}

	private void stopTime() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * With type 6 and version "1.0", the body after the XML declaration is
	 * <request><msg_type>6</msg_type><msg_version>1.0</msg_version></request>. RequestTask hands
	 * the reply to postExecute.
	 */
	private void submitGetMsg() {
		String urlRequest = Common.getMsgPath();

		StringBuffer mStringBuffer = new StringBuffer();
		mStringBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		mStringBuffer.append("<request>");
		mStringBuffer.append("<msg_type>").append(type).append("</msg_type>");
		mStringBuffer.append("<msg_version>").append(version)
				.append("</msg_version>");
		mStringBuffer.append("</request>");


		RequestTask mRequestTask = new RequestTask(this, urlRequest,
				mStringBuffer.toString(), "POST", this);
		mRequestTask.execute(urlRequest);
	}

	/**
	 * Reads the first row for this type and returns its text. On a hit, it also loads the stored
	 * version into the version field. It returns "" when no row exists.
	 */
	private String getLocalMsg() {
		String re = "";
		DatabaseHelper mDatabaseHelper = new DatabaseHelper(SysMsgNtfService.this,
				DatabaseHelper.DATA_MSG_DB, null, 1);
		Cursor cursor = mDatabaseHelper.getCursor(type);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			version = cursor.getString(cursor.getColumnIndex("version"));
			re = cursor.getString(cursor.getColumnIndex("string"));
			cursor.close();
			mDatabaseHelper.close();
		} else {
			cursor.close();
			mDatabaseHelper.close();
		}

		return re;
	}

	@Override
	public void postExecute(String message) {
		AnalysisXML mAnalysisXML = new AnalysisXML();
		// A null or empty reply is ignored.
		if (message == null || message.length() == 0) {
		} else {
			String respString = mAnalysisXML.paramXml(message, "code");
			// Only code "0" counts as success; the announcement is then read from the "msg"
			// element.
			if (respString.equals("0")) {

				this.message = mAnalysisXML.paramXml(message, "msg");

				if (this.message != null) {
					this.message = this.message.replace("\\n", "\n");
				}

				intro = getLocalMsg();
				// Example: if "A" is stored and the server sends "A", nothing happens. If the
				// server sends "B", the notification is shown and the stored row becomes "B".
				if (this.message != null
						&& this.message.length() > 0
						&& (intro.equals("") || (!this.message
								.equals(intro)))) {
					showInterstitialNotification(this.message);
					DatabaseHelper mDatabaseHelper = new DatabaseHelper(
							this, DatabaseHelper.DATA_MSG_DB, null, 1);
					Cursor cursor = mDatabaseHelper.getCursor(type);
					if (cursor != null) {
						// The row is updated if one exists and inserted otherwise, so each type
						// keeps a single row.
						if (cursor.getCount() > 0) {
							mDatabaseHelper
							.update(type, version, this.message);
						} else {
							mDatabaseHelper
							.insert(type, version, this.message);
						}
					}
					cursor.close();
					mDatabaseHelper.close();
				}
			}
		}
	}
}
