package com.jh.market.callback;

import com.jh.contact.domain.AdvertiseMessageDto;

/**
 * 收到红包（广告）推送消息的处理者。
 */
public interface AdvertiseMessageHandler {
	/**
	 * Called by MessageManager for each red-packet push; MessageManager ignores the returned flag.
	 */
	boolean hasMessage(AdvertiseMessageDto dto);
}
