/*
 * Turns a string into tokens with pinyin4j, set up for uppercase, toneless output with ü written
 * as V. get walks the string once. Each Chinese character becomes its own PINYIN token, while
 * other characters gather into runs. A run breaks whenever its kind changes between ASCII (LATIN)
 * and everything else (UNKNOWN).
 */
package com.garlenia.contacts;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/** Splits a name into tokens: each Chinese character with its pinyin, and runs of other text. */
public class HanziToPinyin {
	/**
	 * One shared instance. mFormat is configured once in the private constructor and only read
	 * afterwards.
	 */
	private static final HanziToPinyin sInstance = new HanziToPinyin();
	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		/**
		 * For LATIN and UNKNOWN runs, target equals source; for PINYIN, target holds the reading.
		 */
		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private HanziToPinyin() {
		mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return sInstance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		StringBuilder run = new StringBuilder();
		int runType = Token.LATIN;
		for (char c : input.toCharArray()) {
			String pinyin = toPinyin(c);
			// A pinyin reading wins first, then ASCII below 128 counts as LATIN, and anything
			// else, such as full-width letters, is UNKNOWN.
			int type = pinyin != null ? Token.PINYIN : c < 128 ? Token.LATIN : Token.UNKNOWN;
			// A pending run is flushed before every Chinese character and whenever the kind
			// changes. For example, "Li明A" gives LATIN "Li", then PINYIN 明→MING, then LATIN "A"
			// from the final flush.
			if (run.length() > 0 && (type == Token.PINYIN || type != runType)) {
				tokens.add(new Token(runType, run.toString(), run.toString()));
				run.setLength(0);
			}
			if (type == Token.PINYIN) {
				tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
			} else {
				run.append(c);
				runType = type;
			}
		}
		// Flushes the last run. An empty input returns an empty list, and a null input throws.
		if (run.length() > 0) {
			tokens.add(new Token(runType, run.toString(), run.toString()));
		}
		return tokens;
	}

	/** The first reading of a Chinese character, or null for any other character. */
	private String toPinyin(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			// For characters with several readings, only the first listed reading is kept.
			return readings == null || readings.length == 0 ? null : readings[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}
}
