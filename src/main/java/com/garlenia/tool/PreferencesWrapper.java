/*
 * Wraps the app's default SharedPreferences with typed setters, typed getters and static tables of
 * built-in defaults. Setters commit at once unless startEditor has opened a batch; in that case
 * writes are held in one editor until endEditor commits them together. Getters go through the
 * static g* helpers, which return the stored value, else the default from the matching table, else
 * null. resetAllDefaultValues writes the table defaults back.
 */
package com.garlenia.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashMap;

/**
 * 保存参数数据
 * 
 */
public class PreferencesWrapper {

	/** 
	 * 设置默认值
	 */
	// System
	public static final String APP_NAME = "app_name";
	/**
	 * No table holds this key, so its getters return null until a value has been stored.
	 */
	public static final String SYSMSGTIPTIME = "sys_msg_tip_time";
	// Call
	public static final String CALL_HIDE_PHONE ="call_hide_phone";

	/**
	 * Each table also acts as the type registry: having a key decides its default and what
	 * gPrefClass reports. serialVersionUID is declared because HashMap is Serializable.
	 */
	public static final HashMap<String, String> STRING_PREFS = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put(APP_NAME, "爱电我");

		}
	};
	public static final HashMap<String, Boolean> BOOLEAN_PREFS = new HashMap<String, Boolean>() {
		private static final long serialVersionUID = 1L;

		{
			put(CALL_HIDE_PHONE, false);
		}
	};

	public static final HashMap<String, Float> FLOAT_PREFS = new HashMap<String, Float>() {
		private static final long serialVersionUID = 1L;
		{

		}
	};
	public static final HashMap<String, Integer> INTEGER_PREFS = new HashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;
		{

		}
	};


	// Storage
	private Context mContext;
	private static final String TAG = "PreferencesWrapper";
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;

	public PreferencesWrapper(Context pContext) {
		mContext = pContext;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * Start "editor" session. Will run faster each set call just after
	 * startEditor. Must run endEditor at the end to persist changes.
	 */
	public void startEditor() {
		// Replaces any earlier editor. Until endEditor runs, all four setters queue into this
		// editor and nothing is persisted.
		mEditor = mPrefs.edit();
	}

	/**
	 * Stop "editor" session.
	 */
	public void endEditor() {
		// Without an open session this does nothing. Clearing the field afterwards returns the
		// setters to committing each write.
		if (mEditor != null) {
			mEditor.commit();
			mEditor = null;
		}
	}

	public void setPreferenceStringValue(String key, String value) {
		// Outside a session each write gets its own editor and a synchronous commit, so N calls
		// mean N separate commits.
		if (mEditor == null) {
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(key, value);
			editor.commit();
		} else {
			mEditor.putString(key, value);
		}
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		if (mEditor == null) {
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean(key, value);
			editor.commit();
		} else {
			mEditor.putBoolean(key, value);
		}
	}

	public void setPreferenceFloatValue(String key, float value) {
		if (mEditor == null) {
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putFloat(key, value);
			editor.commit();
		} else {
			mEditor.putFloat(key, value);
		}
	}

	public void setPreferenceIntValue(String key, int value) {
		if (mEditor == null) {
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt(key, value);
			editor.commit();
		} else {
			mEditor.putInt(key, value);
		}
	}

	/**
	 * Lookup order: with no prefs object, the table default (null if there is none); for a key
	 * with a default, the stored value or that default; for a stored key without a default, its
	 * value; otherwise null. For example, CALL_HIDE_PHONE that was never saved gives false.
	 */
	private static Boolean gPrefBooleanValue(SharedPreferences aPrefs,
			String key) {
		if (aPrefs == null) {
			return BOOLEAN_PREFS.get(key);
		}
		if (BOOLEAN_PREFS.containsKey(key)) {
			return aPrefs.getBoolean(key, BOOLEAN_PREFS.get(key));
		}
		if (aPrefs.contains(key)) {
			return aPrefs.getBoolean(key, false);
		}
		// No default value and key is not already persisted, cannot throw
		return null;
	}

	private static String gPrefStringValue(SharedPreferences aPrefs, String key) {
		if (aPrefs == null) {
			return STRING_PREFS.get(key);
		}
		if (STRING_PREFS.containsKey(key)) {
			return aPrefs.getString(key, STRING_PREFS.get(key));
		}
		return aPrefs.getString(key, null);
	}

	private static Float gPrefFloatValue(SharedPreferences aPrefs, String key) {
		if (aPrefs == null) {
			return FLOAT_PREFS.get(key);
		}
		if (FLOAT_PREFS.containsKey(key)) {
			return aPrefs.getFloat(key, FLOAT_PREFS.get(key));
		}
		if (aPrefs.contains(key)) {
			return aPrefs.getFloat(key, 0.0f);
		}
		// No default value and key is not already persisted, cannot throw
		return null;
	}

	// Global method
	public static Class<?> gPrefClass(String key) {
		// Checks the string table first, then boolean, then float. INTEGER_PREFS is not consulted,
		// so a key with only an integer default gives null.
		if (STRING_PREFS.containsKey(key)) {
			return String.class;
		}
		if (BOOLEAN_PREFS.containsKey(key)) {
			return Boolean.class;
		}
		if (FLOAT_PREFS.containsKey(key)) {
			return Float.class;
		}
		return null;
	}

	public String getPreferenceStringValue(String key) {
		return gPrefStringValue(mPrefs, key);
	}

	public Boolean getPreferenceBooleanValue(String key) {
		return gPrefBooleanValue(mPrefs, key);
	}

	public Float getPreferenceFloatValue(String key) {
		return gPrefFloatValue(mPrefs, key);
	}

	/**
	 * Reads the value as a string and parses it. An unstored key gives a null string, which
	 * parseInt rejects with NumberFormatException. Missing and malformed values therefore both
	 * fall back to the parsed STRING_PREFS default, or null when there is none.
	 */
	public Integer getPreferenceIntegerValue(String key) {
		Integer result = null;
		try {
			result = Integer.parseInt(getPreferenceStringValue(key));
		} catch (NumberFormatException e) {
			Log.d(TAG, "Invalid " + key + " format : expect a int");
			String val = STRING_PREFS.get(key);
			if (val != null) {
				result = Integer.parseInt(val);
			} else {
				result = null;
			}
		}

		return result;
	}

	/**
	 * Rewrites only the keys in the tables and leaves other stored keys alone. Inside an editor
	 * session the writes wait for endEditor; otherwise each one commits on its own.
	 */
	public void resetAllDefaultValues() {
		for (String key : STRING_PREFS.keySet()) {
			setPreferenceStringValue(key, STRING_PREFS.get(key));
		}
		for (String key : BOOLEAN_PREFS.keySet()) {
			setPreferenceBooleanValue(key, BOOLEAN_PREFS.get(key));
		}

		for (String key : FLOAT_PREFS.keySet()) {
			setPreferenceFloatValue(key, FLOAT_PREFS.get(key));
		}
	}

	

}
