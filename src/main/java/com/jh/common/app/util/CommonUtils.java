package com.jh.common.app.util;

import android.content.Context;

public class CommonUtils {

	/** The saved theme index (preferences "theme_setting", int "theme_index"); 1 (red) if none. */
	public static int getThemeIndex(Context context) {
		return context.getSharedPreferences("theme_setting", Context.MODE_PRIVATE).getInt("theme_index", 1);
	}
}
