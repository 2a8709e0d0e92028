package com.jh.common.messagecenter;

/**
 * 消息通道的处理者：推送通道的消息包，以及 socket 上的消息包（按包 id 读取字段）。
 */
public interface IMessageHandler {
	void handleMessage(MessagePacket message);

	void handleMessage(long packId);
}
