package com.garlenia.tool;

import com.garlenia.contacts.HanziToPinyin;
import com.garlenia.contacts.HanziToPinyin.Token;

/** A name's full pinyin and its initials, in lower case, for searching contacts. */
public class HanzhiToPinyin {

	/** "张三" gives "zhangsan"; other characters stay as they are. */
	public static String getPinyinName(String pName) {
		StringBuilder sb = new StringBuilder();
		for (Token token : HanziToPinyin.getInstance().get(pName)) {
			sb.append(token.target);
		}
		// Lower-casing lets a pinyin search ignore case.
		return sb.toString().toLowerCase();
	}

	/** "张三" gives "zs"; each other character stays as it is. */
	public static String getFirstSpell(String pName) {
		StringBuilder sb = new StringBuilder();
		for (Token token : HanziToPinyin.getInstance().get(pName)) {
			// Only PINYIN tokens shrink to their first letter; any other token keeps its whole
			// source, so non-Chinese text passes through unchanged.
			sb.append(token.type == Token.PINYIN ? token.target.substring(0, 1) : token.source);
		}
		return sb.toString().toLowerCase();
	}
}
