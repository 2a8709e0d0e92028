/*
 * Static entry points for the current user: login state from ILoginService, and two ways of
 * opening LoginActivity, the second flagged with EXTRA_ACCOUNT for account management.
 */
package com.jh.news.usercenter.model;

import android.content.Context;
import android.content.Intent;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;

/**
 * 当前用户：登录状态、登录和账号管理入口
 */
public class User {

	public static boolean isLogined() {
		return ILoginService.getIntance().isUserLogin();
	}

	public static void login(Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	public static void accountManage(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(LoginActivity.EXTRA_ACCOUNT, true);
		context.startActivity(intent);
	}
}
