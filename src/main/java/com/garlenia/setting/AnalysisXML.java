package com.garlenia.setting;

/** Reads a tag's text out of the server's XML replies. */
public class AnalysisXML {

	/** The text between <tag> and </tag>, or null when the reply has no such tag. */
	public static String parseResponseXML(String pXml, String pTag) {
		if (pXml == null) {
			return null;
		}
		String open = "<" + pTag + ">";
		int start = pXml.indexOf(open);
		// The close tag is searched from the open tag on, and only the first pair counts.
		// ("<a><code>0</code></a>", "code") gives "0".
		int end = start < 0 ? -1 : pXml.indexOf("</" + pTag + ">", start);
		if (end < 0) {
			return null;
		}
		return pXml.substring(start + open.length(), end);
	}

	/** The same, but "" when the tag or the reply is missing. */
	public String paramXml(String pXml, String pTag) {
		String value = parseResponseXML(pXml, pTag);
		return value == null ? "" : value;
	}
}
