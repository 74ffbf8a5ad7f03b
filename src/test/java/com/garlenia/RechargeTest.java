/*
 * Checks the balance screen and the recharge screens against the operator stub, whose stored
 * minutes are read back with server.balance. A valid card raises the signed-in account from 120 to
 * 180 minutes. A user who is not bound, an empty field, a wrong password or a used card only shows
 * a toast and leaves the balance at 120.
 */
package com.garlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;

public class RechargeTest extends AppTest {

	/**
	 * Types the card number and password exactly as given, empty strings included, then presses
	 * bt_charge.
	 */
	private static void pay(Activity activity, String card, String password) {
		type(activity.findViewById(R.id.et_carnum), card);
		type(activity.findViewById(R.id.et_cardpwd), password);
		click(activity, R.id.bt_charge);
	}

	@Test
	public void balanceShowsDaysAndMinutesAndOpensRecharge() {
		signIn();
		BalanceActivity balance = start(BalanceActivity.class);
		await(() -> text(balance, R.id.tv_balance).equals("120"));
		// tv_date joins the 30 days with the 120 minutes that tv_balance shows on its own.
		assertEquals("30天+120分钟", text(balance, R.id.tv_date));
		click(balance, R.id.btn_pay);
		launched(balance, PhoneChongZhiActivity.class);
		assertTrue(balance.isFinishing());
	}

	@Test
	public void aCardAddsItsMinutesAndTheShopOpensItsPage() {
		signIn();
		ChongZhiActivity menu = start(ChongZhiActivity.class);
		click(menu, R.id.flow_cz_layout);
		launched(menu, FlowChongZhiActivity.class);
		click(menu, R.id.huafei_cz_layout);
		PhoneChongZhiActivity recharge = launched(menu, PhoneChongZhiActivity.class);
		pay(recharge, "80010001", "111111");
		await(() -> "充值成功，增加60分钟".equals(toast()));
		// The 120 starting minutes plus the card's 60 give 180.
		assertEquals(180, (int) server.balance("13800138000"));

		// Pointing tb_huafei at the stub keeps the shop page local; the assert then compares the
		// loaded URL with the same field.
		Common.tb_huafei = server.url() + "files/huafei.html";
		click(recharge, R.id.bt_TBCharge);
		WebView page = launched(recharge, Weishop.class).findViewById(R.id.webView1);
		assertEquals(Common.tb_huafei, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void missingOrRefusedCardsAndAnUnknownAccountOnlyToast() {
		FlowChongZhiActivity recharge = start(FlowChongZhiActivity.class);
		// signIn has not run yet, so the first payment is refused with the binding prompt.
		pay(recharge, "80010001", "111111");
		assertEquals(string(R.string.app_tip_bangding), toast());

		signIn();
		pay(recharge, "", "111111");
		assertEquals(string(R.string.chongzhi_4), toast());
		pay(recharge, "80010001", "");
		assertEquals(string(R.string.chongzhi_5), toast());
		pay(recharge, "80010001", "222222");
		await(() -> "卡密码错误".equals(toast()));
		pay(recharge, "80010003", "333333");
		await(() -> "该卡已使用".equals(toast()));
		assertEquals(120, (int) server.balance("13800138000"));

		// The stub does not know this number, so the balance screen only toasts and leaves
		// tv_balance empty.
		Common.iMyPhoneNumber = "13700000000";
		BalanceActivity balance = start(BalanceActivity.class);
		await(() -> string(R.string.balance_18).equals(toast()));
		assertEquals("", text(balance, R.id.tv_balance));
	}
}
