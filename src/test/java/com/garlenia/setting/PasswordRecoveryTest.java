/*
 * Covers FindPasswordActivity and ChangeBangdingActivity against the stub. Password recovery sends
 * an SMS made of the findpassword_8 prefix plus a code. It fills the code in only when that SMS
 * reaches the inbox from the number in the phone field, with or without +86. It then shows the
 * password the server returns in a dialog. Changing the bound number moves the account on the
 * stub, clears the saved login, opens LoginActivity and finishes the main screen. The refusal
 * tests check each toast and that no account or saved login changes.
 */
package com.garlenia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.garlenia.AppTest;
import com.garlenia.Common;
import com.garlenia.R;
import com.garlenia.YaloeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class PasswordRecoveryTest extends AppTest {

	private static String field(FindPasswordActivity screen, int row) {
		// Each row is an included layout whose EditText has the id et_clear, so the row's own view
		// is searched first to tell the rows apart.
		return ((EditText) screen.findViewById(row).findViewById(R.id.et_clear)).getText().toString();
	}

	/** An SMS arriving in the device's inbox. */
	private static void receiveSms(String from, String body) {
		ContentValues sms = new ContentValues();
		sms.put("address", from);
		sms.put("body", body);
		sms.put("date", System.currentTimeMillis());
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
		// Idling the main looper runs any work the inbox insert caused before the caller reads the
		// code field.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** btn_get_code, then OK in the confirm dialog: returns the SMS the app sent. */
	private static ShadowSmsManager.TextSmsParams getCode(FindPasswordActivity screen) {
		click(screen, R.id.btn_get_code);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// performClick returns true only when the button has a click listener, so an inert OK
		// button fails here.
		assertTrue(confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void findPasswordWithTheCodeSentToOwnNumber() {
		signIn();
		FindPasswordActivity screen = start(FindPasswordActivity.class);
		assertEquals("13800138000", field(screen, R.id.et_phone));
		ShadowSmsManager.TextSmsParams sent = getCode(screen);
		assertEquals("13800138000", sent.getDestinationAddress());
		assertTrue(sent.getText().startsWith(string(R.string.findpassword_8)));
		assertEquals("", field(screen, R.id.et_code));

		// The sender carries +86 while the account number does not, so the match must compare
		// numbers after the prefix is removed.
		receiveSms("+8613800138000", sent.getText());
		String code = field(screen, R.id.et_code);
		assertFalse(code.isEmpty());
		// The code is the part after the prefix, so the prefix plus the filled code must equal the
		// whole SMS text.
		assertEquals(string(R.string.findpassword_8) + code, sent.getText());

		click(screen, R.id.bt_find);
		// The stub's password for this account is 123456, and the dialog message is findpassword_9
		// followed by it.
		String shown = string(R.string.findpassword_9) + "123456";
		// String.valueOf turns the CharSequence message, or a missing one, into text that equals
		// can compare.
		await(() -> shown.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void findPasswordRefusals() {
		signIn();
		FindPasswordActivity screen = start(FindPasswordActivity.class);
		// Without a code, bt_find shows findpassword_11 and sends no request.
		click(screen, R.id.bt_find);
		assertEquals(string(R.string.findpassword_11), toast());

		// An SMS from another number does not fill the code in.
		ShadowSmsManager.TextSmsParams sent = getCode(screen);
		receiveSms("13900139000", sent.getText());
		assertEquals("", field(screen, R.id.et_code));
		click(screen, R.id.bt_find);
		assertEquals(string(R.string.findpassword_11), toast());

		// With the phone field empty, bt_find shows findpassword_12 instead.
		type(screen.findViewById(R.id.et_phone), "");
		click(screen, R.id.bt_find);
		assertEquals(string(R.string.findpassword_12), toast());

		// The code arrives, but another number is typed: the code stands only for its own.
		receiveSms("13800138000", sent.getText());
		// The code came for 13800138000, so with another number typed, bt_find refuses as if no
		// code had arrived.
		type(screen.findViewById(R.id.et_phone), "13900139000");
		click(screen, R.id.bt_find);
		assertEquals(string(R.string.findpassword_11), toast());

		// A number unknown to the server, with its code: the server refuses.
		Common.iMyPhoneNumber = "13700137000";
		// A fresh screen is started after iMyPhoneNumber changes, and its inbox SMS is sent from
		// that same number.
		FindPasswordActivity unknown = start(FindPasswordActivity.class);
		receiveSms("13700137000", getCode(unknown).getText());
		click(unknown, R.id.bt_find);
		await(() -> string(R.string.findpassword_10).equals(toast()));
	}

	private static ChangeBangdingActivity bindScreen(String newNumber) {
		ChangeBangdingActivity screen = start(ChangeBangdingActivity.class);
		// On this screen et_clear is the field for the new number.
		type(screen, R.id.et_clear, newNumber);
		return screen;
	}

	@Test
	public void changeBoundNumberMovesTheAccountAndLogsOut() {
		signIn();
		YaloeActivity main = start(YaloeActivity.class);
		ChangeBangdingActivity screen = bindScreen("13700137000");
		click(screen, R.id.bt_change);
		await(screen::isFinishing);

		assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertTrue(main.isFinishing());
		// The stub moved the password to the new number and dropped the old entry.
		assertEquals("123456", server.password("13700137000"));
		assertNull(server.password("13800138000"));
		// A marker value is set before getUserInfo; the call must overwrite it with empty strings,
		// which shows the saved login was cleared.
		Common.iMyPhoneNumber = "x";
		Common.getUserInfo(RuntimeEnvironment.getApplication());
		assertEquals("", Common.iMyPhoneNumber);
		assertEquals("", Common.iPassword);
	}

	@Test
	public void changeBoundNumberRefusals() {
		signIn();
		ChangeBangdingActivity screen = bindScreen("");
		click(screen, R.id.bt_change);
		assertEquals(string(R.string.bangding_7), toast());

		// A number already registered: the server refuses, nothing moves.
		type(screen, R.id.et_clear, "13900139000");
		// The toast count is taken before the click, so the wait ends on a new toast even if its
		// text matches an earlier one.
		int shown = ShadowToast.shownToastCount();
		click(screen, R.id.bt_change);
		await(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(string(R.string.changebangding_2), toast());
		// Both accounts keep their own passwords.
		assertEquals("123456", server.password("13800138000"));
		assertEquals("654321", server.password("13900139000"));
		assertFalse(screen.isFinishing());
		assertNull(nextStarted(screen));
		// Reloading still gives the old number, so the refused change saved nothing.
		Common.getUserInfo(RuntimeEnvironment.getApplication());
		assertEquals("13800138000", Common.iMyPhoneNumber);
	}
}
