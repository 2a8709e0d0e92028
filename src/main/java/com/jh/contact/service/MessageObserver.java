/*
 * Receives each batch as a list and returns a boolean to the notifier.
 */
package com.jh.contact.service;

import com.jh.publicContactinterface.model.MessageBody;

import java.util.List;

/**
 * 聊天消息的观察者，在消息线程上被调用。
 */
public interface MessageObserver {
	boolean onMessage(List<MessageBody> messages);
}
