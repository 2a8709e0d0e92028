package com.jh.news.com.utils;

import android.app.Application;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.LoginActivity;
import com.jh.market.R;
import com.jh.market.contact.activity.HomePagerActivity;
import com.jh.market.util.ContactInitTool;
import com.jh.news.com.receiver.LogoutReceiver;
import com.jh.news.usercenter.model.User;

/**
 * The app's Application: hands its context to AppSystem, starts the contact module (in its market
 * variant, with red-packet pushes and square messages) and listens for the login broadcasts of the
 * news module.
 */
public class NewsApplication extends Application {

	private static NewsApplication instance;
	private static User user = new User();

	public static NewsApplication getInstance() {
		return instance;
	}

	public static User getUser_2() {
		return user;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance() is non-null for anything the steps below trigger.
		instance = this;
		// RevelationDBHelper, WebSpUtil and Apptype read this context, so it must be set before
		// any of them runs.
		AppSystem.getInstance().setContext(this);
		ContactInitTool.initInApplicationOnCreateOld(this, HomePagerActivity.class,
				LoginActivity.class, R.drawable.ic_launcher);
		// This receiver is never unregistered and lives as long as the process. Only broadcasts
		// sent through LocalBroadcastManager reach it.
		LocalBroadcastManager.getInstance(this).registerReceiver(new LogoutReceiver(this),
				new IntentFilter("com.jh.login.broadcast"));
	}
}
