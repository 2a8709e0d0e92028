/*
 * Orders sessions with pinned before unpinned, pinned ones by later topTime first, then by newest
 * last message date. newestFirst is also used by AdvertisiterComparator.
 */
package com.jh.contact.util;

import com.jh.contact.domain.NewlyContactsDto;

import java.util.Comparator;
import java.util.Date;

/**
 * 会话排序：置顶的在前（后置顶的更靠前），其余按最后消息时间从新到旧
 */
public class SessionsComparator implements Comparator<NewlyContactsDto> {
	@Override
	public int compare(NewlyContactsDto lhs, NewlyContactsDto rhs) {
		if (lhs.isTop() != rhs.isTop()) {
			return lhs.isTop() ? -1 : 1;
		}
		if (lhs.isTop()) {
			int byTop = newestFirst(lhs.getTopTime(), rhs.getTopTime());
			if (byTop != 0) {
				return byTop;
			}
		}
		return newestFirst(lhs.getDate(), rhs.getDate());
	}

	static int newestFirst(Date lhs, Date rhs) {
		// A null date counts as 0, so it sorts after any real date.
		long l = lhs == null ? 0 : lhs.getTime();
		long r = rhs == null ? 0 : rhs.getTime();
		return l > r ? -1 : (l == r ? 0 : 1);
	}
}
