/*
 * Tests the contacts tab, backed by the contacts DeviceProvider. open seeds three contacts. The
 * tests read list rows, type into the search box, tap rows and the letter index, and watch the
 * call-log provider and the popup. A row's letter header is shown only on the first row of each
 * letter.
 */
package com.garlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlenia.contacts.KaguPhones;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ContactsTest extends AppTest {

	private ContactsActivity open() {
		// Two contacts sort under Z and one under L. The sort_key values are given as pinyin.
		contacts.add("display_name", "张三", "data1", "138 0013-8000", "sort_key", "zhang san");
		contacts.add("display_name", "张伟", "data1", "13912345678", "sort_key", "zhang wei");
		contacts.add("display_name", "李四", "data1", "02088886666", "sort_key", "li si");
		return start(ContactsActivity.class);
	}

	/** A row's text in view id; "" for a letter whose header is hidden. */
	private static String row(ListView list, int position, int id) {
		// Builds a fresh row through the adapter, as the list would. The visibility of container
		// linearLayout8 decides whether the letter counts.
		View row = list.getAdapter().getView(position, null, list);
		boolean header = row.findViewById(R.id.linearLayout8).getVisibility() == View.VISIBLE;
		return header || id != R.id.tv_letters ? ((TextView) row.findViewById(id)).getText().toString() : "";
	}

	@Test
	public void contactsShowLettersAndAreasAndATapCallsBack() {
		signIn();
		start(YaloeActivity.class);
		// Twenty M contacts, 10 to 29, plus the three from open give 23 rows: L at 0, M at 1 to
		// 20, and Z at 21 and 22.
		for (int i = 10; i < 30; i++) {
			contacts.add("display_name", "M" + i, "data1", "1000" + i, "sort_key", "m" + i);
		}
		ContactsActivity activity = open();
		ListView list = activity.findViewById(R.id.contactsView);
		assertEquals(23, list.getCount());
		assertEquals("L", row(list, 0, R.id.tv_letters));
		assertEquals("M", row(list, 1, R.id.tv_letters));
		assertEquals("", row(list, 2, R.id.tv_letters));
		assertEquals("Z", row(list, 21, R.id.tv_letters));
		assertEquals("", row(list, 22, R.id.tv_letters));
		// The number is shown without its space and dash: "138 0013-8000" becomes 13800138000. Row
		// 21 shows area and carrier, while row 22 shows only a carrier.
		assertEquals("13800138000", row(list, 21, R.id.tv_number));
		assertEquals("北京 移动", row(list, 21, R.id.tv_kainfo));
		assertEquals("移动", row(list, 22, R.id.tv_kainfo));

		// "M" is the middle one of the 27 letters #, A-Z down the index
		View index = activity.findViewById(R.id.MyLetterListView01);
		// The touch's y is half the index height, and the list then scrolls to the first M row,
		// position 1.
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, index.getHeight() / 2f, 0));
		// Idling lets the scroll posted by the touch run before the position is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getFirstVisiblePosition());

		// Row 21 is the first Z contact. The tap shows the popup, and the call-back adds one
		// outgoing (type 2) call-log row carrying the contact's name.
		shadowOf(list).performItemClick(21);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		await(() -> callLog.count("number=? AND type=2 AND name=?", "13800138000", "张三") == 1);
		assertEquals("回拨成功，请注意接听", ((TextView) popup.getContentView().findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void searchMatchesPinyinInitialsDigitsALetterAndChinese() {
		ContactsActivity activity = open();
		ListView list = activity.findViewById(R.id.contactsView);
		// Each pair is a query and the expected names in list order. The queries are pinyin,
		// upper-case initials, digits inside a formatted number, an area code, one letter and a
		// character. A query with no match, an empty one and blanks all give the full list, L
		// before Z.
		String[][] cases = { { "zhang", "张三张伟" }, { "ZS", "张三" }, { "138", "张三" }, { "020", "李四" },
				{ "l", "李四" }, { "张", "张三张伟" }, { "xyz", "李四张三张伟" }, { "", "李四张三张伟" }, { "   ", "李四张三张伟" } };
		for (String[] c : cases) {
			type(activity, R.id.ev_search, c[0]);
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < list.getCount(); i++) {
				names.append(((KaguPhones) list.getItemAtPosition(i)).getDisplayName());
			}
			assertEquals(c[0], c[1], names.toString());
		}
	}

	@Test
	public void theCallsReportRepliesLeaveThePopupAsItIs() {
		signIn();
		start(YaloeActivity.class);
		shadowOf((ListView) open().findViewById(R.id.contactsView)).performItemClick(1);
		TextView title = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_title);
		// Rings only after iEndCall is set, then waits for the reports to charge the call.
		await(() -> Common.iEndCall);
		CallFlowTest.ring(TelephonyManager.CALL_STATE_RINGING);
		CallFlowTest.ring(TelephonyManager.CALL_STATE_IDLE);
		await(() -> server.balance("13800138000") == 119);
		long end = System.currentTimeMillis() + 1000; // the replies are on their way back
		// Only lets a second pass while still idling the looper, so late replies are delivered
		// before the title is read.
		await(() -> System.currentTimeMillis() > end);
		assertEquals("回拨成功，请注意接听", title.getText().toString());
	}

	@Test
	public void aCallWithoutANumberOrBalanceLeavesNoCallLogRow() {
		start(YaloeActivity.class);
		ContactsActivity activity = open();
		ListView list = activity.findViewById(R.id.contactsView);
		shadowOf(list).performItemClick(1);
		// Without a bound number the tap only toasts and leaves the popup hidden.
		assertEquals(string(R.string.app_tip_bangding), toast());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// A number other than the seeded one gets the not-enough-balance title, and no call-log
		// row is written.
		Common.iMyPhoneNumber = "13900139000";
		shadowOf(list).performItemClick(1);
		TextView title = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_title);
		await(() -> title.getText().toString().equals("余额不足"));
		assertEquals(0, callLog.count(null));
	}

	@Test
	public void addContactAndTheServiceLineOpenTheirScreens() {
		ContactsActivity activity = open();
		click(activity, R.id.iv_title_right);
		Intent insert = nextStarted(activity);
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());

		click(activity, R.id.servicelayout);
		// The service line opens a dialog whose call button starts the wait screen with
		// Common.serviceTel.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_call).performClick());
		Intent call = nextStarted(activity);
		assertEquals(CallWaitActivity3.class.getName(), call.getComponent().getClassName());
		assertEquals(Common.serviceTel, call.getStringExtra("phone"));
	}
}
