package com.garlenia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import operator.OperatorServer;

/**
 * The app as it runs here: Robolectric is the host, a fresh operator stub serves it, and
 * DeviceProvider stands in for the phone's call log, contacts and SMS store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected OperatorServer server;
	protected DeviceProvider callLog, contacts, sms;
	private HttpServer replying;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port for each test.
		server = OperatorServer.start(0);
		Common.iServiceUrlNormal = server.url();
		// Common's static fields outlive a test. Every one the app reads is reset here so no test
		// sees another's state.
		Common.iMyPhoneNumber = Common.iPassword = Common.iKey = Common.iAccount = "";
		Common.iCallNumber = Common.iCallName = Common.callId = Common.roll = "";
		Common.iShowAutoAnswer = Common.iStartCall = Common.iEndCall = Common.iCallLogNeedUpdate = false;
		Common.iAutoanswerSate = 0;
		Common.call_image_url.clear();
		Common.callwait_image_url.clear();
		Common.shop_image_url3.clear();
		Common.olist.clear();
		// Each authority gets its own provider, and so its own table.
		callLog = Robolectric.setupContentProvider(DeviceProvider.class, CallLog.AUTHORITY);
		contacts = Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
		sms = Robolectric.setupContentProvider(DeviceProvider.class, "sms");
	}

	@After
	public void stopServer() {
		server.stop();
		// replying is only set in tests that called replyWith.
		if (replying != null) {
			replying.stop(0);
		}
		callLog.shutdown();
		contacts.shutdown();
		sms.shutdown();
	}

	/** Points the app at a server that gives every request this reply (a reply the stub never gives). */
	protected void replyWith(String reply) throws IOException {
		replying = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		replying.createContext("/", exchange -> {
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			// The body length is known up front, so the reply is sent with a fixed length.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		replying.start();
		// The context "/" catches every path, so any request under this url gets the reply.
		Common.iServiceUrlNormal = "http://127.0.0.1:" + replying.getAddress().getPort() + "/phoneapi/";
	}

	/** Signs in as the stub's seeded user, as LoginActivity leaves it. */
	protected void signIn() {
		Common.iMyPhoneNumber = "13800138000";
		Common.iPassword = "123456";
		// Saving makes screens that read the stored user info find it.
		Common.saveUserInfo(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds (replies arrive on real threads). */
	protected static void await(BooleanSupplier condition) {
		// After 15 s the wait fails with "timed out" rather than hanging.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idleFor moves the looper clock 50 ms so delayed messages run. The sleep gives the
			// real network threads time to reply.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> type) {
		// setup takes the activity through create, start and resume until it is visible.
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The main screen with its dialer tab: the tab host starts the tab within the main screen's onCreate. */
	protected static LatestActivity startDialer() {
		return startDialerScreen().get();
	}

	/** As startDialer, keeping the dialer's controller to take it out of the front and back. */
	protected static ActivityController<LatestActivity> startDialerScreen() {
		ActivityController<LatestActivity> dialer = Robolectric.buildActivity(LatestActivity.class).setup();
		start(YaloeActivity.class);
		return dialer;
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void type(View row, String text) {
		((EditText) row.findViewById(R.id.et_clear)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static <T extends Activity> T launched(Activity from, Class<T> type) {
		Intent intent = nextStarted(from);
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		// The screen starts from the very intent that was sent, extras included. It fails if the
		// next start was another screen.
		return start(type, intent);
	}
}
