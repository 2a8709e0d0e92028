/*
 * Converts text to lowercase, toneless pinyin one character at a time through pinyin4j, copying
 * any character that has no reading unchanged.
 */
package com.jh.contact.ccp.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PinYinUtils {
	/**
	 * 汉字转为小写无声调拼音，其他字符原样保留；null 为 ""
	 */
	public static String getPingYin(String text) {
		// The builder is only used past the null check; a null text returns "" without touching
		// pinyin4j.
		StringBuilder sb = new StringBuilder();
		if (text == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (char c : text.toCharArray()) {
			String[] pinyins = null;
			try {
				// Only a rejected case and tone combination throws here; pinyins then stays null
				// and the character is copied as it is.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// A character with several readings takes the first reading pinyin4j returns, and one
			// with none keeps itself, so "中a" becomes "zhonga".
			sb.append(pinyins != null && pinyins.length > 0 ? pinyins[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
