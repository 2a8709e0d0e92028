package com.jh.common.messagecenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送通道的消息包：包 id 和可修改的消息列表（处理者会移除已处理的消息）。
 */
public class MessagePacket {
	private long packetId;
	private List<JHMessage> messages;

	public MessagePacket(long packetId, List<JHMessage> messages) {
		this.packetId = packetId;
		this.messages = new ArrayList<JHMessage>(messages);
	}

	public long getPacketId() {
		return packetId;
	}

	public List<JHMessage> getMessages() {
		return messages;
	}
}
