/*
 * Tests the dialer tab. dial clicks keys and then idles the main looper. Tests check the typed
 * number, the call bar, played tones, the wait screen, call-log rows in the provider and the
 * grouped list the dialer builds from them.
 */
package com.garlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToneGenerator;

/** The dialer tab: the dial pad and the call bar, and the call log. */
public class DialerTest extends AppTest {

	private static void dial(LatestActivity dialer, int... keys) {
		for (int key : keys) {
			click(dialer, key);
		}
		// Idling runs whatever the key clicks posted before the test reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A long-press menu item on the first row of the list. */
	private static RoboMenuItem menuItem(int id, View row) {
		// onContextItemSelected takes the target row from getMenuInfo. This override supplies row
		// with position 0 and id 0.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
			}
		};
	}

	@Test
	public void dialPadCallsBackAndTheCallShowsInTheLog() {
		signIn();
		ActivityController<LatestActivity> screen = startDialerScreen();
		LatestActivity dialer = screen.get();
		ListView list = dialer.getListView();
		// The log loads off the main thread, so the adapter stays null until it arrives.
		await(() -> list.getAdapter() != null);
		// Nine digits, 886612345; the delete below drops the last one, leaving 88661234.
		dial(dialer, R.id.iv_dial_8, R.id.iv_dial_8, R.id.iv_dial_6, R.id.iv_dial_6, R.id.iv_dial_1, R.id.iv_dial_2,
				R.id.iv_dial_3, R.id.iv_dial_4, R.id.iv_dial_5);
		click(dialer, R.id.iv_dial_del);
		assertEquals("88661234", text(dialer, R.id.et_call_num));
		assertEquals(View.VISIBLE, YaloeActivity.getInstance().mPhone_call_bar.getVisibility());
		assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());

		click(dialer, R.id.iv_dial_call);
		CallWaitActivity3 wait = launched(dialer, CallWaitActivity3.class);
		// The call-back adds one call-log row, an outgoing call to the typed number.
		await(() -> callLog.count(null) == 1);
		assertEquals(1, callLog.count("number = ? AND type = ?", "88661234", String.valueOf(CallLog.Calls.OUTGOING_TYPE)));
		assertEquals("回拨成功，请注意接听", text(wait, R.id.tv_title));
		assertTrue(Common.iShowAutoAnswer);
		assertEquals("", text(dialer, R.id.et_call_num));
		// The list stays empty until the dialer re-reads the log.
		assertEquals(0, list.getAdapter().getCount());

		// Back in front, the dialer reads the log again.
		screen.pause().resume();
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("88661234", ((CallLogData) list.getAdapter().getItem(0)).number);

		dial(dialer, R.id.iv_dial_1, R.id.iv_dial_2);
		// A long press on delete clears the whole number at once.
		dialer.findViewById(R.id.iv_dial_del).performLongClick();
		assertEquals("", text(dialer, R.id.et_call_num));
	}

	@Test
	public void noReplyToTheCallBackSaysToCheckTheNetwork() {
		signIn();
		// With the stub stopped the request gets no reply at all.
		server.stop();
		CallWaitActivity3 wait = start(CallWaitActivity3.class, new Intent().putExtra("phone", "10086"));
		await(() -> text(wait, R.id.tv_title).equals("呼叫失败，请检查网络"));
	}

	@Test
	public void aReplyThatIsNotJsonSaysTheCallFailed() throws java.io.IOException {
		signIn();
		// The reply is HTML rather than JSON, which gives a different failure title from no reply.
		replyWith("<html><body>维护中</body></html>");
		CallWaitActivity3 wait = start(CallWaitActivity3.class, new Intent().putExtra("phone", "10086"));
		await(() -> text(wait, R.id.tv_title).equals("呼叫失败，请重新拨打"));
	}

	@Test
	public void noNumberOrNoBoundNumberOnlyToasts() {
		LatestActivity dialer = startDialer();
		// Nothing has been typed, so only the phone-number toast appears.
		dialer.sumbitCall2();
		assertEquals(string(R.string.app_msg_phone_number_1), toast());

		dial(dialer, R.id.iv_dial_1, R.id.iv_dial_0);
		// A number is typed but none is bound, so only the bind tip toasts and nothing starts.
		YaloeActivity.getInstance().findViewById(R.id.dialcall).performClick();
		assertEquals(string(R.string.app_tip_bangding), toast());
		assertNull(nextStarted(dialer));
	}

	@Test
	public void callLogGroupsByNumberAndDeletes() {
		// Five rows are seeded, but the list shows two: the two calls for one number and the named
		// contact. 10086 and the private-number row are left out.
		callLog.add("number", "13800138000", "date", "3000", "type", "2");
		callLog.add("number", "139-1234 5678", "date", "2000", "type", "1", "name", "李四");
		callLog.add("number", "13800138000", "date", "1000", "type", "1");
		callLog.add("number", "10086", "date", "500", "type", "1");
		callLog.add("number", string(R.string.number_private), "date", "400", "type", "3");
		LatestActivity dialer = startDialer();
		ListView list = dialer.getListView();
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		View first = list.getAdapter().getView(0, null, list);
		assertEquals("13800138000", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		// Two calls for one number merge into one row counted "(2)", while a single call shows no
		// count. The newer date, 3000, puts that group before the one dated 2000.
		assertEquals("(2)", ((TextView) first.findViewById(R.id.tv_times)).getText().toString());
		assertEquals("北京 移动", ((TextView) first.findViewById(R.id.tv_area)).getText().toString());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("李四", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("", ((TextView) second.findViewById(R.id.tv_times)).getText().toString());

		signIn();
		shadowOf(list).performItemClick(1);
		// The started call uses the number with its dash and space removed.
		assertEquals("13912345678", nextStarted(dialer).getStringExtra("phone"));

		// Deletes every log row for the row's number, not just one.
		dialer.onContextItemSelected(menuItem(LatestActivity.MENU_ITEM_DELETE_CALL, first));
		assertEquals(0, callLog.count("number = ?", "13800138000"));
		assertEquals(1, list.getAdapter().getCount());

		assertTrue(dialer.onContextItemSelected(menuItem(LatestActivity.MENU_ITEM_DELETE_ALL, second)));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, callLog.count(null));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void typedDigitsSearchTheContacts() {
		contacts.add("display_name", "张三", "data1", "138-0013-8000", "sort_key", "zhang san");
		contacts.add("display_name", "李四", "data1", "13912345678", "sort_key", "li si");
		callLog.add("number", "13700000000", "date", "1", "type", "1");
		LatestActivity dialer = startDialer();
		ListView list = dialer.getListView();
		await(() -> list.getAdapter() != null);

		// 138 matches the seeded contact's dashed number. The call-log row for 13700000000 does
		// not match, so one row remains.
		dial(dialer, R.id.iv_dial_1, R.id.iv_dial_3, R.id.iv_dial_8);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("张三", ((CallLogData) list.getAdapter().getItem(0)).name);

		// Three deletes empty the search box, so the list falls back to the call log and its
		// single row.
		click(dialer, R.id.tv_del);
		click(dialer, R.id.tv_del);
		click(dialer, R.id.tv_del);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("13700000000", ((CallLogData) list.getAdapter().getItem(0)).number);
	}
}
