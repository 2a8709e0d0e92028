package com.jh.contact.domain;

import java.io.Serializable;

/**
 * 聊天界面的初始化数据（随 Intent 的 "initialized_data" 传入）
 */
public class InitializedData implements Serializable {
	/**
	 * Kept fixed so fields added later stay compatible with instances already serialized into
	 * Intents.
	 */
	private static final long serialVersionUID = 1L;
}
