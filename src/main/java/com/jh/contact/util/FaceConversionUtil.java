/*
 * Converts emoji codes in text into image spans. The code table is read once into emojiLists
 * (codes in file order) and emojiRes (code to drawable id). getExpressionString finds bracketed
 * codes with a regex and places an ImageSpan over each known one. preLoadEmoji builds these spans
 * ahead of time for messages and sessions, and FaceRelativeView reads emojiLists to fill its emoji
 * panel.
 */
package com.jh.contact.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.jh.contact.R;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.NewlyContactsDto;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：把文字中的 "[微笑]" 之类的表情码换成图片。表情表来自 res/raw/cc_emoji.txt，每行 "[码]=drawable名"。
 */
public class FaceConversionUtil {

	private static FaceConversionUtil instance;
	/**
	 * Matches a bracketed run with no inner brackets: in "a[[x]b" it finds "[x]".
	 */
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");

	/** 表情码，按文件顺序 */
	public List<String> emojiLists = new ArrayList<String>();
	private Map<String, Integer> emojiRes = new HashMap<String, Integer>();

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/** 读表情表，填充 emojiLists */
	public synchronized void getFileText(Context context) {
		// Loading stops early once the table has entries; a table that loaded nothing is read
		// again on the next call.
		if (!emojiLists.isEmpty()) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources()
					.openRawResource(R.raw.cc_emoji), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				int eq = line.indexOf('=');
				// Lines without "=", or with "=" as the first character, have no code and are
				// skipped.
				if (eq <= 0) {
					continue;
				}
				String code = line.substring(0, eq).trim();
				int resId = context.getResources().getIdentifier(line.substring(eq + 1).trim(), "drawable",
						context.getPackageName());
				// A drawable name that does not resolve gives id 0, and that code is left out of
				// both emojiLists and emojiRes.
				if (resId != 0) {
					emojiLists.add(code);
					emojiRes.put(code, resId);
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 表情码对应的图片资源，没有时为 0 */
	public int getFaceRes(String code) {
		Integer res = emojiRes.get(code);
		return res == null ? 0 : res;
	}

	/** 把文字中的表情码换成 ImageSpan */
	public SpannableString getExpressionString(Context context, String text) {
		getFileText(context); // 已读过时直接返回；同步保证不读到一半的表
		SpannableString span = new SpannableString(text);
		// 20 dp converted to pixels, e.g. 40 px at density 2.0.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		Matcher m = FACE.matcher(text);
		while (m.find()) {
			int res = getFaceRes(m.group());
			// Bracketed text that is not a known code stays as plain text.
			if (res != 0) {
				Drawable d = context.getResources().getDrawable(res);
				d.setBounds(0, 0, size, size);
				span.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}

	/** 给列表中带表情码的消息/会话预先生成 SpannableString（在工作线程调用） */
	public static void preLoadEmoji(Context context, List<?> list) {
		if (list == null) {
			return;
		}
		FaceConversionUtil util = getInstace();
		for (Object o : list) {
			if (o instanceof ChatMsgEntity) {
				ChatMsgEntity e = (ChatMsgEntity) o;
				// Audio and picture messages carry a path or URL rather than text, so they get no
				// span.
				if (e.getType() != ChatMsgEntity.CHAT_MSG_TYPE_AUDIO && e.getType() != ChatMsgEntity.CHAT_MSG_TYPE_PIC
						&& hasFace(e.getMessage())) {
					e.setSpannableString(util.getExpressionString(context, e.getMessage()));
				}
			} else if (o instanceof NewlyContactsDto) {
				NewlyContactsDto d = (NewlyContactsDto) o;
				if (hasFace(d.getMsgContent())) {
					d.setSpannableString(util.getExpressionString(context, d.getMsgContent()));
				}
			}
		}
	}

	/**
	 * A cheap test before the regex; text without both brackets skips span building.
	 */
	private static boolean hasFace(String s) {
		return s != null && s.contains("[") && s.contains("]");
	}
}
