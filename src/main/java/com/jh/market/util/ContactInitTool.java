/*
 * Hooks the contact and messaging module into app startup and shutdown. Both init methods fill the
 * shared AdvertiseSetting with the home and login activity class names and register the message
 * channels. They also attach ContactRemindHandler to four message sources and register
 * ContactReceiver for two local broadcast actions. Each init ends by fetching the app's topic list
 * and joining squares. The two init variants differ only in that the second also registers push
 * messages and square messages. All network work is queued on one static executor, and
 * destoryContactHandler undoes the message registrations.
 */
package com.jh.market.util;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ReqTopicDTO;
import com.jh.contact.domain.ReturnTopicDTO;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.service.MessageControler;
import com.jh.contact.task.GetAllFromTopicTask;
import com.jh.contact.task.GetSceneTask;
import com.jh.contact.task.GetUserStatusTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.task.JoinSquareTask;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.DefaultSquareMsgObserver;
import com.jh.contact.util.MessageHandlerUtil;
import com.jh.contact.util.NetUtils;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.contact.util.SquareMessageHandler;
import com.jh.market.broadcast.ContactReceiver;
import com.jh.market.callback.ContactRemindHandler;
import com.jh.market.callback.MessageManager;
import com.jh.market.callback.PrecisionMessageHandler;
import com.jh.market.callback.PushMessageHandler;
import com.jh.net.NetStatus;

import java.util.List;

public class ContactInitTool {

	/**
	 * Shared singleton holding activity names, square icons and per-user receive flags; the topic
	 * callback reads and writes it later on executor threads.
	 */
	private static final AdvertiseSetting setting = AdvertiseSetting
			.getInstance();

	/**
	 * One executor of size 5 shared by every static method, so user-status, topic and join tasks
	 * from all calls queue together.
	 */
	private static ConcurrenceExcutor mExcutor = new ConcurrenceExcutor(5);

	/**
	 * Function: app启动时，调用 在此方法中完成
	 * <ul>
	 * <li>首页设置</li>
	 * <li>通知栏icon设置</li>
	 * <li>消息通道注册registerHandler</li>
	 * <li>精准消息注册</li>
	 * <li>自动登录界面设置</li>
	 * <li>主动获取消息</li>
	 * <li>消息 更新接受者注册</li>
	 * <li>广播设置</li>
	 * </ul>
	 * 
	 * @param con
	 *            模块app 类型的context
	 * @param homePaperActivity
	 *            模块的首页类
	 * @param autoLoginActivity
	 *            模块的自动登录界面
	 * @param notificationIcon
	 *            消息通知栏的小图标
	 */
	public static void initInApplicationOnCreate(Context con,
			Class<?> homePaperActivity, Class<?> autoLoginActivity,
			int notificationIcon) {
		// getName yields the fully qualified class name; a null class argument throws here, before
		// any registration has happened.
		setting.setHomePaper(homePaperActivity.getName());
		ContactDetailHelper.getInstance().updateAllState();
		NotificationUtilAdviews.getInstance().setNotificationIcon(
				notificationIcon);
		MessageHandlerUtil.getInstance().registerHandler(con);

		// Each call adds a fresh DefaultSquareMsgObserver; only clearAllObserver in
		// destoryContactHandler removes observers from SquareMessageHandler.
		DefaultSquareMsgObserver defaultHandler = new DefaultSquareMsgObserver();
		SquareMessageHandler.getInstance().addObserver(defaultHandler);

		PrecisionMessageHandler.getInstance().registerPrecisionMessage();
		setting.setLoginActivity(autoLoginActivity.getName());
		// Scenes and user status are requested only if the network is up at this moment; nothing
		// here retries them later when offline.
		if (NetStatus.isNetworkAvailable(con)) {
			GetSceneTask.getScenes();
			mExcutor.appendTask(new GetUserStatusTask());
		}

		// The same ContactRemindHandler singleton is attached to four sources, so message, square
		// and precision events all reach one handler.
		MessageControler.getInstance().addObserver(
				ContactRemindHandler.getInstance());
		MessageManager.getInstance().addHandler(
				ContactRemindHandler.getInstance());
		SquareMessageHandler.getInstance().addObserver(
				ContactRemindHandler.getInstance());
		PrecisionMessageHandler.getInstance().addObserver(
				ContactRemindHandler.getInstance());
		// LocalBroadcastManager delivers only in-process broadcasts, so ContactReceiver sees just
		// this app's intents carrying either of the two actions.
		LocalBroadcastManager instance = LocalBroadcastManager.getInstance(con);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jh.login.broadcast");
		filter.addAction("com.jh.CONTACT_BROADCAST_ACTION");
		instance.registerReceiver(ContactReceiver.getInstance(), filter);
		// Runs last, after the home and login names are stored in setting.
		getTopicFromNetWork(con);
		
	}
	
