/*
 * Orders contacts by getDistance() ascending, nearest first; equal distances compare as 0.
 */
package com.jh.contact.util;

import com.jh.contact.domain.ContactDTO;

import java.util.Comparator;

/**
 * 按距离由近到远排序联系人
 */
public class ContactComparatorByDistance implements Comparator<ContactDTO> {
	@Override
	public int compare(ContactDTO lhs, ContactDTO rhs) {
		return lhs.getDistance() < rhs.getDistance() ? -1 : (lhs.getDistance() == rhs.getDistance() ? 0 : 1);
	}
}
