/*
 * An ImageView that first shows a bundled drawable and then has ImageLoader replace it with a
 * picture loaded in the background from a URL or file; setImageResId clears the view tag and shows
 * a resource only.
 */
package com.jh.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jh.common.image.ImageLoader;

/**
 * 头像/图片视图：先显示默认图，再由 ImageLoader 在后台加载网址（或本地文件）的图片。
 */
public class HeaderView extends ImageView {

	/**
	 * Passed as both the width and the height limit to displayImage.
	 */
	private static final int MAX_SIDE = 480;

	public HeaderView(Context context) {
		super(context);
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResId(int resId) {
		setTag(null);
		setImageResource(resId);
	}

	/** 显示 defResId，url 不为空时在后台加载并替换 */
	public void setImageResource(String url, int defResId) {
		// The default drawable is set first so the view shows something while the background load
		// runs.
		setImageResource(defResId);
		ImageLoader.getInstance(getContext()).displayImage(url, this, MAX_SIDE, MAX_SIDE);
	}
}
