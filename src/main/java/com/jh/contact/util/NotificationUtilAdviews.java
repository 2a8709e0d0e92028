/*
 * Builds and posts one combined status-bar notification for incoming chat and advertiser messages,
 * held in a single shared instance. Messages arrive either as an AdvertiseMessageDto passed
 * straight to showNotification, or as a MessageBody batch that is queued to a main-looper Handler,
 * converted and then shown one at a time. Each shown message can be added to a shared pending
 * list. The state code intoType is kept across calls until cancelNotification resets it. As
 * messages pile up it is narrowed, and it decides which activity a tap opens and what title and
 * ticker text appear. init must run before any Notification field is used, so showNotification and
 * the three setters call it first.
 */
package com.jh.contact.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.R;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ContactDTO;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationUtilAdviews {
	/**
	 * Fallback title used when the sender name is empty, in cases 1, 3, 5 and 6.
	 */
	private static final String DEFAULT_NAME = "手机网友";

	/**
	 * Created eagerly when the class loads, so the field initializers below also run at that
	 * point.
	 */
	private static NotificationUtilAdviews instance = new NotificationUtilAdviews();

	private Notification mNotification;
	private PendingIntent mPendingIntent;
	private NotificationManager mNotificationManager;
	private Intent mIntent;
	private boolean soundEnable = true;
	private boolean VibrateEnable = true;

	/**
	 * Read once, when the instance is built, so AppSystem must already hold a context by then;
	 * init later calls getSystemService on it.
	 */
	private Context mContext = AppSystem.getInstance().getContext();

	// 自己定义的 Notification 的 ID,用来刷新UI或者取消 Notification
	private static int notificationID = R.layout.cc_contactdetailview;
	/**
	 * Messages counted in the current notification. It stays null until init, and init uses that
	 * null as its "not yet initialized" test. Only cancelNotification empties it.
	 */
	private List<AdvertiseMessageDto> list;
	private static final AdvertiseSetting setting = AdvertiseSetting.getInstance();
	/**
	 * Time of the last cancel-before-repost, so the old notification is cancelled at most once per
	 * 5000 ms window.
	 */
	private long durationTime = 0;
	/**
	 * These four class names are resolved by reflection with Class.forName whenever an intent is
	 * built.
	 */
	private String adListActivity = "com.jh.market.contact.activity.AdvertisiterListActivity";
	private String adChatActivity = "com.jh.market.contact.activity.AdvertisiterChatActivity";
	private String contactDetailActivity = "com.jh.contact.ContactDetailActivity";
	private String mainContactActivity = "com.jh.market.contact.activity.HomePagerActivity";
	/**
	 * 进入哪个分类
	 * -1:空 1:单聊 2:群聊 3:红包 4:红包列表 5:系统消息  6:多类型  7多类型红包和红包助手
	 */
	private int intoType = -1;

	/**
	 * Home activity class, resolved from setting.getHomePaper() in init and cached across calls.
	 */
	private static Class<?> marketMainActivity = null;

	/**
	 * Bodies queued by showNotification(List) are converted and shown here, so that path always
	 * runs on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			MessageBody entity = (MessageBody) msg.obj;
			AdvertiseMessageDto dto = messageBody2AdvertiseMessageDto(entity);
			NotificationUtilAdviews.this.showNotification(dto);
		}
	};
	private String intoClazz=null;

	public static NotificationUtilAdviews getInstance() {
		return instance;
	}

	/**
	 * Adds the message to the pending list, works out the state code, builds the tap intent, title
	 * and ticker, and posts under the one fixed notification ID. When notifications are turned off
	 * for the current user, it clears everything instead.
	 */
	public void showNotification(AdvertiseMessageDto dto) {
		init();
		// userappid 可能为空
		if (TextUtils.isEmpty(dto.getUserAppid())) {
			// Filled in so that the app-id comparison in state 1 below never calls equals on a
			// null value.
			dto.setUserAppid(AppSystem.getInstance().getAppId());
		}
		// Square messages take that square's sound and vibrate settings; all other messages take
		// the current user's settings.
		if (!TextUtils.isEmpty(dto.getSquareId())) {
			soundEnable = setting.isSquareNotifySound(ContextDTO.getCurrentUserId(), dto.getSquareId());
			VibrateEnable = setting.isSquareNotifyVibrate(ContextDTO.getCurrentUserId(), dto.getSquareId());
		} else {
			soundEnable = setting.isNotifySound(ContextDTO.getCurrentUserId());
			VibrateEnable = setting.isNotifyVibrate(ContextDTO.getCurrentUserId());
		}
		// Applied to the shared Notification before it is posted, so the alert style follows the
		// latest message.
		changeNotificationInfo(soundEnable, VibrateEnable);

		// 开启通知推送
		if (setting.isNotifyShow(ContextDTO.getCurrentUserId())) {
			if (setting.isSquareNotifyShow(ContextDTO.getCurrentUserId(), dto.getSquareId())) {
				// A message is counted only when the square setting allows it, so numberMessage
				// can stay unchanged for a square that is muted.
				list.add(dto);
			}
			long currentTime = System.currentTimeMillis();
			// Example: if the last cancel was at 10000 and now is 13000, the gap of 3000 is under
			// 5000, so the notification is updated in place. At 15000 it is cancelled and posted
			// again, which lets it alert again despite FLAG_ONLY_ALERT_ONCE.
			if (currentTime - durationTime >= 5000) {
				mNotificationManager.cancel(notificationID);
				durationTime = currentTime;
			}
			String title = dto.getUserName();
			String ticker = "";
			int numberMessage = list.size();
			
			// 广告需要判断  
			// 如果有多条消息 提示信息应该是多条消息
			for (AdvertiseMessageDto m : list) {
				// Order of precedence: a non-empty square ID gives 2, the fixed scene-type ID
				// gives 3, "system_msg" gives 5, and anything else gives 1.
				if (intoType == -1){
					String squareId  = dto.getSquareId();
					if(!TextUtils.isEmpty(squareId)){
						intoType = 2;
					}else if("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(dto.getSceneType())){
						intoType = 3;
					}else if("system_msg".equals(dto.getSceneType())){
						intoType = 5;
					}else{
						intoType = 1;
					}
				} else if (intoType == 1) {
					String userappid = dto.getUserAppid();
					String fromid = dto.getFromid();
					String sceneType = dto.getSceneType();
					// State 1 holds only while scene type, app ID and sender all match.
					if (!TextUtils.isEmpty(sceneType) && sceneType.equals(m.getSceneType()) && userappid.equals(m.getUserAppid()) && fromid.equals(m.getFromid())) {
					} else {
						intoType = 6;
						break;
					}
				} else if (intoType == 2) {
					String squareId = dto.getSquareId();
					if (TextUtils.isEmpty(squareId) || !squareId.equals(m.getSquareId())) {
						intoType = 6;
						break;
					}
				}else if(intoType==3){
					if(!"20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(dto.getSceneType())){
						intoType = 6;
						break;
					}else{//是否是红包
						// State 3 needs the same user status. A different sender moves it to 4
						// when the status is 0, or to 7 when the status is 1 and the group IDs
						// differ. The same sender keeps 3. The loop does not break here, so any
						// remaining messages are checked under the new state.
						if(dto.getUserStatus()==m.getUserStatus()){//用户状态 红包类型是否一致
							if(!dto.getFromid().equals(m.getFromid())){//发送人是否一致
								if(dto.getUserStatus()==1){//是则查看群id是否一致
									String groupFromid =  dto.getToADUserId();
									if(groupFromid!=null&&!groupFromid.equals(m.getToADUserId())){
										intoType = 7;
									}
								}else if(dto.getUserStatus()==0){//红包类型一致，可是发送人不一致，则进入红包界面
									intoType = 4;
								}
							}
						}else{//不一致
							intoType = 6;
							break;
						}
					}
				}else if(intoType==4){
					if(!"20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(dto.getSceneType())){
						intoType = 6;
						break;
					}else if(dto.getUserStatus()!=m.getUserStatus()){
						intoType = 6;
						break;
					}
				}else if(intoType==5){
					if(!"system_msg".equals(dto.getSceneType())){
						intoType = 6;
						break;
					}
				}else if(intoType==7){
					if(!"20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(dto.getSceneType())){
						intoType = 6;
						break;
					}else{
						if(dto.getUserStatus()!=m.getUserStatus()){
							intoType = 6;
							break;
						}
					}
				}else if (intoType == 6){
					break;
				}
			}
			// Filled in and sent only by cases 1 and 3.
			ContactDTO contactDto = new ContactDTO();
			// Each case builds a new mIntent. If the list is empty, intoType can stay -1, and the
			// default branch keeps the previous mIntent and an empty ticker.
			switch (intoType) {
			case 1://单聊
				contactDto.setName(dto.getUserName());
				contactDto.setUrl(dto.getIconPath());
				contactDto.setUserid(dto.getFromid());
				contactDto.setMsgId(dto.getMsgid());
				contactDto.setSceneType(dto.getSceneType());
				contactDto.setUserAppId(dto.getUserAppid());
				mIntent = new Intent();
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("fromType", 1);
				mIntent.putExtra("scene_type", dto.getSceneType());
				mIntent.putExtra("ContactDTO", contactDto);
				try {
					// If the class cannot be found, the error is only printed and the intent is
					// left with no target component.
					Class<?> clazz=Class.forName(contactDetailActivity);
					mIntent.setClass(
							mContext,clazz);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				// With more than one counted message the ticker shows the count; otherwise it
				// previews this message.
				if (numberMessage > 1) {
					ticker = "您有" + numberMessage + "条新消息";
				} else {
					ticker = setSingleContactNotify(dto);
				}
				if(TextUtils.isEmpty(title)){
					title = DEFAULT_NAME;
				}
				break;
			case 2://群聊
				String squareName = dto.getSquareName();
				if (squareName == null) {
					squareName = "群聊";
				}
				title = squareName;
				mIntent = new Intent();
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("scene_type", dto.getSceneType());
				boolean isSpecialAppSquare= false;
				// Marked as a special app square when the message carries a square app ID.
				if(!TextUtils.isEmpty(dto.getSquareAppId())){
					isSpecialAppSquare = true;					
				}
				mIntent.putExtra("squareid", dto.getSquareId());
				mIntent.putExtra("isSpecialAppSquare", isSpecialAppSquare);
				mIntent.putExtra("squareName", squareName);
				mIntent.putExtra("fromType", 1);
				try {
					Class<?> clazz=Class.forName(contactDetailActivity);
					mIntent.setClass(
							mContext,clazz);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (numberMessage > 1) {
					ticker = "您有" + numberMessage + "条新消息";
				} else {
					ticker = setSingleContactNotify(dto);
				}
				break;
			case 3://红包
				contactDto.setName(dto.getUserName());
				contactDto.setUrl(dto.getIconPath());
				contactDto.setUserid(dto.getFromid());
				contactDto.setMsgId(dto.getMsgid());
				contactDto.setSceneType(dto.getSceneType());
				contactDto.setUserAppId(dto.getUserAppid());
				contactDto.setToADUserId(dto.getToADUserId());
				mIntent = new Intent();
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("scene_type", dto.getSceneType());
				mIntent.putExtra("fromType", 1);
				mIntent.putExtra("ContactDTO", contactDto);
				mIntent.putExtra("user_status", dto.getUserStatus());
				try {
					Class<?> clazz=Class.forName(adChatActivity);
					mIntent.setClass(
							mContext,clazz);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (numberMessage > 1) {
					ticker = "您有" + numberMessage + "条新消息";
				} else {
					ticker = setSingleContactNotify(dto);
				}
				if(TextUtils.isEmpty(title)){
					title = DEFAULT_NAME;
				}
				break;
			case 4://红包列表
				ticker =  "您有" + numberMessage + "条新消息";
				title = "新消息";
				mIntent = new Intent();
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The list screen gets status 0 here, while case 7 sends status 1.
				mIntent.putExtra("user_status",
						0);
				try {
					Class<?> clazz=Class.forName(adListActivity);							
					mIntent.setClass(
							mContext,clazz);
					// setFlags overwrites the two flags added above, leaving only
					// FLAG_ACTIVITY_CLEAR_TOP on this intent.
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent.putExtra(
							"scene_type",
					        "20e19515-81a9-4e43-9c62-5fb3dd4e3895");
					mIntent.putExtra("scene_name", "红包");
					mIntent.putExtra("fromType", 1);
				} catch (Exception e) {
					e.printStackTrace();
				}				
				break;
			case 5://系统消息
				// System messages open a built-in contact whose user ID and scene type are both
				// "system_msg".
				ContactDTO dto1 = new ContactDTO();
				dto1.setUserid("system_msg");
				dto1.setName("系统消息");
				dto1.setUrl(dto.getIconPath());
				dto1.setSceneType("system_msg");
				dto1.setUserAppId(dto.getUserAppid());
				mIntent = new Intent();
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("scene_type", dto.getSceneType());
				mIntent.putExtra("fromType", 1);
				mIntent.putExtra("ContactDTO", dto1);
				try {
					Class<?> clazz=Class.forName(contactDetailActivity);							
					mIntent.setClass(
							mContext,clazz);
				} catch (Exception e) {
					e.printStackTrace();
				}
				title = "系统消息";
				if (numberMessage > 1) {
					ticker = "您有" + numberMessage + "条新消息";
				} else {
					ticker = setSingleContactNotify(dto);
				}
				if(TextUtils.isEmpty(title)){
					title = DEFAULT_NAME;
				}
				break;
			case 6://多类型
				try {
					mIntent = new Intent();
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Class<?> clazz=Class.forName(mainContactActivity);							
					mIntent.setClass(
							mContext,clazz);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// With a single message, the title stays the sender name.
				if(numberMessage > 1){
					ticker = "您有" + numberMessage + "条新消息";
					title = "新消息";
				}else{
					ticker = setSingleContactNotify(dto);
				}
				if(TextUtils.isEmpty(title)){
					title = DEFAULT_NAME;
				}
				break;
			case 7://多类型红包或者红包助手
				title = "新消息";
				ticker =  "您有" + numberMessage + "条新消息";
				mIntent = new Intent();
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("user_status",
						1);
				try {
					Class<?> clazz=Class.forName(adListActivity);							
					mIntent.setClass(
							mContext,clazz);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent.putExtra(
							"scene_type",
					         "20e19515-81a9-4e43-9c62-5fb3dd4e3895");
					mIntent.putExtra("scene_name", "红包助手");
					mIntent.putExtra("fromType", 1);
				} catch (Exception e) {
					e.printStackTrace();
				}	
				break;
			default:
				break;
			}

			// For the same target activity, request code 0 with FLAG_UPDATE_CURRENT reuses the
			// existing PendingIntent and overwrites its extras with this message's extras.
			mPendingIntent = PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.when = System.currentTimeMillis();
			mNotification.tickerText = ticker;
			mNotification.contentIntent = mPendingIntent;
			// The title and text are written straight into extras, which is where the system reads
			// them for display.
			mNotification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
			mNotification.extras.putCharSequence(Notification.EXTRA_TEXT, ticker);

			// Square messages are posted only when that square allows notifications. Other
			// messages are posted whenever notifications are on for the user.
			if (!TextUtils.isEmpty(dto.getSquareId())) {
				if (setting.isSquareNotifyShow(ContextDTO.getCurrentUserId(), dto.getSquareId())) {
					mNotificationManager.notify(notificationID, mNotification);
				}
			} else {
				mNotificationManager.notify(notificationID, mNotification);
			}
		} else {
			// 关闭通知推送
			NotificationUtilAdviews.getInstance().cancelNotification();
		}
	}

	/**
	 * Picks the preview text. Type 2 gives the voice tag and type 3 the image tag. Otherwise it
	 * uses the received body, then the first content item's text, and falls back to the image tag.
	 * Example: type 1 with body "hi" gives "hi"; type 1 with an empty body and no content gives
	 * the image tag.
	 */
	private String setSingleContactNotify(AdvertiseMessageDto dto) {
		String ticker;
		if (dto.getType() == 2) {
			ticker = "[语音]";
		} else if (dto.getType() == 3) {
			ticker = "[图片]";
		} else {
			String receiveMsgbody = dto.getReceiveMsgbody();
			if(!TextUtils.isEmpty(receiveMsgbody)){
				ticker = receiveMsgbody;
			}else if(dto.getContent() == null || dto.getContent().isEmpty()){
				// A body converted from a MessageBody has no content list.
				ticker = "[图片]";
			}else{
				// When the message body is empty the first content item is read as a MessageDetal.
				AdvertiseMessageDto.MessageDetal detal = dto.getContent().get(0);
				if(!TextUtils.isEmpty(detal.getText())){
					ticker = detal.getText();
				}else{
					ticker = "[图片]";
				}
			}
		}
		return ticker;
	}

	/**
	 * Queues every body as its own message, so a batch produces one showNotification call per
	 * entry, in order.
	 */
	public void showNotification(List<MessageBody> entitys) {
		for (MessageBody en : entitys) {
			mHandler.sendMessage(mHandler.obtainMessage(0, en));
		}
	}

	/**
	 * Copies the MessageBody fields into a new AdvertiseMessageDto.
	 */
	private AdvertiseMessageDto messageBody2AdvertiseMessageDto(MessageBody entity) {
		AdvertiseMessageDto dto = new AdvertiseMessageDto();
		dto.setType(entity.getType());
		dto.setFromid(entity.getFromid());
		dto.setSquareId(entity.getSquareId());
		dto.setReceiveMsgbody(entity.getMessage());
		dto.setUserName(entity.getUserName());
		dto.setIconPath(entity.getIconPath());
		dto.setMsgid(entity.getMsgId());
		dto.setSoundtime(entity.getSoundtime());
		long entityDate = entity.getDate();
		Date date = new Date();
		// A date of zero or less is replaced with the current time.
		if(entityDate>0)
			date = new Date(entityDate);
		dto.setDate(date);
		dto.setSceneType(entity.getSceneType());
		dto.setUserAppid(entity.getUserAppid());
		dto.setSquareName(entity.getSquareName());
		// The body's source becomes the user status that the state checks in showNotification
		// compare.
		dto.setUserStatus(entity.getSource());
		//广告用的，id为群Id
		dto.setToADUserId(entity.getId());
		return dto;
	}

	/**
	 * Runs its body once, while list is still null. It sets up the manager, a default intent to
	 * the home activity, and the Notification with its icon and flags.
	 */
	private void init() {
		if (list == null) {
			list = new ArrayList<AdvertiseMessageDto>();
			mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			mIntent = new Intent();
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if (marketMainActivity == null) {
				try {
					marketMainActivity = Class.forName(setting.getHomePaper());
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}

			// If the home class lookup failed, marketMainActivity stays null and the intent keeps
			// no class.
			if (marketMainActivity != null) {
				// The default intent carries from_notice, and showNotification replaces it for
				// every state except the default case.
				mIntent.setClass(mContext, marketMainActivity);
			}
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("from_notice", true);

			mPendingIntent = PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification = new Notification();
			mNotification.icon = R.drawable.ic_launcher;
			
			changeNotificationInfo(soundEnable, VibrateEnable);

			// Without FLAG_ONLY_ALERT_ONCE, every in-place update would sound and vibrate again.
			mNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			// 提示信息后自动清除
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
	}

	/**
	 * 判断通知栏上是否有消息
	 * 
	 * @return true 有消息，false 消息已经全部被清空
	 */
	public boolean isNotificationChatMsg() {
		// True when at least one message has been counted since the last cancel.
		return list != null && !list.isEmpty();
	}

	/**
	 * Returns the live list itself, which is null before init has run.
	 */
	public List<AdvertiseMessageDto> getNotificationChatMsgList() {
		return list;
	}

	/**
	 * 取消提示信息
	 */
	public void cancelNotification() {
		// Does nothing before init. Resetting intoType makes the next message start classification
		// from scratch.
		if (list != null) {
			intoType = -1;
			list.clear();
			mNotificationManager.cancel(notificationID);
		}
	}

	/**
	 * 设置提示信息上面的图标
	 * 
	 * @param drawableId
	 */
	public void setNotificationIcon(int drawableId) {
		init();// 防止本类单例化后没有初始化
		mNotification.icon = drawableId;
	}

	/**
	 * 设置是否开启声音
	 * 
	 * @param isSound
	 */
	public void setNotificationSound(boolean isSound) {
		init();// 防止本类单例化后没有初始化
		// Saves the per-user setting and applies it right away; the sound and vibrate fields are
		// recomputed from the settings on the next showNotification.
		setting.setIsNotifySound(ContextDTO.getCurrentUserId(), isSound);
		changeNotificationInfo(isSound, VibrateEnable);
	}

	/**
	 * 设置是否开启振动
	 * 
	 * @param isShock
	 */
	public void setNotificationVibrate(boolean isShock) {
		init();// 防止本类单例化后没有初始化
		setting.setIsNotifyVibrate(ContextDTO.getCurrentUserId(), isShock);
		 changeNotificationInfo(soundEnable, isShock);
	}

	/**
	 * 改变通知的信息
	 * 
	 * @param isSound
	 * @param isShake
	 */
	private void changeNotificationInfo(boolean isSound, boolean isShake) {
		// Starts from 0, so only the defaults chosen below stay set.
		mNotification.defaults = 0;
		if (isSound) {
			/*
			 * Notification.FLAG_SHOW_LIGHTS / DEFAULT_LIGHTS + ledARGB + ledOnMS +
			 * ledOffMS
			 */
			mNotification.defaults |= Notification.DEFAULT_SOUND;
			mNotification.defaults |= Notification.DEFAULT_LIGHTS;
			mNotification.ledARGB = Color.GREEN;
			mNotification.ledOnMS = 1000;
			mNotification.ledOffMS = 1000;
			// FLAG_SHOW_LIGHTS lives in flags, which the off branch does not touch, so it stays
			// set once it has been added.
			mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		} else {
			mNotification.defaults &= ~Notification.DEFAULT_SOUND;
			mNotification.defaults &= ~Notification.DEFAULT_LIGHTS;
		}

		if (isShake) {
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		} else {
			mNotification.defaults &= ~Notification.DEFAULT_VIBRATE;
		}
	}
}
