/*
 * Pins down small rules other code depends on: stripping a country prefix from numbers, reading
 * tags from XML replies, preference defaults under their keys, and a request that fails still
 * reaching its callback. Each case states an exact input and output.
 */
package com.garlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.garlenia.http.RequestTask;
import com.garlenia.setting.AnalysisXML;
import com.garlenia.tool.PreferencesWrapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: numbers, XML replies, preference defaults, failed requests. */
public class RulesTest extends AppTest {

	@Test
	public void numbersLoseTheirCountryPrefix() {
		assertEquals("13800138000", Common.analysePhoneNumber("+8613800138000"));
		assertEquals("13800138000", Common.analysePhoneNumber("008613800138000"));
		assertEquals("13800138000", Common.analysePhoneNumber(" 8613800138000"));
		// The short 8612345 keeps its 86, so the prefix is not cut from every number that starts
		// with it, while a null input gives an empty string.
		assertEquals("8612345", Common.analysePhoneNumber("8612345"));
		assertEquals("010-55501234", Common.analysePhoneNumber("010-55501234"));
		assertEquals("", Common.analysePhoneNumber(null));
	}

	@Test
	public void xmlTagsAreReadOrMissing() {
		// The Msg body holds a literal backslash followed by n, and it comes back unchanged, not
		// as a newline.
		String reply = "<?xml version=\"1.0\"?><response><Ret>0</Ret><Msg>a\\nb</Msg><code></code></response>";
		assertEquals("0", AnalysisXML.parseResponseXML(reply, "Ret"));
		assertEquals("a\\nb", AnalysisXML.parseResponseXML(reply, "Msg"));
		assertEquals("", AnalysisXML.parseResponseXML(reply, "code"));
		// The static parseResponseXML returns null for a missing tag or a null reply, whereas
		// paramXml returns "" in both cases.
		assertNull(AnalysisXML.parseResponseXML(reply, "url"));
		assertNull(AnalysisXML.parseResponseXML(null, "Ret"));
		assertEquals("", new AnalysisXML().paramXml(reply, "url"));
		assertEquals("", new AnalysisXML().paramXml(null, "code"));
	}

	@Test
	public void preferenceDefaultsAreFoundUnderTheirKeys() {
		PreferencesWrapper prefs = new PreferencesWrapper(RuntimeEnvironment.getApplication());
		assertEquals(string(R.string.app_name), prefs.getPreferenceStringValue(PreferencesWrapper.APP_NAME));
		assertFalse(prefs.getPreferenceBooleanValue(PreferencesWrapper.CALL_HIDE_PHONE));
	}

	@Test
	public void aFailedRequestReachesPostExecute() {
		// The "unset" marker tells a callback that passed an empty response apart from no callback
		// at all.
		String[] reply = { "unset" };
		// With the server stopped, the request fails, yet the callback must still run and receive
		// "".
		server.stop();
		new RequestTask(RuntimeEnvironment.getApplication(), server.url() + "api/webcall/login", "", "POST",
				response -> reply[0] = response).execute();
		await(() -> !"unset".equals(reply[0]));
		assertEquals("", reply[0]);
	}
}
