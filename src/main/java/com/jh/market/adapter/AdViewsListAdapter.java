/*
 * A SessionAdapter for red-packet sessions that adds nothing of its own; the caller's list goes
 * straight to the parent constructor.
 */
package com.jh.market.adapter;

import android.content.Context;

import com.jh.contact.adapter.SessionAdapter;
import com.jh.contact.domain.NewlyContactsDto;

import java.util.List;

/**
 * 红包会话列表：行同 SessionAdapter，显示调用方的列表本身。
 */
public class AdViewsListAdapter extends SessionAdapter {

	public AdViewsListAdapter(Context context, List<NewlyContactsDto> list) {
		super(context, list);
	}
}
