/*
 * Group-message observer that queues a ContactDetailThread to save each received message's record
 * and session. Join/quit notices and messages sent by the current user are skipped.
 */
package com.jh.contact.util;

import android.text.TextUtils;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.service.MessageObserver;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.List;

/**
 * 保存收到的群聊消息（聊天记录和会话）；自己发的消息在发送时已保存，进出群提示不保存。
 */
public class DefaultSquareMsgObserver implements MessageObserver {
	private ConcurrenceExcutor excutor = new ConcurrenceExcutor(5);

	@Override
	public boolean onMessage(List<MessageBody> messages) {
		String userId = ContextDTO.getCurrentUserId();
		for (MessageBody body : messages) {
			if (body.getType() == ChatMsgEntity.CHAT_MSG_TYPE_JOIN_QUIT
					|| (!TextUtils.isEmpty(userId) && userId.equals(body.getFromid()))) {
				continue;
			}
			// toEntity marks the entity as not our own, so the task only saves it and never
			// resends it.
			excutor.appendTask(new ContactDetailThread(MessageHandlerUtil.toEntity(body),
					AppSystem.getInstance().getContext()));
		}
		return false;
	}
}
