/*
 * A singleton that marks the current user as having new messages in AdvertiseSetting. It does this
 * both when a regular message batch arrives and when a red-packet message arrives. Both hooks do
 * the same write and return false.
 */
package com.jh.market.callback;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.service.MessageObserver;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.List;

/**
 * 新消息提醒：任何来源的消息都为当前用户记下“有新消息”，界面打开后再清除。
 */
public class ContactRemindHandler implements MessageObserver, AdvertiseMessageHandler {
	private static ContactRemindHandler instance = new ContactRemindHandler();

	public static ContactRemindHandler getInstance() {
		return instance;
	}

	@Override
	public boolean onMessage(List<MessageBody> messages) {
		// The flag is stored under the user id that is current when the batch arrives.
		AdvertiseSetting.getInstance().setHasNewMessage(ContextDTO.getCurrentUserId(), true);
		return false;
	}

	@Override
	public boolean hasMessage(AdvertiseMessageDto dto) {
		AdvertiseSetting.getInstance().setHasNewMessage(ContextDTO.getCurrentUserId(), true);
		return false;
	}
}
