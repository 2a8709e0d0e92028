package com.jh.market.entity;

/**
 * 红包消息回复请求（发送接口的参数类型，当前不带字段）
 */
public class AdReplyReqDTO {
}
