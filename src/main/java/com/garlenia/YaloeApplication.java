package com.garlenia;

import android.app.Application;

import com.garlenia.contacts.KaguPhones;

import java.util.ArrayList;
import java.util.List;

/** The application: points the app at its server and holds the contact list the screens share. */
public class YaloeApplication extends Application {
	private static YaloeApplication instance;
	public List<KaguPhones> contactList = new ArrayList<KaguPhones>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, because SearchPhoneNumberInfoHelper reaches the assets through getInstance.
		instance = this;
		// Common's server paths are built from this, so they work only after this line.
		Common.iServiceUrlNormal = getString(R.string.service_url);
	}

	public static YaloeApplication getInstance() {
		return instance;
	}
}
