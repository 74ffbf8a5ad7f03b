/*
 * Checks that the info screens show their texts. Some screens read a Common field that is set just
 * before they start, some read a string resource, and ChargeIntroActivity and PaymentIntroActivity
 * fill their text only later, so those two are polled. The same test then stops the server and
 * restarts those two pages. A second test covers a reply without a Msg element. The remaining
 * tests walk the LifeTurnsActivity rows, the two-press back exit from LifeWebView, and both
 * closing buttons of the QR code screen.
 */
package com.garlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.garlenia.setting.AbountIntroActivity;
import com.garlenia.setting.ChongzhiIntroActivity;
import com.garlenia.setting.HelpIntroActivity;
import com.garlenia.setting.PaymentIntroActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InfoPagesTest extends AppTest {
	/**
	 * The expected texts are compared with equals, so the embedded line break must match exactly.
	 */
	private static final String TARIFF = "国内通话按分钟计费，每分钟扣1分钟通话时长，不足1分钟按1分钟计。\n包月用户在有效期内通话不扣分钟。";
	private static final String PAYMENT = "可使用充值卡充值，输入卡号和密码即可，\n充值即时到账。";

	/**
	 * Clicks the row on the from screen, finds the activity of the given type that the click
	 * launched, and returns its tv_content; this only works for pages whose text is ready as soon
	 * as they start.
	 */
	private static String opened(Activity from, int row, Class<? extends Activity> type) {
		click(from, row);
		return text(launched(from, type), R.id.tv_content);
	}

	@Test
	public void infoPagesShowTheirTextsAndKeepTheServersOnesWhenItIsDown() {
		signIn();
		// The four fields are set before any screen starts, because the asserts below expect each
		// screen to show its value unchanged.
		Common.shuoming = "说明";
		Common.youhui = "优惠";
		Common.guanyu = "关于";
		Common.jiameng = "加盟";
		AttentionsActivity explain = start(AttentionsActivity.class);
		assertEquals("说明", text(explain, R.id.tv_content));
		assertEquals("优惠", opened(explain, R.id.explain_lay_newfavourable, NewFavourableActivity.class));
		assertEquals(string(R.string.explain_chongzi_info), opened(explain, R.id.explain_lay_chongzhi, ChongzhiIntroActivity.class));
		assertEquals(string(R.string.explain_help_info), opened(explain, R.id.explain_lay_help, HelpIntroActivity.class));
		// These two screens are started directly rather than from a row, and they show their text
		// in tv_about and tv_app_join instead of tv_content.
		assertEquals("关于", text(start(AbountIntroActivity.class), R.id.tv_about));
		assertEquals("加盟", text(start(JoinActivity.class), R.id.tv_app_join));

		click(explain, R.id.explain_lay_zifei);
		Activity tariff = launched(explain, ChargeIntroActivity.class);
		// The text arrives only after a reply, so the condition is polled; a plain equals lets
		// await keep retrying until it matches.
		await(() -> TARIFF.equals(text(tariff, R.id.tv_content)));
		click(explain, R.id.explain_lay_pay);
		Activity payment = launched(explain, PaymentIntroActivity.class);
		await(() -> PAYMENT.equals(text(payment, R.id.tv_content)));

		// opened again with the server down, they show what msg_db kept
		server.stop();
		// Reusing the first launch's intent gives the restarted screen the same extras it had
		// while the server was up.
		assertEquals(TARIFF, text(start(ChargeIntroActivity.class, tariff.getIntent()), R.id.tv_content));
		assertEquals(PAYMENT, text(start(PaymentIntroActivity.class, payment.getIntent()), R.id.tv_content));
	}

	@Test
	public void serverPagesKeepTheirTextWhenTheReplyHasNoMessage() throws java.io.IOException {
		// A reply with Ret 0 and no Msg element; both pages must end with an empty tv_content.
		replyWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><Ret>0</Ret></response>");
		for (Class<? extends Activity> page : java.util.List.of(ChargeIntroActivity.class, PaymentIntroActivity.class)) {
			Activity screen = start(page);
			// Waiting for the latest dialog to close makes sure the reply has been handled before
			// tv_content is read.
			await(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("", text(screen, R.id.tv_content));
		}
	}

	@Test
	public void lifeRowsOpenTheirPagesAndTwoBacksWithin3sExit() throws InterruptedException {
		LifeTurnsActivity life = start(LifeTurnsActivity.class);
		int[] rows = { R.id.rl_app_news, R.id.rl_app_xiaohua, R.id.rl_app_jitang, R.id.rl_app_fanyi,
				R.id.rl_app_huochepiao, R.id.rl_app_kuaidi, R.id.rl_app_caipu, R.id.rl_app_jiemeng };
		for (int row : rows) {
			click(life, row);
			Intent intent = nextStarted(life);
			assertTrue(intent.getStringExtra("url").startsWith("http://"));
			assertFalse(intent.getStringExtra("titleName").isEmpty());
		}
		// The main screen is started here so the last back press can be shown to finish it along
		// with the web page.
		YaloeActivity main = start(YaloeActivity.class);
		click(life, R.id.rl_app_xingzuo);
		LifeWebView web = launched(life, LifeWebView.class);
		assertEquals("星座运势", text(web, R.id.tv_title));
		assertEquals("http://www.hao123.com/xingzuonew.html",
				shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());

		// The same event is reused for every press, because only the time between presses matters.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再点一次退出", toast());
		// After 3100 ms the 3-second window has passed, so the next press counts as a first press
		// again and must not finish; the press after it, inside the window, finishes both screens.
		Thread.sleep(3100); // the app reads the real clock
		web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(web.isFinishing());
		web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(web.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void theQrCodeScreenShowsItsTitleAndBothButtonsCloseIt() {
		// Each pass starts a fresh screen, because clicking either button finishes it.
		for (int button : new int[] { R.id.title_btn1, R.id.title_btn4 }) {
			TwoDimensionCodeActivity qr = start(TwoDimensionCodeActivity.class);
			assertEquals(string(R.string.more_title_17), text(qr, R.id.app_title_center));
			// The content frame's first child is the inflated layout, and that layout's second
			// child must be an ImageView that already holds a drawable.
			ViewGroup page = (ViewGroup) ((ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0);
			assertNotNull(((ImageView) page.getChildAt(1)).getDrawable());
			assertEquals(View.VISIBLE, qr.findViewById(button).getVisibility());
			click(qr, button);
			assertTrue(qr.isFinishing());
		}
	}
}
