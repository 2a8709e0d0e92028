package com.jh.news.com.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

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
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
