/*
 * Formats a message time for display. The year is compared first; then the day-of-year difference
 * picks the today, yesterday or this-year pattern.
 */
package com.jh.contact.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 消息时间的显示：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd"
 */
public class DateUtil {
	public static String formatDateTime(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String pattern;
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd";
		} else {
			// Across New Year, a message from 31 December viewed on 1 January falls into the year
			// branch and shows the full date, not "yesterday".
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			pattern = days == 0 ? "HH:mm" : (days == 1 ? "'昨天' HH:mm" : "MM-dd HH:mm");
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
