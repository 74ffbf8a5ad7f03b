package com.garlenia.db;

import com.garlenia.YaloeApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Finds a mobile number's area and operator from the number-prefix table in assets
 * (phone_area.txt: "prefix,area" lines; 7-digit prefixes name the city, 3-digit ones the operator).
 */
public class SearchPhoneNumberInfoHelper {
	private static final String DATA = "phone_area.txt";
	private static HashMap<String, String> sAreas;

	public static synchronized void openDataBase() {
		// Loads only once. closeDataBase drops the map, so the next lookup reads the file again.
		if (sAreas != null) {
			return;
		}
		sAreas = new HashMap<String, String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					YaloeApplication.getInstance().getAssets().open(DATA), "UTF-8"));
			for (String line; (line = reader.readLine()) != null;) {
				int comma = line.indexOf(',');
				if (comma > 0) {
					// Lines with no comma, or starting with one, are skipped. A repeated prefix
					// keeps its last area.
					sAreas.put(line.substring(0, comma), line.substring(comma + 1));
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void closeDataBase() {
		sAreas = null;
	}

	/** The area of an 11-digit mobile number, or "" when its prefix is unknown. */
	public static synchronized String getMoblieAndCityByPhoneNumber(String pNumber) {
		openDataBase();
		// pNumber needs at least 7 characters. The city prefix wins, and the 3-digit operator
		// prefix is the fallback.
		String area = sAreas.get(pNumber.substring(0, 7));
		if (area == null) {
			area = sAreas.get(pNumber.substring(0, 3));
		}
		return area == null ? "" : area;
	}
}
