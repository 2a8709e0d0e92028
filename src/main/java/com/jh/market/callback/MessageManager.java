/*
 * Singleton that hands each red-packet message to every registered handler, in registration order.
 * The copy-on-write list lets handlers be added or removed during a dispatch, because the loop
 * runs over a snapshot.
 */
package com.jh.market.callback;

import com.jh.contact.domain.AdvertiseMessageDto;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 红包推送消息的分发：交给每个注册的 AdvertiseMessageHandler。
 */
public class MessageManager {
	private static MessageManager instance = new MessageManager();
	private List<AdvertiseMessageHandler> handlers = new CopyOnWriteArrayList<AdvertiseMessageHandler>();

	public static MessageManager getInstance() {
		return instance;
	}

	public void addHandler(AdvertiseMessageHandler handler) {
		// Duplicates are ignored, so each handler gets each message once.
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void removeHandler(AdvertiseMessageHandler handler) {
		handlers.remove(handler);
	}

	public void hasMessage(AdvertiseMessageDto dto) {
		for (AdvertiseMessageHandler handler : handlers) {
			// Return values are ignored, so one handler cannot stop the others; an exception,
			// however, ends the loop.
			handler.hasMessage(dto);
		}
	}
}
