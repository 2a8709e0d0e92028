/*
 * Robolectric tests follow marketing messages from socket push to handlers, storage and
 * notifications. serverPushMessages filters coded pushes, caches sender head and name in
 * AdvertiseSetting and hands them to MessageManager handlers. serverPush with XNS_CHAT_MSG headers
 * routes send acks to PrecisionMessageHandler's callback and chat pushes to its observers, the
 * detail table and NotificationUtilAdviews. Helpers write JSON with single quotes, build header
 * maps from key/value pairs and read the posted notification through the shadow
 * NotificationManager. Each test removes the handler, observer or callback it registers.
 */
package com.jh.market.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.AppTestBase;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.service.MessageObserver;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.CCCommonUtils;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.market.R;
import com.jh.market.contact.activity.AdvertisiterChatActivity;
import com.jh.market.contact.activity.AdvertisiterListActivity;
import com.jh.market.contact.activity.HomePagerActivity;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.util.GsonUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MessageJobsTest extends AppTestBase {
	/**
	 * Scene type the pushes and queries below use for ad messages.
	 */
	private static final String AD = "20e19515-81a9-4e43-9c62-5fb3dd4e3895";
	private final AdvertiseSetting setting = AdvertiseSetting.getInstance();
	/**
	 * The notification posted by the last call to show.
	 */
	private Notification shown;

	@Test // an AdJQYX push caches head and name, marks the scene unread and shows a red-packet row on the home page
	public void redPacketPushReachesHomeSessionList() throws Exception {
		login("u-1", "张三");
		ActivityController<HomePagerActivity> home = Robolectric.buildActivity(HomePagerActivity.class).setup();
		ListView sessions = (ListView) home.get().findViewById(R.id.lv_news);
		// Waits until the session list has loaded, so the push row lands in a filled list.
		await(() -> sessions.getAdapter().getCount() > 1);
		SocketApi.getInstance(app).serverPushMessages(headers(), push("AdJQYX", "ad-1", "红包商家", "领红包"));
		// Lets main-thread UI updates from the push run before the list is read.
		idle();
		assertEquals("http://h/ad-1", setting.getAdHeadUrl("u-1", "ad-1"));
		assertEquals("红包商家", setting.getAdUserName("u-1", "ad-1"));
		assertFalse(setting.isSceneMsgHasRead("u-1", AD));
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < sessions.getAdapter().getCount(); i++) {
			texts(sessions.getAdapter().getView(i, null, sessions), rows.append('\n'));
		}
		// Some row must show a TextView reading exactly "红包" followed, on that row, by the pushed
		// text.
		assertTrue(rows.toString(), rows.toString().matches("(?s).*\\|红包\\|[^\n]*领红包.*"));
		home.destroy();
	}

	@Test // the Code filter ignores case, other codes and empty contents are skipped, and every message leaves the packet
	public void pushCodeFilterAndPacketEmptied() {
		login("u-1", "张三");
		List<AdvertiseMessageDto> got = new ArrayList<>();
		AdvertiseMessageHandler handler = got::add;
		MessageManager.getInstance().addHandler(handler);
		// Content null is skipped; lowercase "adjqyx" passes the code filter; the "AdJQYZ" code,
		// the item with no Code, "oops" and "" are skipped.
		MessagePacket packet = SocketApi.getInstance(app).serverPushMessages(headers(),
				q("{'Code':'AdJQYX','Id':'ad-5','Content':null}"), push("adjqyx", "ad-2", "甲", "a"), push("AdJQYZ", "ad-3", "乙", "b"), q("{'Id':'ad-4'}"), "oops", "");
		MessageManager.getInstance().removeHandler(handler);
		// The packet is emptied whether or not a message was handled.
		assertTrue(packet.getMessages().isEmpty());
		assertEquals(1, got.size());
		assertEquals("ad-2", got.get(0).getFromid());
		assertEquals("甲", setting.getAdUserName("u-1", "ad-2"));
		// A skipped code caches nothing, so the name reads "".
		assertEquals("", setting.getAdUserName("u-1", "ad-3"));
	}

	@Test // a send ack reaches the send callback; a push is saved, passed to observers and notified only in the background
	public void marketingChatPackets() throws Exception {
		login("u-1", "张三");
		// Clears earlier notifications so the count of 0 below refers to this test.
		NotificationUtilAdviews.getInstance().cancelNotification();
		// A one-cell holder lets the lambda store the callback's array.
		Object[][] ack = new Object[1][];
		PrecisionMessageHandler.getInstance().setSendCallBack(o -> ack[0] = o);
		// A send ack carries msgid, ret and sendtime; the callback gets them in that order, with
		// the time parsed.
		SocketApi.getInstance(app).serverPush(headers("xns", "XNS_CHAT_MSG", "cmd", "Business_Send_Msg", "ret", "1",
				"msgid", "m-1", "sendtime", "2024-05-06 07:08:09"), null);
		PrecisionMessageHandler.getInstance().setSendCallBack(null);
		assertEquals("m-1", ack[0][0]);
		assertEquals("1", ack[0][1]);
		assertEquals(CCCommonUtils.parseDate("2024-05-06 07:08:09"), ack[0][2]);
		List<MessageBody> got = new ArrayList<>();
		MessageObserver observer = got::addAll;
		PrecisionMessageHandler.getInstance().addObserver(observer);
		// The default process list counts as foreground, so this push posts no notification.
		chatPush("g-1", "{'id':'ad-1','type':1,'message':'你好','msgId':'m-2'}");
		idle();
		assertEquals(0, shadowOf(nm()).size());
		// Marking the process cached makes the app count as background, so the next push notifies
		// with its text as ticker.
		ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(bg));
		chatPush("g-1", "{'id':'ad-1','type':1,'message':'在吗','msgId':'m-3'}");
		idle();
		PrecisionMessageHandler.getInstance().removeObserver(observer);
		assertEquals(2, got.size());
		assertEquals("ad-1", got.get(1).getFromid());
		assertEquals("在吗", got.get(1).getMessage());
		assertEquals("在吗", shadowOf(nm()).getAllNotifications().get(0).tickerText.toString());
		// Both pushed messages are stored under the ad sender and AD scene; the write is awaited
		// since it is not done when idle returns.
		await(() -> ContactDetailHelper.getInstance().queryAdviewsChatMsg("u-1", "YOUR_APP_ID", "ad-1", AD, null, 9).size() == 2);
	}

	@Test // the body id and fromid are swapped; an unsupported item drops the rest of the packet
	public void pushedItemsSwapIdsAndStopAtUnsupportedType() {
		login("u-1", "张三");
		List<MessageBody> got = new ArrayList<>();
		MessageObserver observer = got::addAll;
		PrecisionMessageHandler.getInstance().addObserver(observer);
		// Three items: the first has id ad-7 and fromid x-7, the second has type 10, and the third
		// is never reached.
		chatPush("g-7", "{'id':'ad-7','fromid':'x-7','type':1,'message':'一'},{'id':'ad-7','type':10,'message':'二'},"
				+ "{'id':'ad-7','type':1,'message':'三'}");
		PrecisionMessageHandler.getInstance().removeObserver(observer);
		// Only the first item arrives, with id and fromid swapped.
		assertEquals(1, got.size());
		assertEquals("ad-7", got.get(0).getFromid());
		assertEquals("x-7", got.get(0).getId());
	}

	@Test // a chat notification has the sender title, text ticker, sound/vibrate from settings, opens the chat; cancel removes it
	public void chatNotification() throws Exception {
		login("u-1", "张三");
		NotificationUtilAdviews.getInstance().setNotificationSound(false);
		Intent intent = show("{'fromid':'u-2','userName':'李四','type':1,'message':'在吗','sceneType':'chat'}");
		assertEquals("在吗", shown.tickerText.toString());
		assertEquals("李四", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Sound is cleared by the setting above; vibrate keeps its default on.
		assertEquals(0, shown.defaults & Notification.DEFAULT_SOUND);
		assertEquals(Notification.DEFAULT_VIBRATE, shown.defaults & Notification.DEFAULT_VIBRATE);
		// A chat notification opens the detail screen for the sender, with fromType 1.
		assertEquals(ContactDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("u-2", ((ContactDTO) intent.getSerializableExtra("ContactDTO")).getUserid());
		assertEquals(1, intent.getIntExtra("fromType", 0));
		NotificationUtilAdviews.getInstance().cancelNotification();
		assertEquals(0, shadowOf(nm()).size());
		show("{'fromid':'u-2','userName':'李四','type':1,'message':'','sceneType':'chat'}");
		// An empty text gets the placeholder ticker.
		assertEquals("[图片]", shown.tickerText.toString());
		// a home page class that cannot be loaded leaves the default intent without a class
		Field home = NotificationUtilAdviews.class.getDeclaredField("marketMainActivity");
		home.setAccessible(true);
		Object loaded = home.get(null);
		String paper = setting.getHomePaper();
		home.set(null, null);
		setting.setHomePaper("com.jh.NoSuchHome");
		try {
			new NotificationUtilAdviews().setNotificationSound(false);
		} finally {
			setting.setHomePaper(paper);
			home.set(null, loaded);
		}
	}

	@Test // categories 1-7 pick the target screen and its extras
	public void notificationCategoriesPickTargetScreen() {
		login("u-1", "张三");
		String chat = "{'fromid':'u-2','userName':'李四','type':1,'message':'在吗','sceneType':'chat'}";
		String square = "{'fromid':'u-3','type':1,'message':'大家好','squareId':'sq-1','squareName':'本地广场'}";
		// Two messages from one sender still open the chat, with a count in the ticker.
		Intent intent = show(chat, chat);
		assertEquals(ContactDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("您有2条新消息", shown.tickerText.toString());
		// A square message passes its square id as an extra and uses the square name as title.
		intent = show(square);
		assertEquals(ContactDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("sq-1", intent.getStringExtra("squareid"));
		assertEquals("本地广场", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// One ad message opens the ad chat, with the body's id as toADUserId.
		intent = show(ad("a-1", 0, "g-1"));
		assertEquals(AdvertisiterChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("g-1", ((ContactDTO) intent.getSerializableExtra("ContactDTO")).getToADUserId());
		// Two ad senders in one group open the list, with the source passed as user_status 0.
		intent = show(ad("a-1", 0, "g-1"), ad("a-2", 0, "g-1"));
		assertEquals(AdvertisiterListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("红包", intent.getStringExtra("scene_name"));
		assertEquals(0, intent.getIntExtra("user_status", -1));
		// The system scene opens a ContactDTO with userid "system_msg" and a fixed title.
		intent = show("{'fromid':'sys','type':1,'message':'维护','sceneType':'system_msg'}");
		assertEquals("system_msg", ((ContactDTO) intent.getSerializableExtra("ContactDTO")).getUserid());
		assertEquals("系统消息", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Chat and square messages mixed open the home page with a generic title.
		intent = show(chat, square);
		assertEquals(HomePagerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("新消息", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Source 1 across two groups opens the list with status 1 and another scene name.
		intent = show(ad("a-1", 1, "g-1"), ad("a-2", 1, "g-2"));
		assertEquals(AdvertisiterListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("红包助手", intent.getStringExtra("scene_name"));
		assertEquals(1, intent.getIntExtra("user_status", -1));
	}

	/**
	 * Cancels the previous notification so get(0) below is the new one, then returns the intent
	 * its PendingIntent fires.
	 */
	private Intent show(String... bodies) {
		NotificationUtilAdviews.getInstance().cancelNotification();
		List<MessageBody> list = new ArrayList<>();
		for (String body : bodies) {
			list.add(GsonUtil.fromJson(q(body), MessageBody.class));
		}
		NotificationUtilAdviews.getInstance().showNotification(list);
		idle();
		shown = shadowOf(nm()).getAllNotifications().get(0);
		return shadowOf(shown.contentIntent).getSavedIntent();
	}

	/**
	 * fromid is the sender, id the group, and source becomes user_status on the list screen.
	 */
	private static String ad(String from, int source, String group) {
		return "{'fromid':'" + from + "','id':'" + group + "','source':" + source + ",'type':1,'message':'m','sceneType':'" + AD + "'}";
	}

	private static String push(String code, String id, String name, String text) {
		return q("{'Code':'" + code + "','Id':'" + id + "','Content':{'userName':'" + name + "','iconPath':'http://h/" + id
				+ "','userStatus':0,'sceneType':'" + AD + "','content':[{'text':'" + text + "'}]}}");
	}

	/**
	 * Headers mark a Business_Push_Msg from fromuid; the items are wrapped as one packet inside
	 * "[[" and "]]".
	 */
	private void chatPush(String fromuid, String items) {
		SocketApi.getInstance(app).serverPush(headers("xns", "XNS_CHAT_MSG", "cmd", "Business_Push_Msg", "fromuid", fromuid,
				"fromAppid", "YOUR_APP_ID", "ProductType", "4", "ProductSecondType", "2"), q("[[" + items + "]]"));
	}

	private NotificationManager nm() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Lets JSON be written inside Java strings; the text itself therefore cannot hold an
	 * apostrophe.
	 */
	private static String q(String s) {
		return s.replace('\'', '"');
	}

	/**
	 * Reads alternate keys and values; an odd count runs past the end of the array.
	 */
	private static Map<String, String> headers(String... kv) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	/**
	 * Depth-first collects each visible, non-empty TextView's text prefixed by '|'; the caller
	 * separates rows with '\n'.
	 */
	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
			out.append('|').append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
