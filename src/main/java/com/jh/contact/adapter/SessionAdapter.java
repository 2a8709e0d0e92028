/*
 * Binds conversation summaries to recycled rows: avatar, name, formatted date, an unread dot and a
 * preview of the last message. notifyData replaces the contents of the adapter's own list and
 * re-sorts it with SessionsComparator, so getAdapterListData always returns the list being shown.
 */
package com.jh.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jh.contact.R;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.util.DateUtil;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.SessionsComparator;
import com.jh.contact.view.HeaderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 会话列表：头像、名字、最后一条消息、时间、未读点。
 * 传入 null 时使用自己的列表；getAdapterListData 返回正在显示的列表。
 */
public class SessionAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<NewlyContactsDto> list;
	private SessionsComparator comparator = new SessionsComparator();

	public SessionAdapter(Context context, List<NewlyContactsDto> list) {
		this.context = context;
		// A list passed in by the caller is kept by reference, so changes the caller later makes
		// to it show up after the next refresh.
		this.list = list != null ? list : new ArrayList<NewlyContactsDto>();
		inflater = LayoutInflater.from(context);
	}

	public List<NewlyContactsDto> getAdapterListData() {
		return list;
	}

	/** 换成 data 的内容（可就是自己的列表），排序后刷新 */
	public void notifyData(List<NewlyContactsDto> data) {
		// Skipping the copy when data is the adapter's own list matters, because clear() would
		// otherwise empty it before addAll read from it. A null data only re-sorts.
		if (data != null && data != list) {
			list.clear();
			list.addAll(data);
		}
		Collections.sort(list, comparator);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cc_visitormessageitemlayout, null);
		}
		NewlyContactsDto dto = list.get(position);
		((HeaderView) convertView.findViewById(R.id.iv_header)).setImageResource(dto.getHeadsculpture(),
				R.drawable.cc_user_header);
		String name = dto.getName();
		((TextView) convertView.findViewById(R.id.tv_name)).setText(TextUtils.isEmpty(name) ? "手机网友" : name);
		((TextView) convertView.findViewById(R.id.tv_date)).setText(dto.getDate() == null ? ""
				: DateUtil.formatDateTime(dto.getDate()));
		convertView.findViewById(R.id.iv_message).setVisibility(dto.isRead() ? View.GONE : View.VISIBLE);
		// The count badge is always hidden; only the unread dot reflects state.
		convertView.findViewById(R.id.tv_mes_num).setVisibility(View.GONE);
		CharSequence content = "";
		String msg = dto.getMsgContent();
		// The preview follows this order: an image with no text gives [图片]; otherwise any sound
		// gives [语音]; otherwise the text is shown, with emoticons converted once and cached on the
		// item. For example, an item with an image and the text hi previews as hi.
		if (!TextUtils.isEmpty(dto.getImg()) && TextUtils.isEmpty(msg)) {
			content = "[图片]";
		} else if (!TextUtils.isEmpty(dto.getSound())) {
			content = "[语音]";
		} else if (!TextUtils.isEmpty(msg)) {
			if (dto.getSpannableString() == null && msg.contains("[") && msg.contains("]")) {
				dto.setSpannableString(FaceConversionUtil.getInstace().getExpressionString(context, msg));
			}
			content = dto.getSpannableString() != null ? dto.getSpannableString() : msg;
		}
		((TextView) convertView.findViewById(R.id.tv_msg_content)).setText(content);
		return convertView;
	}
}
