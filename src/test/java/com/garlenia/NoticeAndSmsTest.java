/*
 * Covers the system notice path and the SMS screen. SysMsgNtfService fetches a notice, keeps it in
 * msg_db under key 6, and posts a notification whose content intent opens SysMsgInterstitial.
 * stored() reads that key back so a test can check both the text and the row count. A second fetch
 * of the same notice must not notify again. The SMS tests check that SendSMSActivity refuses an
 * empty body, sends to the phone extra, clears the box after sending, and puts the text back when
 * the sent intent reports a failure.
 */
package com.garlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.SmsManager;

import com.garlenia.db.DatabaseHelper;
import com.garlenia.service.SysMsgNtfService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSmsManager;

public class NoticeAndSmsTest extends AppTest {
	private static final String NOTICE = "系统将于本周日凌晨2点维护，届时暂停服务1小时。";

	/** The stored notice and how many are stored. */
	private static String stored() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.DATA_MSG_DB, null);
		Cursor c = db.getCursor(6);
		// The row count is appended directly to the text, so NOTICE + 1 means the notice followed
		// by "1", one stored row; an empty result set gives "".
		String text = c.moveToFirst() ? c.getString(c.getColumnIndex("string")) + c.getCount() : "";
		c.close();
		db.close();
		return text;
	}

	@Test
	public void aNewNoticeIsStoredNotifiedAndShown() {
		Application app = RuntimeEnvironment.getApplication();
		start(YaloeActivity.class);
		shadowOf(app).getNextStartedService(); // GetAdertService
		// Order matters: the notice service must be the second service the main screen starts.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(SysMsgNtfService.class.getName(), intent.getComponent().getClassName());
		// The service is built from the captured intent and only created; its fetch runs without a
		// call to onStartCommand and finishes later, hence the wait on the notification count.
		SysMsgNtfService service = Robolectric.buildService(SysMsgNtfService.class, intent).create().get();
		ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		await(() -> notices.size() == 1);
		// The service is destroyed before stored() opens msg_db itself.
		service.onDestroy();
		assertEquals(NOTICE + 1, stored());

		Notification notice = notices.getAllNotifications().get(0);
		// The notification's saved content intent is replayed to check the screen a tap would
		// open.
		SysMsgInterstitial tip = start(SysMsgInterstitial.class, shadowOf(notice.contentIntent).getSavedIntent());
		assertEquals(NOTICE, text(tip, R.id.tv_sys_msg));
		click(tip, R.id.notify_app);
		launched(tip, YaloeActivity.class);
		assertTrue(tip.isFinishing());
	}

	@Test
	public void anOldNoticeIsReplacedAndTheSameOneNotNotifiedAgain() {
		Application app = RuntimeEnvironment.getApplication();
		DatabaseHelper db = new DatabaseHelper(app, DatabaseHelper.DATA_MSG_DB, null);
		// An older notice is seeded under key 6 first; afterwards stored() must report the new
		// text with count 1, so the old row is replaced and not kept alongside.
		db.insert(6, "1.0", "旧公告");
		db.close();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notices = shadowOf(manager);
		SysMsgNtfService service = Robolectric.buildService(SysMsgNtfService.class).create().get();
		await(() -> notices.size() == 1);
		service.onDestroy();
		assertEquals(NOTICE + 1, stored());

		// Clearing every notification lets the second run show whether it notifies again.
		manager.cancelAll();
		service = Robolectric.buildService(SysMsgNtfService.class).create().get();
		long end = System.currentTimeMillis() + 3000; // the fetch is due after 1 s
		// Waiting three seconds of wall time gives the delayed fetch time to run; a repeated
		// notification would make the size 1 instead of 0.
		await(() -> System.currentTimeMillis() > end);
		service.onDestroy();
		assertEquals(0, notices.size());
	}

	@Test
	public void anSmsIsSentToTheExtrasPhoneButNotWhenEmpty() {
		Intent intent = new Intent().putExtra("phone", "13900139000").putExtra("name", "李四");
		SendSMSActivity send = start(SendSMSActivity.class, intent);
		assertEquals("李四", text(send, R.id.app_title_center));
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// With an empty body only a toast appears, and the shadow records no message.
		click(send, R.id.btn_send_sms);
		assertEquals(string(R.string.app_send_sms_3), toast());
		assertNull(sms.getLastSentTextMessageParams());

		type(send, R.id.et_sms_content, "你好");
		click(send, R.id.btn_send_sms);
		assertEquals("13900139000", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("你好", sms.getLastSentTextMessageParams().getText());
		assertEquals("", text(send, R.id.et_sms_content));
	}

	@Test
	public void aFailedSmsSaysSoAndGivesTheTextBack() throws Exception {
		SendSMSActivity send = start(SendSMSActivity.class, new Intent().putExtra("phone", "13900139000"));
		type(send, R.id.et_sms_content, "你好");
		click(send, R.id.btn_send_sms);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		PendingIntent sent = sms.getLastSentTextMessageParams().getSentIntent();
		sms.clearLastSentTextMessageParams(); // the manager outlives the test
		// Firing the sent PendingIntent with RESULT_ERROR_NO_SERVICE stands for a failed send;
		// idling the looper lets the screen react before the toast is read.
		sent.send(send, SmsManager.RESULT_ERROR_NO_SERVICE, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(string(R.string.app_send_sms_fail), toast());
		// The failure puts the text back into the box that was cleared on sending.
		assertEquals("你好", text(send, R.id.et_sms_content));
	}
}
