/*
 * Binds a list of recent conversation entries to list rows, choosing each row's background, unread
 * dot, title, avatar and preview text from the entry's scene type, group id and user status.
 * Recycled rows are reused through a ViewHolder kept as the row's tag. Preview text with bracketed
 * markup is converted off the UI thread: toSpannableString queues a task that caches the result on
 * the entry and posts SPANNABLE_OK to mHandler, whose notifyDataSetChanged makes the next getView
 * show the cached value. notifyData swaps in and sorts a new list before refreshing.
 */
package com.jh.market.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.DateUtil;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.SessionsComparator;
import com.jh.contact.view.HeaderView;
import com.jh.exception.JHException;
import com.jh.market.R;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class VisitorMessageAdapter extends BaseAdapter {

	private Context context;
	private List<NewlyContactsDto> contacts;
	private LayoutInflater mInflater;
	private SessionsComparator comparator;
	private AdvertiseSetting setting = AdvertiseSetting.getInstance();
	private ConcurrenceExcutor excutor;

	public VisitorMessageAdapter(Context context, List<NewlyContactsDto> contacts) {
		this.context = context;
		this.contacts = contacts;
		comparator = new SessionsComparator();
		mInflater = LayoutInflater.from(context);
		excutor = new ConcurrenceExcutor(10);
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View curView = null;
		// A null convertView means there is no recycled row, so one is inflated and its child
		// views are cached in a ViewHolder tag; recycled rows skip the findViewById lookups.
		if (convertView == null) {
			curView = mInflater.inflate(R.layout.cc_visitormessageitemlayout, null);
			holder = ViewHolder.findHolderCache(curView);
			curView.setTag(holder);
		} else {
			curView = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		NewlyContactsDto contactDTO = contacts.get(position);
		String sceneType = contactDTO.getSceneType();

		// Every call sets a background, because a recycled row would otherwise keep the one set
		// for a previous entry.
		if (contactDTO.isTop()) {
			curView.setBackgroundResource(R.drawable.cc_selector_message_item_top);
		} else {
			curView.setBackgroundResource(R.drawable.cc_selector_item_bg);
		}

		// A missing date shows the current time instead of leaving the field blank.
		holder.date.setText(DateUtil.formatDateTime(contactDTO.getDate() != null ? contactDTO.getDate()
				: new Date()));
		
		// Unread state starts from the entry. For the first fixed scene type, a stored flag for
		// the current user replaces it only when the entry is unread. For the second, status 0 or
		// 1 always takes the matching stored flag and overwrites the entry's own name, which is
		// then used as the row title below.
		boolean isRead = contactDTO.isRead();
		if("8239b3e5-1875-e97d-718e-f148cb510b58".equals(sceneType)){
			if(!isRead){
				isRead = setting.getCSIsRead(ContextDTO.getCurrentUserId());
			}
		}else if("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(sceneType)){
			if(contactDTO.getUserStatus() == 0){
				isRead = setting.isSceneMsgHasRead(ContextDTO.getCurrentUserId(), "20e19515-81a9-4e43-9c62-5fb3dd4e3895");
				contactDTO.setName("红包");
			}else if(contactDTO.getUserStatus() == 1){
				isRead = setting.getADCSIsRead(ContextDTO.getCurrentUserId());
				contactDTO.setName("红包助手");
			}
		}
		
		holder.messageHotPoint.setVisibility(isRead ? View.GONE : View.VISIBLE);
		contactDTO.setType(0);
		String name = contactDTO.getName();
		// Entries without a group id fall back to a fixed label when nameless, and system_msg
		// always uses its own label. Entries with a group id show the group name, or a fixed label
		// when it is empty.
		if (TextUtils.isEmpty(contactDTO.getSquareId())) {
			if (TextUtils.isEmpty(name)) {
				name = "手机网友";
			}
			if ("system_msg".equals(contactDTO.getSceneType())) {
				name = "系统消息";
			}
		} else {
			name = contactDTO.getSquareName();
			if (TextUtils.isEmpty(name)) {
				name = "群聊";
			}
		}
		
		holder.name.setText(name);

		// Group entries use a stored head URL per group id. The first two fixed scene types
		// (status 0 or 1 for the second) and system_msg clear the URL so only their built-in
		// drawable shows. Other entries keep their own URL with the default user image.
		int defResId = R.drawable.cc_user_header;
		String url = contactDTO.getHeadsculpture();
		if (!TextUtils.isEmpty(contactDTO.getSquareId())) {
			defResId = R.drawable.cc_ic_chat_square;
			url = setting.getSquareHead(contactDTO.getSquareId());
		}else{
			if ("8239b3e5-1875-e97d-718e-f148cb510b58".equals(contactDTO.getSceneType())) {
				defResId = R.drawable.cc_ic_communication_components;
				url="";
			}else if("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(contactDTO.getSceneType())){
				if(contactDTO.getUserStatus() == 0){
					defResId = R.drawable.cc_ic_precision_marketing;
					url = "";
				}else if(contactDTO.getUserStatus() == 1){
					defResId = R.drawable.cc_ic_precision_marketing_service;
					url = "";
				}
			}else if("system_msg".equals(contactDTO.getSceneType())){
				defResId = R.drawable.cc_ic_system_msg;
				url = "";
			}else if ("1920af7d-2aae-416c-a5e7-bcd108f91455".equals(contactDTO.getSceneType())) {
				defResId = R.drawable.cc_user_header;
			}else{
				name = contactDTO.getName();
				defResId = R.drawable.cc_user_header;
			}
		}

		holder.header.setImageResource(url, defResId);

		String img = contactDTO.getImg();
		String adSound = contactDTO.getSound();
		String msgContent = contactDTO.getMsgContent();
		
		// Preview priority: image, then voice, then text, then a group's welcome text, else blank.
		if (!TextUtils.isEmpty(img)) {
			holder.tvMsgContent.setText("[图片]");
		} else if(!TextUtils.isEmpty(adSound)){
			holder.tvMsgContent.setText("[语音]");
		}else if (!TextUtils.isEmpty(msgContent)) {
			// On first display, text containing both brackets shows blank while a conversion is
			// queued. After the handler refreshes the list, the cached result is shown.
			if (msgContent != null && (msgContent.contains("[") && msgContent.contains("]"))) {
				if (contactDTO.getSpannableString() == null) {
					holder.tvMsgContent.setText("");
					toSpannableString(contactDTO);
				} else {
					holder.tvMsgContent.setText(contactDTO.getSpannableString());
				}
			}  else {
				holder.tvMsgContent.setText(msgContent);
			}
		} else if (!TextUtils.isEmpty(contactDTO.getSquareId())) {
			String wel = contactDTO.getWelcomeDes();
			if (TextUtils.isEmpty(wel)) {
				wel = setting.getTopicWel(ContextDTO.getCurrentUserId(), contactDTO.getSquareId());
			}
			holder.tvMsgContent.setText(wel);
		} else {
			holder.tvMsgContent.setText("");
		}
		return curView;
	}

	/**
	 * Keeps the given list itself and sorts it in place, so the caller's list is reordered too. A
	 * null list is ignored and the current one stays.
	 */
	public synchronized void notifyData(List<NewlyContactsDto> contacts) {
		if (contacts != null) {
			this.contacts = contacts;
			Collections.sort(contacts, comparator);
			notifyDataSetChanged();
		}
	}

	public List<NewlyContactsDto> getAdapterListData() {
		return contacts;
	}

	public static class ViewHolder {

		private HeaderView header; // 头像
		private TextView name; // 姓名
		private TextView tvMsgContent; // 消息内容
		private ImageView messageHotPoint;
		private TextView date;
		private TextView num; // 显示数目

		public static ViewHolder findHolderCache(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.header = (HeaderView) convertView.findViewById(R.id.iv_header);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvMsgContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
			holder.messageHotPoint = (ImageView) convertView.findViewById(R.id.iv_message);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.num = (TextView) convertView.findViewById(R.id.tv_mes_num);

			return holder;
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so the
	 * refresh posted by worker tasks runs on that thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SPANNABLE_OK:
				notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};

	public static final int SPANNABLE_OK = 0X111;

	/**
	 * Runs on an executor thread: the entry's text is converted and stored on the entry before the
	 * handler is signalled, so the refresh finds the cached value.
	 */
	private void toSpannableString(final NewlyContactsDto dto) {
		excutor.appendTask(new BaseTask() {

			@Override
			public void doTask() throws JHException {
				String text = dto.getMsgContent();
				dto.setSpannableString(FaceConversionUtil.getInstace().getExpressionString(context, text));
				mHandler.sendEmptyMessage(SPANNABLE_OK);
			}
		});
	}
}
