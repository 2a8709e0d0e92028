/*
 * Adapter for an A–Z contact list. It owns one list, which callers fill through getContacts. Each
 * row shows the contact's header image and name. A letter header appears on a row whose
 * sortLetters differ from the row before, so the list is expected to be sorted by sortLetters.
 * getPositionForSection lets a letter index jump to the first matching row.
 */
package com.jh.market.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jh.contact.domain.ContactDTO;
import com.jh.contact.view.HeaderView;
import com.jh.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表：每段（sortLetters 变化处）第一行上显示字母；getPositionForSection 供字母索引条跳转。
 */
public class VisitorAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ContactDTO> contacts = new ArrayList<ContactDTO>();

	public VisitorAdapter(Context context, String appId) {
		inflater = LayoutInflater.from(context);
	}

	/** 正在显示的列表，调用方直接修改后 notifyDataSetChanged */
	public List<ContactDTO> getContacts() {
		return contacts;
	}

	/** 第一个 sortLetters 以 section 开头的位置，没有时 -1 */
	public int getPositionForSection(int section) {
		// A linear scan, so the first match in list order wins. section is compared as a character
		// code: 'B' is 66 and matches sortLetters starting with b or B after upper-casing.
		for (int i = 0; i < contacts.size(); i++) {
			String letters = contacts.get(i).getSortLetters();
			if (letters != null && letters.length() > 0 && Character.toUpperCase(letters.charAt(0)) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		return position >= 0 && position < contacts.size() ? contacts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled, so every field below is set on each call and no data from an
			// earlier contact remains.
			convertView = inflater.inflate(R.layout.cc_item_list_npc, null);
		}
		ContactDTO dto = contacts.get(position);
		String letter = dto.getSortLetters();
		String prev = position > 0 ? contacts.get(position - 1).getSortLetters() : null;
		// Example: sortLetters A, A, B put headers on rows 0 and 2; a null sortLetters never shows
		// a header.
		boolean showLetter = letter != null && !letter.equals(prev);
		convertView.findViewById(R.id.title_layout).setVisibility(showLetter ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.title_text)).setText(letter);
		((HeaderView) convertView.findViewById(R.id.header_view)).setImageResource(dto.getUrl(), R.drawable.cc_user_header);
		((TextView) convertView.findViewById(R.id.tv_user_name)).setText(dto.getName());
		return convertView;
	}
}
