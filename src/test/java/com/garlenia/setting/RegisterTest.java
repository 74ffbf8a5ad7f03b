package com.garlenia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.garlenia.AppTest;
import com.garlenia.Common;
import com.garlenia.R;
import com.garlenia.RechargCarRegister;
import com.garlenia.YaloeActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

	/** Taps the button and runs the looper until one more toast has been shown. */
	private static String submit(android.app.Activity screen, int button) {
		int shown = ShadowToast.shownToastCount();
		click(screen, button);
		await(() -> ShadowToast.shownToastCount() > shown);
		return toast();
	}

	private static void savedUser() {
		Common.iMyPhoneNumber = Common.iPassword = Common.iCarAccount = "";
		Common.getUserInfo(RuntimeEnvironment.getApplication());
	}

	@Test
	public void registerOpensTheMainScreen() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.bt_reg);
		RegisterActivity reg = launched(login, RegisterActivity.class);
		type(reg, R.id.et_reg_number, "13700137000");
		type(reg, R.id.et_reg_pwd, "pa&s+77");
		type(reg, R.id.et_reg_surepwd, "pa&s+77");
		click(reg, R.id.bt_reg);
		await(reg::isFinishing);

		assertEquals(YaloeActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("pa&s+77", server.password("13700137000"));
		savedUser();
		assertEquals("13700137000", Common.iMyPhoneNumber);
		assertEquals("pa&s+77", Common.iPassword);
		assertFalse(Common.iKey.isEmpty());
	}

	@Test
	public void registerErrorsOnlyToast() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.bt_reg);
		RegisterActivity reg = launched(login, RegisterActivity.class);
		assertEquals(string(R.string.bangding_7), submit(reg, R.id.bt_reg));
		type(reg, R.id.et_reg_number, "13700137000");
		assertEquals(string(R.string.bangding_8), submit(reg, R.id.bt_reg));
		type(reg, R.id.et_reg_pwd, "pass77");
		type(reg, R.id.et_reg_surepwd, "pass78");
		assertEquals("两次密码不一致", submit(reg, R.id.bt_reg));
		assertNull(server.password("13700137000"));

		// A number the server already holds: its refusal is shown, its password kept.
		type(reg, R.id.et_reg_number, "13800138000");
		type(reg, R.id.et_reg_surepwd, "pass77");
		assertEquals("该号码已注册", submit(reg, R.id.bt_reg));
		assertEquals("123456", server.password("13800138000"));
		assertFalse(reg.isFinishing() || login.isFinishing());
		assertNull(nextStarted(reg));
	}

	private RechargCarRegister cardScreen() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.bt_vip);
		return launched(login, RechargCarRegister.class);
	}

	private static void fill(RechargCarRegister screen, String phone, String card, String pwd) {
		type(screen.findViewById(R.id.et_phone), phone);
		type(screen.findViewById(R.id.et_carnum), card);
		type(screen.findViewById(R.id.et_cardpwd), pwd);
	}

	@Test
	public void cardRegisterServerErrorsShowTheirOwnToasts() {
		RechargCarRegister screen = cardScreen();
		String[][] cases = {
				{"13700137000", "80019999", "111111"}, // ERR1: no such card
				{"13700137000", "80010001", "000000"}, // ERR2: wrong card password
				{"13700137000", "80010003", "333333"}, // ERR4: card already used
				{"13800138000", "80010002", "222222"}, // ERR6-1: number taken
		};
		Set<String> toasts = new HashSet<>();
		for (String[] c : cases) {
			fill(screen, c[0], c[1], c[2]);
			String shown = submit(screen, R.id.bt_charge);
			assertFalse(shown, shown.isEmpty() || shown.contains("ERR"));
			toasts.add(shown);
		}
		assertEquals("one message per code", 4, toasts.size());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertNull(server.password("13700137000"));
		assertEquals(Integer.valueOf(120), server.balance("13800138000"));
	}

	@Test
	public void cardRegisterValidatesTheSentCodeAndOpensTheMainScreen() {
		RechargCarRegister screen = cardScreen();
		fill(screen, "13700137000", "80010004", "44&4+4");
		click(screen, R.id.bt_charge);
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);

		Intent intent = nextStarted(screen);
		assertEquals(ValidateActivity.class.getName(), intent.getComponent().getClassName());
		Bundle key = intent.getBundleExtra("key");
		assertEquals("13700137000", key.getString("account"));
		assertEquals("13700137000", key.getString("number"));
		assertEquals("44&4+4", key.getString("password"));
		assertEquals("80010004", key.getString("carAccount"));
		assertEquals(Integer.valueOf(30), server.balance("13700137000"));

		ValidateActivity validate = start(ValidateActivity.class, intent);
		type(validate, R.id.validatecode_edit1, server.sentCode("13700137000"));
		click(validate, R.id.validatecode_btn_Ok);
		await(validate::isFinishing);

		assertEquals(YaloeActivity.class.getName(), nextStarted(validate).getComponent().getClassName());
		savedUser();
		assertEquals("13700137000", Common.iMyPhoneNumber);
		assertEquals("44&4+4", Common.iPassword);
		assertEquals("80010004", Common.iCarAccount);
	}

	@Test
	public void validateEndsTheWaitOnAnyOtherReply() throws java.io.IOException {
		replyWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><code>1</code><message>号码已停用</message></response>");
		Bundle key = new Bundle();
		for (String name : new String[] { "account", "number", "password", "carAccount" }) {
			key.putString(name, "13700137000");
		}
		ValidateActivity validate = start(ValidateActivity.class, new Intent().putExtra("key", key));
		type(validate, R.id.validatecode_edit1, "123456");
		assertEquals("号码已停用", submit(validate, R.id.validatecode_btn_Ok));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(validate.isFinishing());
	}
}
