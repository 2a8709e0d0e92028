/*
 * Singleton that adds the PushMessageProcessor singleton to the given context's SocketApi, or
 * removes it; each register call should be paired with an unregister.
 */
package com.jh.market.callback;

import android.content.Context;

import com.jh.common.messagecenter.protocal.SocketApi;

/**
 * 把红包推送的处理者 PushMessageProcessor 挂到消息通道上 / 取下。
 */
public class PushMessageHandler {
	private static PushMessageHandler instance = new PushMessageHandler();

	public static PushMessageHandler getInstance() {
		return instance;
	}

	public void registerPushMessage(Context context) {
		SocketApi.getInstance(context).add(PushMessageProcessor.getInstance());
	}

	public void unregisterPushMessage(Context context) {
		SocketApi.getInstance(context).remove(PushMessageProcessor.getInstance());
	}
}
