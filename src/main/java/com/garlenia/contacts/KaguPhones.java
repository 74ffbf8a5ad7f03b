/*
 * Holds one contact's name, id, number, sort key, pinyin and photo, and looks up the number's area
 * text once, at construction.
 */
package com.garlenia.contacts;

import android.graphics.Bitmap;

import com.garlenia.Common;
import com.garlenia.db.SearchPhoneNumberInfoHelper;

/** One phone-book entry, with its number's area and operator. */
public class KaguPhones {
	private String displayName;
	private String id;
	private String phoneNum;
	private String sortKey;
	private String pinyin;
	private Bitmap photo;
	private String kaInfo = "";

	public KaguPhones(String displayName, String id, String phoneNum, String sortKey,
			String pinyin, Bitmap photo) {
		this.displayName = displayName;
		this.id = id;
		this.phoneNum = phoneNum;
		this.sortKey = sortKey;
		this.pinyin = pinyin;
		this.photo = photo;
		// The country prefix is stripped first, and only an 11-character result is looked up. That
		// length also guarantees the 7-character prefix the lookup takes. Other numbers, including
		// a null number, keep kaInfo as "". The first lookup loads the whole prefix table on the
		// constructing thread.
		String number = Common.analysePhoneNumber(phoneNum);
		if (number.length() == 11) {
			kaInfo = SearchPhoneNumberInfoHelper.getMoblieAndCityByPhoneNumber(number);
		}
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getSort_key() {
		return sortKey;
	}

	public String getKaInfo() {
		return kaInfo;
	}
}
