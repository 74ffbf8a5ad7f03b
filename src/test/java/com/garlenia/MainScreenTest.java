/*
 * Drives the main screen and its tab host. The first test maps each tab tag to the activity its
 * spec launches. It then shows tv_dial toggling the dial pad on the dialer page, and, when pressed
 * from another tab, switching back to the dial tab with the pad open. It also drains the services
 * the main screen started. Other tests cover the More menu rows, the path from downloading an
 * update to the installer, and how advert texts and images reach the dialer and the call-wait
 * screen. Several tests set or clear static fields in Common directly.
 */
package com.garlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.garlenia.service.GetAdertService;
import com.garlenia.service.SysMsgNtfService;
import com.garlenia.setting.AbountIntroActivity;
import com.garlenia.setting.CallSettingActivity;
import com.garlenia.setting.ChangeBangdingActivity;
import com.garlenia.setting.MallActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen: its tabs, the dial-pad toggle, the services it starts, updates and ads. */
public class MainScreenTest extends AppTest {

	@Test
	public void tabsOpenTheirPagesAndTheDialTabTogglesTheDialPad() {
		LatestActivity dialer = startDialer();
		// The main screen is not started here; it is taken from the static getInstance after
		// startDialer.
		YaloeActivity main = YaloeActivity.getInstance();
		TabHost tabs = main.getTabHost();
		String[][] expected = { { "mgrsc_tab", MallActivity.class.getName() },
				{ "mzjth_tab", LatestActivity.class.getName() },
				{ "mtxl_tab", ContactsActivity.class.getName() }, { "more_tab", MoreActivity.class.getName() } };
		for (String[] tab : expected) {
			// The shadows expose the intent each tab spec was built with, so the target class is
			// checked without switching tabs.
			Intent content = shadowOf(shadowOf(tabs).getSpecByTag(tab[0])).getContentAsIntent();
			assertEquals(tab[1], content.getComponent().getClassName());
		}
		View pad = dialer.findViewById(R.id.dialpad);
		assertEquals(View.GONE, pad.getVisibility());
		click(main, R.id.tv_dial);
		assertEquals(View.VISIBLE, pad.getVisibility());
		click(main, R.id.tv_dial);
		assertEquals(View.GONE, pad.getVisibility());

		click(main, R.id.tv_contact);
		assertEquals("mtxl_tab", tabs.getCurrentTabTag());
		// Pressed from the contacts tab, tv_dial both switches back to mzjth_tab and leaves the
		// pad, which was GONE, visible.
		click(main, R.id.tv_dial);
		assertEquals("mzjth_tab", tabs.getCurrentTabTag());
		assertEquals(View.VISIBLE, pad.getVisibility());

		List<String> services = new ArrayList<String>();
		// Each getNextStartedService call returns one intent and removes it, so the loop empties
		// the queue; only membership is checked, not order.
		for (Intent i; (i = shadowOf(main).getNextStartedService()) != null;) {
			services.add(i.getComponent().getClassName());
		}
		assertTrue(services.contains(GetAdertService.class.getName()));
		assertTrue(services.contains(SysMsgNtfService.class.getName()));
	}

	@Test
	public void moreRowsOpenTheScreensNothingElseOpens() {
		MoreActivity more = start(MoreActivity.class);
		CornerListView menu = more.findViewById(R.id.account_list1);
		Class<?>[] screens = { BalanceActivity.class, ChongZhiActivity.class, AccountManagerActivity.class,
				ChangeBangdingActivity.class, CallSettingActivity.class, AttentionsActivity.class,
				LifeTurnsActivity.class, JoinActivity.class, TwoDimensionCodeActivity.class, AbountIntroActivity.class };
		// The row count must equal the array length, so a new menu row without a matching entry
		// here fails the test.
		assertEquals(screens.length, menu.getCount());
		for (int i = 0; i < screens.length; i++) {
			shadowOf(menu).performItemClick(i);
			// The started intent is read after every click, so row i must start screens[i] and no
			// other row's intent can be mistaken for it.
			assertEquals(screens[i].getName(), nextStarted(more).getComponent().getClassName());
		}
	}

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() {
		YaloeActivity main = start(YaloeActivity.class);
		// The update dialog appears only after a version check completes, so it is polled; its
		// positive button starts the download.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted before the test polls for the
		// installer intent.
		shadowOf(Looper.getMainLooper()).idle();

		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The APK named by the intent's data must exist and be non-empty, so the download is
		// written before it is handed over.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void advertTextsAndImagesReachTheDialerAndTheWaitScreen() {
		signIn();
		LatestActivity dialer = startDialer();
		await(() -> text(dialer, R.id.tv_roll).startsWith("欢迎使用"));
		String roll = Common.roll;
		// After Common.roll is cleared, getAdvertisementInfo alone must restore the same value, so
		// the value is rebuilt from stored data rather than kept only in memory.
		Common.roll = "";
		Common.getAdvertisementInfo(RuntimeEnvironment.getApplication());
		assertEquals(roll, Common.roll);

		// The intent service is run on this thread and the looper is then idled, so its results
		// reach the dialer before the ad layout is checked.
		Robolectric.buildIntentService(GetAdertService.class).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, dialer.findViewById(R.id.lay_dialer_ad).getVisibility());
		// Exactly one pager page is expected, one per advert image the stub returns.
		assertEquals(1, ((android.support.v4.view.ViewPager) dialer.findViewById(R.id.iv_dial_ad)).getAdapter().getCount());

		Intent call = new Intent().putExtra("phone", "10086").putExtra("name", "").putExtra("area", "");
		// iCallNumber is set to the same number as the phone extra before the wait screen starts.
		Common.iCallNumber = "10086";
		CallWaitActivity3 wait = start(CallWaitActivity3.class, call);
		assertTrue(((ImageView) wait.findViewById(R.id.iv_state)).getDrawable() instanceof BitmapDrawable);
		// Exactly one call-log row for the number is expected, so a second insert would fail the
		// test.
		await(() -> callLog.count("number = ?", "10086") == 1);
	}
}
