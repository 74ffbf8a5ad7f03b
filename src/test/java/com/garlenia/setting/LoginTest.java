/*
 * Logs in through LoginActivity against the stub with 13800138000 and 123456, and checks that the
 * key is kept. Refused logins leave the screen open, start nothing and leave the key empty.
 */
package com.garlenia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlenia.AppTest;
import com.garlenia.Common;
import com.garlenia.R;
import com.garlenia.YaloeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

	@Test
	public void loginSavesTheKeyAndOpensTheMainScreen() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_login_number, "13800138000");
		type(login, R.id.et_login_pwd, "123456");
		click(login, R.id.bt_login);
		await(login::isFinishing);

		assertEquals(YaloeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertFalse(Common.iKey.isEmpty());
		// Clearing iKey and then reloading with getUserInfo must bring back both the number and a
		// key, so they were saved and not only held in Common.
		Common.iKey = "";
		Common.getUserInfo(RuntimeEnvironment.getApplication());
		assertEquals("13800138000", Common.iMyPhoneNumber);
		assertFalse(Common.iKey.isEmpty());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordOnlyToast() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.bt_login);
		// With both fields empty, the number check runs first and shows bangding_7; with only the
		// number filled, bangding_8 follows.
		assertEquals(string(R.string.bangding_7), toast());

		type(login, R.id.et_login_number, "13800138000");
		click(login, R.id.bt_login);
		assertEquals(string(R.string.bangding_8), toast());

		type(login, R.id.et_login_pwd, "wrong");
		click(login, R.id.bt_login);
		// The wrong-password reply arrives later, so the wait ends once the latest toast differs
		// from bangding_8.
		await(() -> !string(R.string.bangding_8).equals(toast()));
		assertFalse(login.isFinishing());
		assertNull(nextStarted(login));
		assertTrue(Common.iKey.isEmpty());
	}
}
