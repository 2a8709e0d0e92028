// Stand-in for the sign-in service (outside part): no real authentication, the login state lives in this singleton.
package com.jh.common.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.jh.common.bean.ContextDTO;

import java.util.UUID;

public class ILoginService {
	public static final String LOGIN_ACTION = "com.jh.login.broadcast";
	private static ILoginService instance = new ILoginService();
	private String userId;
	private boolean login;

	public static ILoginService getIntance() {
		return instance;
	}

	public boolean isUserLogin() {
		return login;
	}

	public String getLoginUserId() {
		return userId;
	}

	/** 登录：设为当前用户并广播 login_content 1 */
	public void login(Context context, String userId, String userName) {
		this.userId = userId;
		login = true;
		ContextDTO.setCurrentUser(userId, userName);
		send(context, 1);
	}

	/** 注销：清除当前用户，广播 2，随后匿名重登 */
	public void logout(Context context) {
		userId = null;
		login = false;
		ContextDTO.setCurrentUser(null, null);
		send(context, 2);
		reAnonymousLogin(context);
	}

	/** 匿名登录：以新的 GUID 作为当前用户并广播 4；已是匿名用户时不变(收到 4 的一方也会调用) */
	public void reAnonymousLogin(Context context) {
		if (!login && userId != null) {
			return;
		}
		userId = UUID.randomUUID().toString();
		login = false;
		ContextDTO.setCurrentUser(userId, "");
		send(context, 4);
	}

	private void send(Context context, int type) {
		Intent intent = new Intent(LOGIN_ACTION);
		intent.putExtra("login_content", type);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
