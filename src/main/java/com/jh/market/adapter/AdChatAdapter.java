/*
 * Reuses ChatMsgAdapter for red-packet chat rows and changes only how a message link is built:
 * once setMessageId has a value, every link gets a msgId query parameter.
 */
package com.jh.market.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.jh.contact.adapter.ChatMsgAdapter;
import com.jh.contact.domain.ChatMsgEntity;

import java.util.List;

/**
 * 红包消息聊天列表：行的显示同 ChatMsgAdapter（文字、图片、链接）；setMessageDate 继承自它。
 * 打开消息链接时带上当前红包消息的 msgId。
 */
public class AdChatAdapter extends ChatMsgAdapter {

	private String messageId;

	public AdChatAdapter(Context context, String sceneType) {
		super(context, null);
		setSceneType(sceneType);
	}

	public List<ChatMsgEntity> getMessageList() {
		return getList();
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	@Override
	protected String getLink(ChatMsgEntity entity) {
		String url = entity.getUrl();
		if (TextUtils.isEmpty(messageId)) {
			return url;
		}
		// An existing query keeps its parameters and gains msgId=<id> at the end; an empty
		// messageId returns the url untouched.
		return Uri.parse(url).buildUpon().appendQueryParameter("msgId", messageId).build().toString();
	}
}
