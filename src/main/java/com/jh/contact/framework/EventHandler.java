/*
 * Dispatches cross-screen events: handlers register per event in one static map guarded by the
 * class lock, and notifyEvent calls the matching hook on each registered handler. Dispatch runs on
 * the calling thread. Handlers override only the hooks they need, since the defaults do nothing. A
 * registered handler stays referenced by the static map until removeEventHandler is called with
 * the same events.
 */
package com.jh.contact.framework;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 界面间的事件分发：处理者按事件注册，notifyEvent 把参数交给对应的钩子（任意线程调用）。
 * 钩子默认什么都不做，子类只重写关心的事件。
 */
public abstract class EventHandler {

	public enum Event {
		onChatChanged, onAdHomeChatChanged, onAdListChatChanged
	}

	/**
	 * Shared by all callers; every read and write happens while holding the EventHandler.class
	 * lock.
	 */
	private static final Map<Event, List<EventHandler>> handlers = new EnumMap<Event, List<EventHandler>>(Event.class);

	public static synchronized void addEventHandler(Event[] events, EventHandler handler) {
		for (Event event : events) {
			List<EventHandler> list = handlers.get(event);
			if (list == null) {
				list = new ArrayList<EventHandler>();
				handlers.put(event, list);
			}
			// Registering the same handler twice for one event has no effect, so it is called once
			// per notify.
			if (!list.contains(handler)) {
				list.add(handler);
			}
		}
	}

	public static synchronized void removeEventHandler(Event[] events, EventHandler handler) {
		for (Event event : events) {
			List<EventHandler> list = handlers.get(event);
			if (list != null) {
				// Removing a handler that was never added, or an event with no list, does nothing.
				list.remove(handler);
			}
		}
	}

	public static void notifyEvent(Event event, Object... args) {
		List<EventHandler> list;
		synchronized (EventHandler.class) {
			list = handlers.get(event);
			if (list == null) {
				return;
			}
			// Dispatch iterates a snapshot taken under the lock, so hooks may add or remove
			// handlers without a ConcurrentModificationException, and they run without holding the
			// lock.
			list = new ArrayList<EventHandler>(list);
		}
		// Handlers run in registration order; an exception thrown by one hook stops the handlers
		// after it.
		for (EventHandler handler : list) {
			switch (event) {
			case onChatChanged:
				handler.onChatChanged(args);
				break;
			case onAdHomeChatChanged:
				handler.onAdHomeChatChanged(args);
				break;
			case onAdListChatChanged:
				handler.onAdListChatChanged(args);
				break;
			}
		}
	}

	/**
	 * Default hooks ignore their arguments; the args array is passed on as the notifier gave it.
	 */
	public void onChatChanged(Object... args) {
	}

	public void onAdHomeChatChanged(Object... args) {
	}

	public void onAdListChatChanged(Object... args) {
	}
}
