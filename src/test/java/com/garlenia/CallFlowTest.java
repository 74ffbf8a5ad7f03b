/*
 * Drives a call through the app under Robolectric. The telephony shadow's call state stands in for
 * the phone ringing, and the custom telecom shadow records an answer. The stub's balance shows
 * whether the reports charged the call. Tests set Common flags such as iAutoanswerSate,
 * iShowAutoAnswer and iCallmusic, then step through call states with ring. They read started and
 * stopped services, window views and flags. services drains Robolectric's queues, so each call
 * sees only what happened since the previous one.
 */
package com.garlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.garlenia.autoanswer.AutoAnswerIntentService;
import com.garlenia.service.MediaPlayService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** A call in progress: the ring after a call-back, auto-answer, the wait tone and the reports. */
@Config(shadows = CallFlowTest.AnsweringTelecom.class)
public class CallFlowTest extends AppTest {

	/** The device's telecom service, noting that the ringing call was answered. */
	@Implements(TelecomManager.class)
	public static class AnsweringTelecom extends ShadowTelecomManager {
		/**
		 * Static because Robolectric creates the shadow instance itself. Tests set it to false
		 * before each check.
		 */
		static boolean answered;

		@Implementation
		@Override
		protected void acceptRingingCall() {
			answered = true;
		}
	}

	static void ring(int state) {
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Sets the state with a fixed incoming number. Idling the main looper lets the app's
		// call-state listeners run before the caller asserts. ContactsTest uses this too.
		shadowOf(telephony).setCallState(state, "01012345678");
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> services(boolean started) {
		List<String> names = new ArrayList<String>();
		Application app = RuntimeEnvironment.getApplication();
		// Each getNext call removes one intent, so the loop empties the started or stopped queue.
		for (Intent i; (i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null;) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	@Test
	public void ringClosesTheWaitScreenAnswersAndTheReportsChargeTheCall() {
		// Auto-answer is on, so the ring is expected to start AutoAnswerIntentService.
		Common.iAutoanswerSate = 1;
		signIn();
		LatestActivity dialer = startDialer();
		click(dialer, R.id.iv_dial_1);
		click(dialer, R.id.iv_dial_0);
		// The call button sits on the main screen, reached through the YaloeActivity instance, and
		// the number dialed is 10.
		YaloeActivity.getInstance().findViewById(R.id.dialcall).performClick();
		CallWaitActivity3 wait = launched(dialer, CallWaitActivity3.class);
		await(() -> Common.iShowAutoAnswer);
		// Drains the services started so far, so the next call sees only those started by the
		// ring.
		services(true);

		ring(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(wait.isFinishing());
		assertTrue(services(true).contains(AutoAnswerIntentService.class.getName()));
		assertTrue(services(false).contains(MediaPlayService.class.getName()));
		AnsweringTelecom.answered = false;
		// Robolectric does not run a started service by itself, so the intent service is run here
		// directly.
		Robolectric.buildIntentService(AutoAnswerIntentService.class).create().handleIntent();
		assertTrue(AnsweringTelecom.answered);

		// Off-hook then idle ends the call. The reports are then awaited until the stub's balance
		// for the account reads 119.
		ring(TelephonyManager.CALL_STATE_OFFHOOK);
		ring(TelephonyManager.CALL_STATE_IDLE);
		await(() -> server.balance("13800138000") == 119);
	}

	@Test
	public void callMusicOffStartsNoWaitTone() {
		Common.iCallmusic = 1;
		signIn();
		start(CallWaitActivity3.class, new Intent().putExtra("phone", "10086"));
		// Restored right away, since startServer does not reset iCallmusic.
		Common.iCallmusic = 0;
		assertFalse(services(true).contains(MediaPlayService.class.getName()));
	}

	@Test
	public void destroyedDialerAndContactsHearNoMoreCalls() {
		for (Class<? extends android.app.Activity> screen : List.of(LatestActivity.class, ContactsActivity.class)) {
			// A destroyed screen must not act on a ring, so the flag set just before it must still
			// be true afterwards.
			Robolectric.buildActivity(screen).setup().destroy();
			Common.iShowAutoAnswer = true;
			ring(TelephonyManager.CALL_STATE_RINGING);
			assertTrue(screen.getSimpleName(), Common.iShowAutoAnswer);
		}
	}

	@Test
	public void autoAnswerStaysOffUnlessSet() {
		AnsweringTelecom.answered = false;
		Robolectric.buildIntentService(AutoAnswerIntentService.class).create().handleIntent();
		assertFalse(AnsweringTelecom.answered);
	}

	@Test
	public void waitToneLoopsWhileTheServiceRuns() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Gives every data source empty media info so the shadow player can prepare. The create
		// listener collects each player the service makes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ServiceController<MediaPlayService> tone = Robolectric.buildService(MediaPlayService.class).create().startCommand(0, 1);
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		assertTrue(players.get(0).isLooping());
		tone.destroy();
		// END is the state a MediaPlayer enters on release, so destroying the service released the
		// player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	@Test
	public void ringingAfterACallBackShowsTheTopWindowUntilIdle() {
		Common.iShowAutoAnswer = true;
		Common.iCallName = "张三";
		start(YaloeActivity.class);
		ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE));
		// Counted first, since other windows may already be attached.
		int before = windows.getViews().size();

		ring(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(before + 1, windows.getViews().size());
		// The new window is appended at index before, the end of the list.
		View top = windows.getViews().get(before);
		assertEquals("张三", ((TextView) top.findViewById(R.id.tv_callphone)).getText().toString());
		// iIsCalling turns true with the top window and back to false when idle removes it.
		assertTrue(Common.iIsCalling);

		ring(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(before, windows.getViews().size());
		assertFalse(Common.iIsCalling);
	}

	@Test
	public void aDestroyedMainScreenShowsNoTopWindow() {
		Robolectric.buildActivity(YaloeActivity.class).setup().destroy();
		ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE));
		int before = windows.getViews().size();
		Common.iShowAutoAnswer = true;
		ring(TelephonyManager.CALL_STATE_RINGING);
		// Even with iShowAutoAnswer set, a destroyed main screen must add no window.
		assertEquals(before, windows.getViews().size());
	}
}
