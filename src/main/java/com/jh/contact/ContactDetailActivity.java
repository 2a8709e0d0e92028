/*
 * Chat screen for a one-to-one conversation or a group, chosen by whether the squareid extra is
 * empty. onCreate sets up the ContactDetailView before loading its first page and subscribing to
 * MessageControler and SquareMessageHandler; onDestroy unsubscribes from both and stops audio.
 * onMessage keeps the incoming messages that belong to this conversation and hands them to the
 * view on the UI thread.
 */
package com.jh.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jh.app.util.BaseActivity;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.service.MessageControler;
import com.jh.contact.service.MessageObserver;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.ContactActivityManager;
import com.jh.contact.util.MessageHandlerUtil;
import com.jh.contact.util.SquareMessageHandler;
import com.jh.contact.view.ContactDetailView;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面：单聊（extra "ContactDTO"、"scene_type"）或群聊（extra "squareid"、"squareName"、
 * "isSpecialAppSquare"），内容由ContactDetailView显示。
 */
public class ContactDetailActivity extends BaseActivity implements MessageObserver {

	private ContactDetailView detailView;
	private ContactDTO contact;
	/**
	 * Empty or null means one-to-one mode, and onMessage picks its filter from it.
	 */
	private String squareId;

	/**
	 * 打开群聊
	 */
	public static void startActivity(Context context, String squareId, String squareName, boolean isQYH) {
		Intent intent = new Intent(context, ContactDetailActivity.class);
		intent.putExtra("squareid", squareId);
		intent.putExtra("squareName", squareName);
		intent.putExtra("isSpecialAppSquare", isQYH);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
		// context.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContactActivityManager.addActivity(this);
		Intent intent = getIntent();
		squareId = intent.getStringExtra("squareid");
		detailView = new ContactDetailView(this);
		setContentView(detailView);
		if (TextUtils.isEmpty(squareId)) {
			contact = (ContactDTO) intent.getSerializableExtra("ContactDTO");
			detailView.setContactDto(contact);
			detailView.setSceneType(intent.getStringExtra("scene_type"));
			setTitle(contact.getName());
		} else {
			String squareName = intent.getStringExtra("squareName");
			setTitle(TextUtils.isEmpty(squareName) ? "群聊" : squareName);
			// 群聊中自己发的消息以当前用户为联系人（会话记录要用）
			contact = new ContactDTO();
			contact.setUserid(ContextDTO.getCurrentUserId());
			contact.setName(ContextDTO.getUserName());
			detailView.setContactDto(contact);
		}
		// 会话与场景设置好后再加载首页
		detailView.getFristPage();
		MessageControler.getInstance().addObserver(this);
		SquareMessageHandler.getInstance().addObserver(this);
	}

	/**
	 * 把属于本会话的新消息交给聊天界面
	 */
	@Override
	public boolean onMessage(List<MessageBody> messages) {
		String userId = ContextDTO.getCurrentUserId();
		final List<ChatMsgEntity> entities = new ArrayList<ChatMsgEntity>();
		// Join/quit notices and the current user's own messages are dropped. In one-to-one mode a
		// message must have no square id, come from this contact and carry the same scene, where
		// scene() lets null match empty. In group mode only the square id must match.
		for (MessageBody body : messages) {
			if (body.getType() == ChatMsgEntity.CHAT_MSG_TYPE_JOIN_QUIT
					|| (userId != null && userId.equals(body.getFromid()))) {
				continue;
			}
			if (TextUtils.isEmpty(squareId)) {
				if (!TextUtils.isEmpty(body.getSquareId()) || !TextUtils.equals(contact.getUserid(), body.getFromid())
						|| !TextUtils.equals(scene(detailView.getSceneType()), scene(body.getSceneType()))) {
					continue;
				}
			} else if (!squareId.equals(body.getSquareId())) {
				continue;
			}
			ChatMsgEntity entity = MessageHandlerUtil.toEntity(body);
			// 语音消息默认未读
			entity.setRead(body.getType() != ChatMsgEntity.CHAT_MSG_TYPE_AUDIO);
			entities.add(entity);
		}
		// Only the view update is posted with runOnUiThread, so this method may be called from a
		// background thread; nothing is posted when no message matched.
		if (!entities.isEmpty()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (ChatMsgEntity entity : entities) {
						detailView.getSendMessCall().msgCall(entity);
					}
				}
			});
		}
		return false;
	}

	private static String scene(String sceneType) {
		return sceneType == null ? "" : sceneType;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 从通知栏进入时返回首页
		if (getIntent().getIntExtra("fromType", 0) == 1) {
			try {
				Intent intent = new Intent(this, Class.forName(AdvertiseSetting.getInstance().getHomePaper()));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Both message sources are unsubscribed so they stop calling this finished screen.
		ContactActivityManager.removeActivity(this);
		MessageControler.getInstance().removeObserver(this);
		SquareMessageHandler.getInstance().removeObserver(this);
		AudioTool.getInstance().StopPlayRecord();
		super.onDestroy();
	}
}
