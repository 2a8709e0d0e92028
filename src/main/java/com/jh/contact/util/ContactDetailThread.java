/*
 * Background task that saves one chat message and its session. For the user's own pending message
 * (comMeg UPLOADING, not TYPE_AD), it first uploads a local audio or picture file and swaps the
 * message text for the returned address. It then sends the message over the socket and records
 * SUCCESS or FAIL in comMeg. The record is saved afterwards either way, so the stored state
 * reflects the outcome; received messages go straight to saving.
 */
package com.jh.contact.util;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.exception.JHException;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 后台保存一条聊天记录及其会话。本人待发送的单聊/群聊消息（红包消息由红包聊天界面自己发送）
 * 先发到消息通道（语音、图片先上传），发送结果写入 comMeg 后再保存。
 */
public class ContactDetailThread extends BaseTask {
	private ChatMsgEntity entity;
	private Context context;

	public ContactDetailThread(ChatMsgEntity entity, Context context) {
		this.entity = entity;
		this.context = context;
	}

	@Override
	public void doTask() throws JHException {
		if (entity.isOurSelf() && entity.getMessageType() != ChatMsgEntity.TYPE_AD
				&& entity.getComMeg() == ChatMsgEntity.UPLOADING) {
			upload();
			// send() runs only while comMeg is still UPLOADING. If the upload's failed callback
			// has set FAIL, the message is saved as failed without being sent.
			if (entity.getComMeg() == ChatMsgEntity.UPLOADING) {
				send();
			}
		}
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		list.add(entity);
		// The detail record is written before the session entry, whether or not sending succeeded.
		ContactDetailHelper.getInstance().insert(list);
		NewlyContactsHelper.getInstance().insert(entity);
	}

	/** 语音、图片消息的内容是本地文件路径，上传后换成网络地址。 */
	private void upload() {
		final String path = entity.getMessage();
		// Text messages, empty paths and messages that already hold an "http" address are left as
		// they are, so a file uploaded earlier is not uploaded again.
		if ((entity.getType() != ChatMsgEntity.CHAT_MSG_TYPE_AUDIO && entity.getType() != ChatMsgEntity.CHAT_MSG_TYPE_PIC)
				|| TextUtils.isEmpty(path) || path.startsWith("http")) {
			return;
		}
		entity.setLocalPath(path);
		// The upload name is the part after the last "/": "/sdcard/cc/a.amr" gives "a.amr", and a
		// path with no "/" is used whole.
		UpLoadService.getInstance().syncRetryUploadTask(path, path.substring(path.lastIndexOf("/") + 1),
				GUID.getGUID(), new UploadListener() {
					@Override
					public void success(String localPath, String netPath) {
						entity.setMessage(netPath);
					}

					@Override
					public void failed(String localPath, Exception e) {
						entity.setComMeg(ChatMsgEntity.FAIL);
					}

					@Override
					public void setUploadedSize(float size) {
					}

					@Override
					public void setUpAllSize(float size) {
					}
				});
	}

	private void send() {
		String userId = ContextDTO.getCurrentUserId();
		String appId = AppSystem.getInstance().getAppId();
		ContactDTO contact = entity.getContactDTO();
		// A non-empty squareId makes this a group message. The command becomes Square_Send_Msg and
		// the target goes in the squareid header instead of touid/appid, so getContactDTO() is
		// needed only for one-to-one messages.
		boolean square = !TextUtils.isEmpty(entity.getSquareId());
		MessageBody body = new MessageBody();
		body.setMsgId(entity.getMsgid());
		// getDate() must be non-null here.
		body.setDate(entity.getDate().getTime());
		body.setFromid(userId);
		body.setUserName(ContextDTO.getUserName());
		body.setIconPath(AdvertiseSetting.getInstance().getVisitorHead(userId));
		body.setUserAppid(appId);
		body.setSceneType(entity.getSceneType());
		body.setType(entity.getType());
		body.setMessage(entity.getMessage());
		body.setUrl(entity.getUrl());
		body.setSoundtime(entity.getSoundTime());
		body.setSquareId(entity.getSquareId());
		body.setSquareAppid(entity.getSquareAppId());
		body.setSquareName(entity.getSquareName());
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("xns", "XNS_CHAT_MSG");
		headers.put("cmd", square ? "Square_Send_Msg" : "Chat_Send_Msg");
		headers.put("fromuid", userId);
		headers.put("fromAppid", appId);
		headers.put("msgid", entity.getMsgid());
		if (square) {
			headers.put("squareid", entity.getSquareId());
		} else {
			headers.put("touid", contact.getUserid());
			if (!TextUtils.isEmpty(contact.getUserAppId())) {
				headers.put("appid", contact.getUserAppId());
			}
		}
		try {
			// A null current user id is sent as "". SUCCESS means only that sendMessage returned
			// without throwing.
			SocketApi.getInstance(context).sendMessage(userId == null ? "" : userId, appId, headers,
					GsonUtil.format(body));
			entity.setComMeg(ChatMsgEntity.SUCCESS);
		} catch (Exception e) {
			entity.setComMeg(ChatMsgEntity.FAIL);
		}
	}
}
