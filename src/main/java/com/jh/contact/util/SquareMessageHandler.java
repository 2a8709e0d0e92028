/*
 * Group chat socket channel registered as an IMessageHandler. handleMessage(long) accepts only
 * Square_Push_Msg packets and parses them with MessageHandlerUtil.readMessages. It shows a
 * notification through remind when needed and passes the list to every registered observer; saving
 * is left to observers such as DefaultSquareMsgObserver.
 */
package com.jh.contact.util;

import com.jh.common.app.application.AppSystem;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.service.MessageObserver;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 群聊（广场）消息通道：Square_Push_Msg 交给观察者。
 */
public class SquareMessageHandler implements IMessageHandler {

	/** 发送结果：(String msgid, String ret, Date sendTime)，ret 为 "1" 表示成功。 */
	public interface CallBack {
		void callBack(Object... obj);
	}

	private static SquareMessageHandler instance = new SquareMessageHandler();
	/**
	 * Copy-on-write, so an observer may add or remove observers from inside onMessage without
	 * breaking the dispatch loop, which iterates a snapshot.
	 */
	private List<MessageObserver> observers = new CopyOnWriteArrayList<MessageObserver>();

	public static SquareMessageHandler getInstance() {
		return instance;
	}

	public void addObserver(MessageObserver observer) {
		observers.add(observer);
	}

	public void removeObserver(MessageObserver observer) {
		observers.remove(observer);
	}

	public void clearAllObserver() {
		observers.clear();
	}

	public void registerSquareMessage() {
		SocketApi.getInstance(AppSystem.getInstance().getContext()).add(this);
	}

	public void unregeditSquareMessage() {
		SocketApi.getInstance(AppSystem.getInstance().getContext()).remove(this);
	}

	@Override
	public void handleMessage(MessagePacket message) {
	}

	@Override
	public void handleMessage(long packId) {
		try {
			if (MessageHandlerUtil.isPacket(packId, "Square_Push_Msg")) {
				List<MessageBody> messages = MessageHandlerUtil.readMessages(packId);
				if (messages.isEmpty()) {
					return;
				}
				MessageHandlerUtil.remind(messages);
				for (MessageObserver observer : observers) {
					// Each observer gets the same list instance, and its return value is ignored.
					observer.onMessage(messages);
				}
			}
		} catch (Exception e) {
			// A parse failure drops the packet, and no observer is called.
			e.printStackTrace();
		}
	}
}
