/*
 * Notification settings screen for the signed-in user with three check boxes: show, sound and
 * vibrate. onCreate reads each initial state from AdvertiseSetting for the current user id, then
 * registers this activity as the one change listener, which tells the boxes apart by reference.
 * The show flag is written back per user to AdvertiseSetting, while sound and vibrate go to
 * NotificationUtilAdviews without a user id.
 */
package com.jh.news.news.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.news.R;
import com.jh.news.com.activity.NewsBaseActivity;

/**
 * 当前用户的通知设置：是否提示、声音、振动
 */
public class SettingNotificationActivity extends NewsBaseActivity implements OnCheckedChangeListener {
	private CheckBox showBox;
	private CheckBox soundBox;
	private CheckBox vibrateBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notification);
		showBox = (CheckBox) findViewById(R.id.setting_notify_show);
		soundBox = (CheckBox) findViewById(R.id.setting_notify_sound);
		vibrateBox = (CheckBox) findViewById(R.id.setting_notify_vibrate);
		AdvertiseSetting setting = AdvertiseSetting.getInstance();
		String userId = ContextDTO.getCurrentUserId();
		showBox.setChecked(setting.isNotifyShow(userId));
		soundBox.setChecked(setting.isNotifySound(userId));
		vibrateBox.setChecked(setting.isNotifyVibrate(userId));
		// Listeners are attached after the initial setChecked calls, so loading the stored values
		// does not write them back.
		showBox.setOnCheckedChangeListener(this);
		soundBox.setOnCheckedChangeListener(this);
		vibrateBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (button == showBox) {
			AdvertiseSetting.getInstance().setIsNotifyShow(ContextDTO.getCurrentUserId(), isChecked);
		} else if (button == soundBox) {
			NotificationUtilAdviews.getInstance().setNotificationSound(isChecked);
		} else {
			// Any box other than show and sound reaches this branch, so a further box registered
			// with this listener would be treated as vibrate.
			NotificationUtilAdviews.getInstance().setNotificationVibrate(isChecked);
		}
	}
}
