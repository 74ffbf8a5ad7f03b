package com.garlenia.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.garlenia.AppTest;
import com.garlenia.Common;
import com.garlenia.R;
import com.garlenia.YaloeActivity;
import com.garlenia.service.GetAdertService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class SettingsAndMallTest extends AppTest {
	private static final int[] BOXES = { R.id.cb_float, R.id.cb_video, R.id.cb_calltip, R.id.cb_autoring,
			R.id.cb_hidephone };

	@Test
	public void callSettingsAreSavedAndReadBack() {
		Common.getUserInfo(RuntimeEnvironment.getApplication());
		CallSettingActivity settings = start(CallSettingActivity.class);
		boolean[] before = new boolean[BOXES.length];
		for (int i = 0; i < BOXES.length; i++) {
			CheckBox box = settings.findViewById(BOXES[i]);
			before[i] = box.isChecked();
			box.performClick();
		}
		// as when the app starts again
		Common.iDesktopFloat = Common.iDialerTipSound = Common.iCallTip = Common.iAutoanswerSate = 0;
		Common.getUserInfo(RuntimeEnvironment.getApplication());
		settings = start(CallSettingActivity.class);
		for (int i = 0; i < BOXES.length; i++) {
			assertEquals(!before[i], ((CheckBox) settings.findViewById(BOXES[i])).isChecked());
		}
		Common.iDesktopFloat = Common.iDialerTipSound = Common.iCallTip = 0;
	}

	@Test
	public void theMallShowsTheServersAdsAndProductsAndOpensAProduct() {
		start(YaloeActivity.class);
		ActivityController<MallActivity> screen = Robolectric.buildActivity(MallActivity.class).setup();
		MallActivity mall = screen.get();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GetAdertService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildIntentService(GetAdertService.class, intent).create().handleIntent();
		GridView products = mall.findViewById(R.id.GridView1);
		await(() -> products.getAdapter() != null);
		assertEquals(View.VISIBLE, mall.findViewById(R.id.lay_tab_ad).getVisibility());
		assertEquals(1, ((ViewPager) mall.findViewById(R.id.iv_tab_ad)).getAdapter().getCount());
		assertEquals(3, products.getCount());

		assertTrue(products.performItemClick(null, 1, 1));
		Intent view = nextStarted(mall);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.url() + "files/liuliang.html", view.getDataString());

		// A product with no page opens nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(products.performItemClick(null, 2, 2));
		assertNull(nextStarted(mall));

		// Once the mall is gone its ads stop turning.
		screen.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
