/*
 * Handles chat-namespace socket packets by packet id for two commands. A send acknowledgement
 * passes its message id, ret value and parsed send time to sendCallBack. A pushed business message
 * carries a GBK payload holding a nested JSON array. For product type 4 with second type 2, each
 * item becomes a MessageBody tagged with a fixed scene type, remapped and enriched from stored
 * settings, and then delivered by handleMessage(MessageBody) to the executor, the notification
 * code and every observer. getInstance must run before registerPrecisionMessage, since it creates
 * socketApi.
 */
package com.jh.market.callback;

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
import com.jh.contact.service.MessageObserver;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.CCCommonUtils;
import com.jh.contact.util.ContactDetailThread;
import com.jh.contact.util.NetUtils;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.contact.util.SquareMessageHandler;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class PrecisionMessageHandler implements IMessageHandler {
	private static PrecisionMessageHandler instance = new PrecisionMessageHandler();
	/**
	 * Created lazily by getInstance; register and unregister dereference it.
	 */
	private static SocketApi socketApi;
	/**
	 * Keyed by class name, so a second observer of the same class replaces the first. Delivery
	 * follows registration order.
	 */
	private Map<String, MessageObserver> observers = new LinkedHashMap<String, MessageObserver>();
	private ConcurrenceExcutor excutor = new ConcurrenceExcutor(10);
	private AdvertiseSetting setting = AdvertiseSetting.getInstance();
	private SquareMessageHandler.CallBack sendCallBack;
	
	private PrecisionMessageHandler() {
		
	}
	public void addObserver(MessageObserver observer) {
		observers.put(observer.getClass().getName(), observer);
	}
	public void removeObserver(MessageObserver observer) {
		observers.remove(observer.getClass().getName());
	}
	public void clearAllObserver() {
		observers.clear();
	}
	public static PrecisionMessageHandler getInstance() {
		if (socketApi == null) {
			socketApi = SocketApi.getInstance(AppSystem.getInstance().getContext());
		}
		return instance;
	}

	public void registerPrecisionMessage() {
		socketApi.add(instance);
	}

	public void unregeditPrecisionMessage() {
		socketApi.remove(instance);
	}
	@Override
	public void handleMessage(MessagePacket message) {
		
	}
	
	@Override
	public void handleMessage(long packId) {
		// Any exception, including JSON and decoding errors, is printed and the rest of the packet
		// is dropped.
		try {
			String sXns = jni_socket_api.GetCommand(packId, "xns");
			String sCmd = jni_socket_api.GetCommand(packId, "cmd");
			String ret = jni_socket_api.GetCommand(packId, "ret");
			if (!isChatMsg(sXns)) {
				return;
			}
			
			// Acknowledgements are dropped while no callback is set.
			if (isPrecisionSendMsg(sCmd)) {
			    
			    String guid = jni_socket_api.GetCommand(packId, "msgid");
			    
			    String sendtime = jni_socket_api.GetCommand(packId, "sendtime");
                Date parseDate = CCCommonUtils.parseDate(sendtime);
			    
			    if (sendCallBack != null) {
			        sendCallBack.callBack(guid, ret, parseDate);
                }
			} else if(isPrecisionPushMsg(sCmd)) {
			    
			    // The body is read as raw bytes and decoded as GBK, unlike the other fields.
			    String sData = new String(jni_socket_api.GetCommand_GBK(packId, "msg"), "gbk");
			    String sendtime = jni_socket_api.GetCommand(packId, "sendtime");
			    String fromAppid = jni_socket_api.GetCommand(packId, "fromAppid");
			    String producttype = jni_socket_api.GetCommand(packId, "ProductType");
			    String productsecondtype = jni_socket_api.GetCommand(packId, "ProductSecondType");
			    String fromuid = jni_socket_api.GetCommand(packId, "fromuid");
			    
			    // Payloads not starting with '[' are ignored. Only the outer array's first element
			    // is read as the item list; for example, [[a,b],[c]] yields items a and b.
			    if (sData.startsWith("[")) {
			    	JSONArray array = new JSONArray(sData);
			    	if (array.length() > 0) {
			    		array = array.getJSONArray(0);
			    		Date parseDate = CCCommonUtils.parseDate(sendtime);
			    		for (int ii = 0; ii < array.length(); ii++) {
			    			String item = array.getString(ii);
			    			if ("4".equals(producttype) && "2".equals(productsecondtype)) {
								// A fixed character sequence is replaced by a space before
								// parsing.
								item = item.replaceAll("\ufffd6\ufffd2", " ");
								MessageBody msgBody = GsonUtil.fromJson(item, MessageBody.class);
								
								fromuid = msgBody.getFromid();
								
								// An unsupported type returns from the whole method, so the
								// packet's later items are not processed.
								if (!CCCommonUtils.isAdSupportedType(msgBody.getType())) {
									return;
								}
								
								// Swaps the ids. For a body with id "A" and fromid "B", fromid
								// becomes "A" and id becomes "B". The stored head URL and name
								// below are looked up by that new fromid.
								msgBody.setDate(parseDate.getTime());
								msgBody.setFromid(msgBody.getId());
								msgBody.setUserAppid(fromAppid);
								msgBody.setId(fromuid);
								msgBody.setSceneType("20e19515-81a9-4e43-9c62-5fb3dd4e3895");
								// Only source 0 takes stored values; empty stored values keep the
								// body's own.
								if(msgBody.getSource() == 0){
									
									String adHeadUrl = setting.getAdHeadUrl(ContextDTO.getCurrentUserId(), msgBody.getFromid());
									String adUserName = setting.getAdUserName(ContextDTO.getCurrentUserId(), msgBody.getFromid());

									if(!TextUtils.isEmpty(adHeadUrl)){
										msgBody.setIconPath(adHeadUrl);
									}
									if(!TextUtils.isEmpty(adUserName)){
										msgBody.setUserName(adUserName);
									}
								}
								
								handleMessage(msgBody);
			    			}
			    		}
			    	}
			    }
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private boolean isPrecisionSendMsg(String sCmd) {
		if ("Business_Send_Msg".equalsIgnoreCase(sCmd)) {
			return true;
		}
		return false;
	}
	private boolean isPrecisionPushMsg(String sCmd) {
		if ("Business_Push_Msg".equalsIgnoreCase(sCmd)) {
			return true;
		}
		return false;
	}
	private boolean isChatMsg(String sXns) {
		if ("XNS_CHAT_MSG".equalsIgnoreCase(sXns)) {
			return true;
		}
		return false;
	}
	
	/**
	 * A notification is shown only when the device is locked or the app is in the background. The
	 * stored ad read flag is then cleared, and each observer receives a one-element list.
	 */
	public void handleMessage(MessageBody msgBody) {
		
		excutor.appendTask(new ContactDetailThread(initChatMsgEntity(msgBody), AppSystem.getInstance().getContext()));
		
		List<MessageBody> messages = new ArrayList<MessageBody>();
		messages.add(msgBody);
		
		Context con = AppSystem.getInstance().getContext();
		if (NetUtils.isKeyguard(con) || !CCCommonUtils.isRunningForeground(con)) {
			NotificationUtilAdviews.getInstance().showNotification(messages);
		}
		
		setting.setADCSIsRead(ContextDTO.getCurrentUserId(), false);
		Set<Map.Entry<String, MessageObserver>> entrySet = observers.entrySet();
		for (Map.Entry<String, MessageObserver> entry : entrySet) {
			MessageObserver observer = entry.getValue();
			observer.onMessage(messages);
		}
	}
	
	/**
	 * Builds an incoming, unread, already successful ad-type entity owned by the current user. The
	 * contact's user id is the body's fromid and its ad target id is the body's id, matching the
	 * remapped body above; the body's source becomes userStatus.
	 */
	public static ChatMsgEntity initChatMsgEntity(MessageBody body) {
		ContactDTO contactDTO = new ContactDTO();
		contactDTO.setUserid(body.getFromid());//getFromid唯一身份标识，userId
		contactDTO.setName(body.getUserName());
		contactDTO.setSceneType(body.getSceneType());
		contactDTO.setUrl(body.getIconPath());
		contactDTO.setUserid(body.getFromid());
		contactDTO.setUserAppId(body.getUserAppid());
		contactDTO.setToADUserId(body.getId());
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(new Date(body.getDate()));
		entity.setUrl(body.getUrl());
		entity.setMessage(body.getMessage());
		entity.setUserid(ContextDTO.getCurrentUserId());
		entity.setType(body.getType());
		entity.setOurSelf(false);
		entity.setComMeg(ChatMsgEntity.SUCCESS);
		entity.setRead(false);
		entity.setContactDTO(contactDTO);
		entity.setMsgid(body.getMsgId());
		entity.setSoundTime(body.getSoundtime());
		entity.setSceneType("20e19515-81a9-4e43-9c62-5fb3dd4e3895");
		entity.setUserStatus(body.getSource());
		entity.setMessageType(ChatMsgEntity.TYPE_AD);
		return entity;
	}
	public SquareMessageHandler.CallBack getSendCallBack() {
		return sendCallBack;
	}
	public void setSendCallBack(SquareMessageHandler.CallBack sendCallBack) {
		this.sendCallBack = sendCallBack;
	}
	
}
