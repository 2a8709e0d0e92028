/*
 * Eager singleton that fans each batch of incoming messages out to the registered observers. The
 * copy-on-write list lets observers register or unregister while a notification loop is running.
 */
package com.jh.contact.service;

import com.jh.publicContactinterface.model.MessageBody;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 单聊消息的观察者列表：收到的单聊消息交给每个观察者。
 */
public class MessageControler {
	private static MessageControler instance = new MessageControler();
	private List<MessageObserver> observers = new CopyOnWriteArrayList<MessageObserver>();

	public static MessageControler getInstance() {
		return instance;
	}

	public void addObserver(MessageObserver observer) {
		// The contains check keeps each observer in the list once, so registering twice does not
		// deliver a batch twice.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void removeObserver(MessageObserver observer) {
		observers.remove(observer);
	}

	public void notifyObservers(List<MessageBody> messages) {
		// Every registered observer receives the same list in registration order, and the boolean
		// each one returns is ignored.
		for (MessageObserver observer : observers) {
			observer.onMessage(messages);
		}
	}
}