	/**
	 * 
	 * Function: 针对市场/自媒体版本： app启动时，调用 在此方法中完成
	 * <ul>
	 * <li>首页设置</li>
	 * <li>通知栏icon设置</li>
	 * <li>消息通道注册registerHandler</li>
	 * <li>广场消息注册</li>
	 * <li>精准消息注册</li>
	 * <li>自动登录界面设置</li>
	 * <li>主动获取消息</li>
	 * <li>消息 更新接受者注册</li>
	 * <li>广播设置</li>
	 * <li>push设置啊</li>
	 * </ul>
	 * 
	 * @param con
	 *            模块app 类型的context
	 * @param homePaperActivity
	 *            模块的首页类
	 * @param autoLoginActivity
	 *            模块的自动登录界面
	 * @param notificationIcon
	 *            消息通知栏的小图标
	 */
	public static void initInApplicationOnCreateOld(Context con,
			Class<?> homePaperActivity, Class<?> autoLoginActivity,
			int notificationIcon) {
		setting.setHomePaper(homePaperActivity.getName());
		// Push registration is the first difference from initInApplicationOnCreate;
		// destoryContactHandler unregisters push in both cases.
		PushMessageHandler.getInstance().registerPushMessage(con);
		ContactDetailHelper.getInstance().updateAllState();
		NotificationUtilAdviews.getInstance().setNotificationIcon(
				notificationIcon);
		MessageHandlerUtil.getInstance().registerHandler(con);

		// Square message registration happens only in this variant, while destoryContactHandler
		// calls unregeditSquareMessage regardless.
		SquareMessageHandler.getInstance().registerSquareMessage();
		DefaultSquareMsgObserver defaultHandler = new DefaultSquareMsgObserver();
		SquareMessageHandler.getInstance().addObserver(defaultHandler);

		PrecisionMessageHandler.getInstance().registerPrecisionMessage();
		setting.setLoginActivity(autoLoginActivity.getName());
		if (NetStatus.isNetworkAvailable(con)) {
			GetSceneTask.getScenes();
			mExcutor.appendTask(new GetUserStatusTask());
		}

		MessageControler.getInstance().addObserver(
				ContactRemindHandler.getInstance());
		MessageManager.getInstance().addHandler(
				ContactRemindHandler.getInstance());
		SquareMessageHandler.getInstance().addObserver(
				ContactRemindHandler.getInstance());
		PrecisionMessageHandler.getInstance().addObserver(
				ContactRemindHandler.getInstance());
		LocalBroadcastManager instance = LocalBroadcastManager.getInstance(con);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jh.login.broadcast");
		filter.addAction("com.jh.CONTACT_BROADCAST_ACTION");
		instance.registerReceiver(ContactReceiver.getInstance(), filter);
		getTopicFromNetWork(con);
		
	}

	/**
	 * Requests every topic for the current app id and stores each topic's icon as its square head.
	 * On success it joins the non-default squares the user opted into. Success and failure both
	 * end by joining the default square, and the method returns without queuing anything when
	 * offline or when no user id is set.
	 */
	public static void getTopicFromNetWork(Context con) {
		// 判断是否有网络
		if (NetUtils.isNetworkConnected(con)) {
			// Declared final so the anonymous callback can use it after this method has returned.
			final String userId = ContextDTO.getCurrentUserId();
			if (TextUtils.isEmpty(userId)) {
				return;
			}
			ReqTopicDTO reqDTO = new ReqTopicDTO();
			reqDTO.setAppId(AppSystem.getInstance().getAppId());
			mExcutor.appendTask(new GetAllFromTopicTask(reqDTO,
					new ICallBack<List<ReturnTopicDTO>>() {

						@Override
						public void success(List<ReturnTopicDTO> returnObj) {
							// A null or empty list skips the loop but still falls through to
							// joinDefaultSquare.
							if (returnObj != null && returnObj.size() > 0) {
								for (ReturnTopicDTO topic : returnObj) {
									String squareId = topic.getId();
									setting.setSquareHead(squareId,
											topic.getIcon());
									// Example: app id "A" and topics "A", "B", "" store an icon
									// for all three ids, but only "B" is joined, and only if its
									// receive flag is set. "A" is left to joinDefaultSquare so it
									// is not queued twice.
									if (!AppSystem.getInstance().getAppId()
											.equals(squareId)
											&& !TextUtils.isEmpty(squareId)
											&& setting.isReceiveSquareMsg(
													userId, squareId)) {
										mExcutor.appendTask(new JoinSquareTask(
												userId, squareId, null));
									}
								}
							}
							// The default square is joined whatever the topic list held.
							joinDefaultSquare(userId);
						}

						@Override
						public void fail(List<ReturnTopicDTO> arg0) {
							// On failure no icons are stored, but the default square is still
							// joined.
							joinDefaultSquare(userId);
						}
					}));
		}
	}

	/**
	 * The default square's id is the app id itself, joined only when the user's receive flag for
	 * it is set.
	 */
	private static void joinDefaultSquare(String userId) {
		// 加入默认广场
		String squareId = AppSystem.getInstance().getAppId();
		if (setting.isReceiveSquareMsg(userId, squareId)) {
			mExcutor.appendTask(new JoinSquareTask(userId, squareId, null));
		}
	}

	/**
	 * 此方法在模块退出时调用
	 */
	public static void destoryContactHandler(Context con) {
		// Reverses the channel, push, square and precision registrations; clearAllObserver drops
		// every square observer, the default and remind handlers included.
		MessageHandlerUtil.getInstance().unregisterHandler(con);
		PushMessageHandler.getInstance().unregisterPushMessage(con);
		SquareMessageHandler.getInstance().unregeditSquareMessage();
		SquareMessageHandler.getInstance().clearAllObserver();
		PrecisionMessageHandler.getInstance().unregeditPrecisionMessage();
	}
}
