package com.jh.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** The date as text in pattern (null pattern = DEFAULT_PATTERN); null for a null date. */
	public static String dealDate2String(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		// A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
		// keeps the output independent of the device locale.
		return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.US).format(date);
	}

	/** Reads what dealDate2String wrote; null for null, empty or unreadable text. */
	public static Date dealString2Date(String text, String pattern) {
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			// parse() reads from the start and ignores any text after a match.
			return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
