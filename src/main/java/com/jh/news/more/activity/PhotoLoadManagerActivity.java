/*
 * Settings screen with one check box bound to the "load_photo" boolean in the "photo_load_setting"
 * preferences: the box starts from the stored value and each toggle is written back at once.
 */
package com.jh.news.more.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.jh.news.R;
import com.jh.news.com.activity.NewsBaseActivity;

/**
 * 图片加载设置：是否加载图片，ImageLoader 读取同一设置
 */
public class PhotoLoadManagerActivity extends NewsBaseActivity {
	/**
	 * Public, so other code can open the same preference file and key.
	 */
	public static final String PREFS_NAME = "photo_load_setting";
	public static final String KEY_LOAD_PHOTO = "load_photo";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_load);
		CheckBox box = (CheckBox) findViewById(R.id.photo_load_check);
		// Defaults to true, so images count as enabled until the user unchecks the box.
		box.setChecked(getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(KEY_LOAD_PHOTO, true));
		box.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(KEY_LOAD_PHOTO, isChecked).commit();
			}
		});
	}
}
