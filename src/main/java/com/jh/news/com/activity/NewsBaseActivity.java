/*
 * Base activity with two shortcuts for subclasses: starting another activity by class with an
 * explicit Intent, and showing a short toast through the shared BaseToastV instance.
 */
package com.jh.news.com.activity;

import android.app.Activity;
import android.content.Intent;

import com.jh.app.util.BaseToastV;

/**
 * 资讯页面的基类
 */
public class NewsBaseActivity extends Activity {

	/**
	 * 打开指定页面
	 */
	public void show(Class<?> activityClass) {
		startActivity(new Intent(this, activityClass));
	}

	public void showToastShort(String msg) {
		BaseToastV.getInstance(this).showToastShort(msg);
	}
}
