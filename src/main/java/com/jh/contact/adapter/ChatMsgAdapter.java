/*
 * Binds a list of ChatMsgEntity rows to recycled row views, using one layout for all message
 * kinds. Audio rows play through AudioTool, picture rows show a local file or URL, and other rows
 * show text with emoticons, an optional image and a link. Callers share the list through getList
 * and, after changing it, call notifyChatDataSetChanged so CCCommonUtils.setShowTime re-marks
 * which rows show a time. At most one voice message is tracked as playing, and downloadSound fills
 * in local paths for received media in the background.
 */
package com.jh.contact.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.common.image.ImageLoader;
import com.jh.contact.R;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.CCCommonUtils;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.view.HeaderView;
import com.jh.exception.JHException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息列表：文字（含表情）、语音、图片；收到的在左，自己发的在右。
 */
public class ChatMsgAdapter extends BaseAdapter {

	protected Context context;
	private LayoutInflater inflater;
	private List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
	/**
	 * A non-empty squareId means a group chat, where received rows show the sender's name.
	 */
	private String squareId;
	/**
	 * The value system_msg switches the received-row avatar placeholder to the system icon.
	 */
	private String sceneType;
	/** 正在播放的语音 */
	private ChatMsgEntity playing;

	public ChatMsgAdapter(Context context, String squareId) {
		this.context = context;
		this.squareId = squareId;
		inflater = LayoutInflater.from(context);
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	/** 适配器自己的列表，调用方可直接增删后 notifyChatDataSetChanged */
	public List<ChatMsgEntity> getList() {
		return list;
	}

	public ChatMsgEntity getItemChat(int position) {
		return list.get(position);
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

	/** 重新标记显示时间的行后刷新 */
	public void notifyChatDataSetChanged() {
		setMessageDate(list);
		notifyDataSetChanged();
	}

	/** 加到末尾并滚动到最后 */
	public void addItem(ChatMsgEntity entity, ListView listView) {
		list.add(entity);
		notifyChatDataSetChanged();
		listView.setSelection(list.size() - 1);
	}

	/** 标记哪些消息显示时间，规则见 CCCommonUtils.setShowTime */
	public static void setMessageDate(List<ChatMsgEntity> msgs) {
		CCCommonUtils.setShowTime(msgs);
	}

	/** 停止语音播放动画 */
	public void stopAnim() {
		// Clears the entity's flag so the next bind shows the static icon; nothing happens when
		// nothing is playing.
		if (playing != null) {
			playing.setPlay(false);
			playing = null;
			notifyDataSetChanged();
		}
	}

	/**
	 * 后台把收到的语音/图片（message 为网址）下载到 dir，设为 localPath 后刷新；失败时最多再试两次。
	 */
	public void downloadSound(final ChatMsgEntity entity, final int times, final String dir) {
		final String url = entity.getMessage();
		// Only messages whose text starts with http, which includes https, are downloaded; local
		// paths and empty messages are ignored.
		if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
			return;
		}
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				// The file name is the URL's hash in hex plus .amr for audio or .jpg otherwise, so
				// a repeated URL maps to the same file and an existing file is reused without
				// downloading.
				File file = new File(dir, Integer.toHexString(url.hashCode())
						+ (entity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO ? ".amr" : ".jpg"));
				if (!file.exists()) {
					ImageLoader.download(url, file);
				}
				entity.setLocalPath(file.getAbsolutePath());
			}

			@Override
			public void success() {
				super.success();
				notifyDataSetChanged();
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				// If the first call passes times 0, attempts run with 0, 1 and 2, three in all.
				if (times < 2) {
					downloadSound(entity, times + 1, dir);
				}
			}
		});
	}

	/** 消息中链接打开的地址 */
	protected String getLink(ChatMsgEntity entity) {
		return entity.getUrl();
	}

	/** 语音/图片的本地文件，没有时用 message（网址或本地路径） */
	private static String mediaPath(ChatMsgEntity e) {
		String local = e.getLocalPath();
		// A recorded local path is used only while the file still exists; otherwise the message
		// text is used as it is.
		if (!TextUtils.isEmpty(local) && new File(local).exists()) {
			return local;
		}
		return e.getMessage();
	}

	private void playVoice(ChatMsgEntity entity) {
		// Tapping the playing message only stops it; tapping another one stops the current
		// playback first, marks the new one read and plays it.
		boolean same = entity == playing;
		stopAnim();
		AudioTool.getInstance().StopPlayRecord();
		if (same) {
			return;
		}
		entity.setRead(true);
		// The play flag and playing are set only when AudioTool reports that playback started, and
		// the completion listener clears them through stopAnim. notifyDataSetChanged runs either
		// way so the read state is redrawn.
		if (AudioTool.getInstance().playRecord(mediaPath(entity), new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopAnim();
			}
		})) {
			entity.setPlay(true);
			playing = entity;
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		// Rows are recycled, so each bind resets every view it may change, including the tip and
		// row visibility and all four content views.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cc_v_chat_row, null);
			h = new Holder(convertView);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		final ChatMsgEntity e = list.get(position);
		// dateChar is set by setMessageDate; null means this row shows no time.
		h.time.setVisibility(e.getDateChar() == null ? View.GONE : View.VISIBLE);
		h.time.setText(e.getDateChar());
		// These rows show only the tip text and return before avatars, content and listeners are
		// bound.
		if (e.getType() == 50) { // 服务号欢迎语
			h.tip.setVisibility(View.VISIBLE);
			h.tip.setText(e.getMessage());
			h.row.setVisibility(View.GONE);
			return convertView;
		}
		h.tip.setVisibility(View.GONE);
		h.row.setVisibility(View.VISIBLE);

		boolean self = e.isOurSelf();
		h.row.setGravity(self ? Gravity.RIGHT : Gravity.LEFT);
		h.body.setBackgroundResource(self ? R.drawable.cc_v_bubble_right : R.drawable.cc_v_bubble_left);
		h.headLeft.setVisibility(self ? View.GONE : View.VISIBLE);
		h.headRight.setVisibility(self ? View.VISIBLE : View.GONE);
		// The failure marker appears only on your own messages whose send state is FAIL.
		h.fail.setVisibility(self && e.getComMeg() == ChatMsgEntity.FAIL ? View.VISIBLE : View.GONE);
		ContactDTO contact = e.getContactDTO();
		if (self) {
			h.headRight.setImageResource(AdvertiseSetting.getInstance().getVisitorHead(ContextDTO.getCurrentUserId()),
					R.drawable.cc_user_header);
		} else {
			h.headLeft.setImageResource(contact == null ? null : contact.getUrl(),
					"system_msg".equals(sceneType) ? R.drawable.cc_ic_system_msg : R.drawable.cc_user_header);
		}
		// Names appear only for received messages in a group chat that carry a contact.
		boolean showName = !self && !TextUtils.isEmpty(squareId) && contact != null;
		h.name.setVisibility(showName ? View.VISIBLE : View.GONE);
		h.name.setText(showName ? contact.getName() : null);

		h.text.setVisibility(View.GONE);
		h.image.setVisibility(View.GONE);
		h.voice.setVisibility(View.GONE);
		h.url.setVisibility(View.GONE);
		if (e.getType() == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
			h.voice.setVisibility(View.VISIBLE);
			h.voiceLen.setText(e.getSoundTime() + "\"");
			// The animated drawable is started explicitly; playVoice and stopAnim flip isPlay and
			// refresh the list, which rebinds this icon.
			h.voiceIcon.setImageResource(e.isPlay() ? R.drawable.cc_v_voice_anim : R.drawable.cc_v_voice);
			if (e.isPlay()) {
				((AnimationDrawable) h.voiceIcon.getDrawable()).start();
			}
			// The listener is set on each bind and captures this row's entity, so a recycled view
			// never plays an earlier row's message.
			h.voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playVoice(e);
				}
			});
		} else if (e.getType() == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
			h.image.setVisibility(View.VISIBLE);
			h.image.setImageResource(mediaPath(e), R.drawable.cc_v_image_default);
		} else {
			String msg = e.getMessage();
			if (!TextUtils.isEmpty(msg)) {
				// Emoticon conversion runs only when the text has both brackets, and its result is
				// cached on the entity so later binds reuse it.
				if (e.getSpannableString() == null && msg.contains("[") && msg.contains("]")) {
					e.setSpannableString(FaceConversionUtil.getInstace().getExpressionString(context, msg));
				}
				h.text.setVisibility(View.VISIBLE);
				h.text.setText(e.getSpannableString() != null ? e.getSpannableString() : msg);
			}
			// The image URL takes precedence over the local path.
			String img = !TextUtils.isEmpty(e.getImg()) ? e.getImg() : e.getLocalPath();
			if (!TextUtils.isEmpty(img)) {
				h.image.setVisibility(View.VISIBLE);
				h.image.setImageResource(img, R.drawable.cc_v_image_default);
			}
			final String link = e.getUrl();
			if (!TextUtils.isEmpty(link)) {
				h.url.setVisibility(View.VISIBLE);
				h.url.setText(link);
				h.url.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Subclasses can override getLink; FLAG_ACTIVITY_NEW_TASK is added because
						// context may not be an Activity.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getLink(e)));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	private static class Holder {
		TextView time, tip, name, text, voiceLen, url, fail;
		LinearLayout row, body, voice;
		HeaderView headLeft, headRight, image;
		ImageView voiceIcon;

		Holder(View v) {
			time = (TextView) v.findViewById(R.id.cc_v_chat_time);
			tip = (TextView) v.findViewById(R.id.cc_v_chat_tip);
			row = (LinearLayout) v.findViewById(R.id.cc_v_chat_row);
			headLeft = (HeaderView) v.findViewById(R.id.cc_v_chat_head_left);
			headRight = (HeaderView) v.findViewById(R.id.cc_v_chat_head_right);
			fail = (TextView) v.findViewById(R.id.cc_v_chat_fail);
			body = (LinearLayout) v.findViewById(R.id.cc_v_chat_body);
			name = (TextView) v.findViewById(R.id.cc_v_chat_name);
			text = (TextView) v.findViewById(R.id.cc_v_chat_text);
			image = (HeaderView) v.findViewById(R.id.cc_v_chat_image);
			voice = (LinearLayout) v.findViewById(R.id.cc_v_chat_voice);
			voiceIcon = (ImageView) v.findViewById(R.id.cc_v_chat_voice_icon);
			voiceLen = (TextView) v.findViewById(R.id.cc_v_chat_voice_len);
			url = (TextView) v.findViewById(R.id.cc_v_chat_url);
		}
	}
}
