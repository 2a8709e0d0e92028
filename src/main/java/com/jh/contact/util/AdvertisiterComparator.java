/*
 * Orders sessions by last message date, newest first; a null date counts as time 0 and sorts last.
 */
package com.jh.contact.util;

import com.jh.contact.domain.NewlyContactsDto;

import java.util.Comparator;

/**
 * 红包会话排序：最后消息时间从新到旧
 */
public class AdvertisiterComparator implements Comparator<NewlyContactsDto> {
	@Override
	public int compare(NewlyContactsDto lhs, NewlyContactsDto rhs) {
		return SessionsComparator.newestFirst(lhs.getDate(), rhs.getDate());
	}
}
