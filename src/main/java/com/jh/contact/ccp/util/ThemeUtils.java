/*
 * Applies one of four action-bar themes to a context, chosen by the theme index that CommonUtils
 * reports.
 */
package com.jh.contact.ccp.util;

import android.content.Context;

import com.jh.common.app.util.CommonUtils;
import com.jh.contact.R;

public class ThemeUtils {

	/**
	 * Index 2 gives green, 3 blue and 4 black; every other value, including 0, 1 and negatives,
	 * falls through to red.
	 */
	public static void getTheme(Context mContext) {
		int mTheme = CommonUtils.getThemeIndex(mContext);
		switch (mTheme) {
			case 2:
				mContext.setTheme(R.style.Themes_JH_ActionBar_Green);
				break;
			case 3:
				mContext.setTheme(R.style.Themes_JH_ActionBar_Blue);
				break;
			case 4:
				mContext.setTheme(R.style.Themes_JH_ActionBar_Black);
				break;
				
			default:
				mContext.setTheme(R.style.Themes_JH_ActionBar_Red);
				break;
		}
	}
	
}
