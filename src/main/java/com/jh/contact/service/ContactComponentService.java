/*
 * Removes a one-to-one conversation in a single call, first its recent-conversation row and then
 * its chat history through ContactDetailHelper. The service is an eagerly created singleton.
 */
package com.jh.contact.service;

import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;

/**
 * 联系人组件对外的服务
 */
public class ContactComponentService {
	private static ContactComponentService instance = new ContactComponentService();

	public static ContactComponentService getInstance() {
		return instance;
	}

	/** 删除与某人的会话及其聊天记录 */
	public void deleteContact(String userId, String userAppId, String otherUserId, String sceneType) {
		NewlyContactsHelper.getInstance().deleteSession(userId, otherUserId, sceneType);
		ContactDetailHelper.getInstance().deleteother(userId, userAppId, otherUserId, sceneType);
	}
}
