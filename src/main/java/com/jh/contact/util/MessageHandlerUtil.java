/*
 * One-to-one chat channel on the socket. chatHandler picks out Chat_Push_Msg packets and
 * readMessages turns each packet body into MessageBody objects. Each message is queued as a
 * ContactDetailThread to be saved, a notification is shown when the screen is locked or the app is
 * in the background, and MessageControler's observers get the list. isPacket, readMessages and
 * remind are shared with SquareMessageHandler.
 */
package com.jh.contact.util;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.service.MessageControler;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * 单聊消息通道：收到的 Chat_Push_Msg 解析成 MessageBody，保存后交给 MessageControler 的观察者。
 */
public class MessageHandlerUtil {
	private static MessageHandlerUtil instance = new MessageHandlerUtil();
	private ConcurrenceExcutor excutor = new ConcurrenceExcutor(5);

	/**
	 * Only the packId overload does any work; the MessagePacket overload is empty.
	 */
	private IMessageHandler chatHandler = new IMessageHandler() {
		@Override
		public void handleMessage(MessagePacket message) {
		}

		@Override
		public void handleMessage(long packId) {
			if (!isPacket(packId, "Chat_Push_Msg")) {
				return;
			}
			try {
				List<MessageBody> messages = readMessages(packId);
				if (messages.isEmpty()) {
					return;
				}
				for (MessageBody body : messages) {
					excutor.appendTask(new ContactDetailThread(toEntity(body), AppSystem.getInstance().getContext()));
				}
				remind(messages);
				MessageControler.getInstance().notifyObservers(messages);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public static MessageHandlerUtil getInstance() {
		return instance;
	}

	public void registerHandler(Context context) {
		SocketApi.getInstance(context).add(chatHandler);
	}

	public void unregisterHandler(Context context) {
		SocketApi.getInstance(context).remove(chatHandler);
	}

	static boolean isPacket(long packId, String cmd) {
		// Both the xns and the cmd headers must match, ignoring case.
		return "XNS_CHAT_MSG".equalsIgnoreCase(jni_socket_api.GetCommand(packId, "xns"))
				&& cmd.equalsIgnoreCase(jni_socket_api.GetCommand(packId, "cmd"));
	}

	/**
	 * 消息体是 GBK 编码的 JSON 数组，第一个元素是 MessageBody JSON 的数组；时间取包头的 sendtime。
	 */
	static List<MessageBody> readMessages(long packId) throws Exception {
		List<MessageBody> messages = new ArrayList<MessageBody>();
		String data = new String(jni_socket_api.GetCommand_GBK(packId, "msg"), "gbk");
		// A body that does not start with "[", or an empty array, yields an empty list, which
		// callers treat as nothing to do.
		if (!data.startsWith("[")) {
			return messages;
		}
		JSONArray array = new JSONArray(data);
		if (array.length() == 0) {
			return messages;
		}
		// Only the first element is used; for example, [[{...},{...}]] yields two messages.
		array = array.getJSONArray(0);
		// Every message in the packet gets the same date, taken from the packet's sendtime header,
		// replacing any date in the JSON. An unparsable sendtime becomes the current time.
		Date date = CCCommonUtils.parseDate(jni_socket_api.GetCommand(packId, "sendtime"));
		String fromAppid = jni_socket_api.GetCommand(packId, "fromAppid");
		for (int i = 0; i < array.length(); i++) {
			MessageBody body = GsonUtil.fromJson(array.getString(i), MessageBody.class);
			body.setDate(date.getTime());
			// The packet's fromAppid fills in only where a message has no userAppid of its own.
			if (TextUtils.isEmpty(body.getUserAppid())) {
				body.setUserAppid(fromAppid);
			}
			messages.add(body);
		}
		return messages;
	}

	/** 锁屏或在后台时显示通知。 */
	static void remind(List<MessageBody> messages) {
		Context con = AppSystem.getInstance().getContext();
		if (NetUtils.isKeyguard(con) || !CCCommonUtils.isRunningForeground(con)) {
			NotificationUtilAdviews.getInstance().showNotification(messages);
		}
	}

	/** 收到的消息转成未读的聊天记录。 */
	public static ChatMsgEntity toEntity(MessageBody body) {
		// The contact describes the sender, while userid below is set to the current user, who
		// owns the stored record.
		ContactDTO contact = new ContactDTO();
		contact.setUserid(body.getFromid());
		contact.setName(body.getUserName());
		contact.setUrl(body.getIconPath());
		contact.setSceneType(body.getSceneType());
		contact.setUserAppId(body.getUserAppid());
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setContactDTO(contact);
		entity.setDate(new Date(body.getDate()));
		entity.setMessage(body.getMessage());
		entity.setUrl(body.getUrl());
		entity.setType(body.getType());
		entity.setMsgid(body.getMsgId());
		entity.setSoundTime(body.getSoundtime());
		entity.setUserid(ContextDTO.getCurrentUserId());
		// Not our own and already SUCCESS, so ContactDetailThread only saves it; it stays unread
		// until opened.
		entity.setOurSelf(false);
		entity.setComMeg(ChatMsgEntity.SUCCESS);
		entity.setRead(false);
		// A null sceneType keeps the entity's default instead of overwriting it.
		if (body.getSceneType() != null) {
			entity.setSceneType(body.getSceneType());
		}
		entity.setSquareId(body.getSquareId());
		entity.setSquareAppId(body.getSquareAppid());
		entity.setSquareName(body.getSquareName());
		return entity;
	}
}
