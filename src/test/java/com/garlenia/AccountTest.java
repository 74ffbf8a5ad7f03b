/*
 * Tests for the account screens, run against the operator stub. The change-password tests fill the
 * screen's three password rows and press the set button. They then read the stub's stored
 * password, the saved user info or the latest toast. The account-menu tests click list rows and
 * inspect the next started activity, the stopped service and the saved sign-in. Every test except
 * the last calls signIn first, so the screens see a bound number.
 */
package com.garlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garlenia.service.SysMsgNtfService;
import com.garlenia.setting.FindPasswordActivity;
import com.garlenia.setting.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	/** The screen renumbers its fields, so a row's field is found by place, not by id. */
	private static void fill(ChangePasswordActivity screen, String old, String pwd, String again) {
		// Row order is old, new, repeated, matching the texts array index by index.
		int[] rows = {R.id.et_opwd, R.id.et_npwd, R.id.et_spwd};
		String[] texts = {old, pwd, again};
		for (int i = 0; i < 3; i++) {
			((EditText) ((ViewGroup) screen.findViewById(rows[i])).getChildAt(0)).setText(texts[i]);
		}
	}

	private static String submit(ChangePasswordActivity screen) {
		// The toast count is taken before the click, so the wait ends only when a new toast
		// appears, even if its text equals the previous one. The result is that new toast's text.
		int shown = ShadowToast.shownToastCount();
		click(screen, R.id.bt_set);
		await(() -> ShadowToast.shownToastCount() > shown);
		return toast();
	}

	@Test
	public void changePasswordSavesTheNewOne() {
		signIn();
		ChangePasswordActivity screen = start(ChangePasswordActivity.class);
		fill(screen, "123456", "ab&c+789", "ab&c+789");
		click(screen, R.id.bt_set);
		// The screen finishing marks the change as done, so the password checks below run only
		// after it.
		await(screen::isFinishing);

		assertEquals("ab&c+789", server.password("13800138000"));
		// Clearing the in-memory password and reloading it from saved user info shows the new
		// password was persisted, not only held in Common.
		Common.iPassword = "";
		Common.getUserInfo(RuntimeEnvironment.getApplication());
		assertEquals("ab&c+789", Common.iPassword);
	}

	@Test
	public void changePasswordChecksOnlyToast() {
		signIn();
		ChangePasswordActivity screen = start(ChangePasswordActivity.class);
		String empty = string(R.string.changepassword_5), tooLong = string(R.string.changepassword_6);
		// A 17-character value that must get the too-long message, checked for the old field and
		// the new field alike.
		String seventeen = "12345678901234567";
		fill(screen, "", "abc789", "abc789");
		assertEquals(empty, submit(screen));
		fill(screen, seventeen, "abc789", "abc789");
		assertEquals(tooLong, submit(screen));
		fill(screen, "123456", "", "abc789");
		assertEquals(empty, submit(screen));
		fill(screen, "123456", seventeen, seventeen);
		assertEquals(tooLong, submit(screen));
		fill(screen, "123456", "abc789", "");
		assertEquals(empty, submit(screen));
		// The new and repeated passwords differ only in the last digit, giving the mismatch
		// message. The stub's password is still the seeded one afterwards, so none of these local
		// checks changed it.
		fill(screen, "123456", "abc789", "abc780");
		assertEquals(string(R.string.changepassword_7), submit(screen));
		assertEquals("123456", server.password("13800138000"));

		// A wrong old password reaches the server, which refuses it.
		fill(screen, "654321", "abc789", "abc789");
		// This refusal comes from the stub rather than a local check. The stored password,
		// Common.iPassword and the open screen all stay as they were.
		assertEquals("原密码错误", submit(screen));
		assertEquals("123456", server.password("13800138000"));
		assertEquals("123456", Common.iPassword);
		assertFalse(screen.isFinishing());

		// With the server down the failed request leaves the screen up.
		server.stop();
		// With the stub stopped no toast is awaited. The test waits until the latest dialog is no
		// longer showing.
		click(screen, R.id.bt_set);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(screen.isFinishing());
	}

	private static Intent row(AccountManagerActivity menu, int position) {
		// Clicks the row at position and returns the intent it started, or null when it started
		// none.
		assertTrue(shadowOf((CornerListView) menu.findViewById(R.id.account_list1)).performItemClick(position));
		return nextStarted(menu);
	}

	@Test
	public void accountMenuOpensItsScreensAndSwitchesAccount() {
		signIn();
		AccountManagerActivity menu = start(AccountManagerActivity.class);
		// Three rows: change password at 0, find password at 1 and switching account at 2.
		assertEquals(3, ((CornerListView) menu.findViewById(R.id.account_list1)).getAdapter().getCount());
		assertEquals(ChangePasswordActivity.class.getName(), row(menu, 0).getComponent().getClassName());
		assertEquals(FindPasswordActivity.class.getName(), row(menu, 1).getComponent().getClassName());
		assertFalse(menu.isFinishing());

		Intent login = row(menu, 2);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Switching account must also stop SysMsgNtfService and finish the menu.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(SysMsgNtfService.class.getName(),
				shadowOf(menu).getNextStoppedService().getComponent().getClassName());
		assertTrue(menu.isFinishing());
		// Both are set to a marker before reloading, so empty values after getUserInfo show the
		// saved sign-in was cleared rather than left untouched.
		Common.iMyPhoneNumber = Common.iPassword = "x";
		Common.getUserInfo(RuntimeEnvironment.getApplication());
		assertEquals("", Common.iMyPhoneNumber);
		assertEquals("", Common.iPassword);
	}

	@Test
	public void accountMenuWithoutABoundNumberOnlyToasts() {
		// There is no signIn here, so the number stays empty after the reset in startServer. Rows
		// 0 and 2 only toast the bind tip and start nothing.
		AccountManagerActivity menu = start(AccountManagerActivity.class);
		assertNull(row(menu, 0));
		assertEquals(string(R.string.app_tip_bangding), toast());
		// Reset so the next toast() reads row 2's toast, not the one left by row 0.
		ShadowToast.reset();
		assertNull(row(menu, 2));
		assertEquals(string(R.string.app_tip_bangding), toast());
		assertNull(shadowOf(menu).getNextStoppedService());
		assertFalse(menu.isFinishing());
	}
}
