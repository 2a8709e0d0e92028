/*
 * Robolectric tests for the chat features: customer-service sessions, the red-packet sender list
 * and chat, one-to-one and square chat, message equality and the contact cache. Messages are
 * injected through SocketApi as server pushes, and screens are driven through their list views and
 * long-press dialogs. Results are checked on screen, in toasts, in started intents and in the
 * database helpers. Sends wait for the server's acknowledgement, which the ACKS handler records in
 * the shared acked list.
 */
package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jh.AppTestBase;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDBHelper;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.view.FaceRelativeView;
import com.jh.contact.view.SoundRecordingView;
import com.jh.market.R;
import com.jh.market.callback.PrecisionMessageHandler;
import com.jh.market.contact.activity.AdvertisiterChatActivity;
import com.jh.market.contact.activity.AdvertisiterListActivity;
import com.jh.market.contact.activity.CSMessageActivity;
import com.jh.market.db.AdvertisiterDBOperator;
import com.jh.socketc.jni_socket_api;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ChatJobsTest extends AppTestBase {
	/**
	 * The scene type used for every red-packet screen and query below.
	 */
	private static final String AD = "20e19515-81a9-4e43-9c62-5fb3dd4e3895";
	/**
	 * Shared by all tests and only ever appended to, so checks look for a particular msgid rather
	 * than a count.
	 */
	private static final List<String> acked = new CopyOnWriteArrayList<String>();
	/**
	 * Only the packet-id callback records anything: a packet whose "ret" field is "1" adds its
	 * "msgid" as acknowledged.
	 */
	private static final IMessageHandler ACKS = new IMessageHandler() {
		public void handleMessage(MessagePacket message) {
		}

		public void handleMessage(long packId) {
			if ("1".equals(jni_socket_api.GetCommand(packId, "ret"))) {
				acked.add(jni_socket_api.GetCommand(packId, "msgid"));
			}
		}
	};

	/**
	 * Builds a JSON object from alternating key and value arguments, in order; for example
	 * json("a", 1, "b", "x") gives {"a":1,"b":"x"}, and an odd argument count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String json(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return new Gson().toJson(m);
	}

	/**
	 * Simulates an incoming chat push: the header map carries command, sender, sending app and
	 * send time plus fixed product type fields, and the body is wrapped in [[...]] before
	 * SocketApi.serverPush.
	 */
	private static void push(String cmd, String fromuid, String time, String body) {
		Map<String, String> h = new HashMap<String, String>();
		h.put("xns", "XNS_CHAT_MSG");
		h.put("cmd", cmd);
		h.put("fromuid", fromuid);
		h.put("fromAppid", "YOUR_APP_ID");
		h.put("sendtime", time);
		h.put("ProductType", "4");
		h.put("ProductSecondType", "2");
		SocketApi.getInstance(null).serverPush(h, "[[" + body + "]]");
	}

	/**
	 * Delivers a red-packet message through serverPushMessages: Code, the sender Id and a Content
	 * object whose content is a list holding one {"text": ...} entry.
	 */
	private void pushRedPacket(String sender, String msgid, String text) {
		SocketApi.getInstance(app).serverPushMessages(new HashMap<String, String>(), json("Code", "AdJQYX", "Id", sender,
				"Content", json("userName", "水果店", "msgid", msgid, "userStatus", 0,
						"content", Arrays.asList(Collections.singletonMap("text", text)))));
	}

	/**
	 * Joins the texts of the visible TextViews in a view tree, each followed by "|", so a row with
	 * visible texts "a" and "b" yields "a|b|", and a search for "a|" matches a whole text ending.
	 */
	private static String text(View v) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			return ((TextView) v).getText() + "|";
		}
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += text(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/**
	 * Index of the first row whose rebuilt text contains part, or -1; each row is inflated afresh
	 * through getView.
	 */
	private static int row(ListView l, String part) {
		for (int i = 0; i < l.getCount(); i++) {
			if (text(l.getAdapter().getView(i, null, l)).contains(part)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The list must not be empty.
	 */
	private static ChatMsgEntity last(ListView l) {
		return (ChatMsgEntity) l.getAdapter().getItem(l.getCount() - 1);
	}

	/**
	 * Calls the long-click listener directly, then clicks the given ids in the newest dialog in
	 * order, such as copy, or delete followed by the confirm button, and idles the looper.
	 */
	private static void longPress(ListView l, int pos, int... clicks) {
		l.getOnItemLongClickListener().onItemLongClick(l, null, pos, pos);
		for (int id : clicks) {
			ShadowDialog.getLatestDialog().findViewById(id).performClick();
		}
		idle();
	}

	/**
	 * Scrolls to the top, then sends a 600 px downward drag to the list's parent, the gesture that
	 * loads older messages.
	 */
	private static void pull(ListView l) {
		l.setSelection(0);
		idle();
		View v = (View) l.getParent();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
	}

	/**
	 * Types into whichever send bar the screen has, clicks send, and waits until exactly one row
	 * is added and its msgid is acknowledged; returns that new last row.
	 */
	private static ChatMsgEntity send(Activity a, ListView l, String text) throws Exception {
		SocketApi.getInstance(null).add(ACKS);
		FaceRelativeView bar = (FaceRelativeView) a.findViewById(R.id.custom_send_chat_widget);
		bar = bar != null ? bar : (FaceRelativeView) a.findViewById(R.id.facerelative);
		int n = l.getCount();
		bar.getEditText().setText(text);
		bar.getRelativeSend().performClick();
		// Advances the looper clock by 50 ms, so posts delayed up to that long during sending run
		// before polling starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		await(() -> l.getCount() == n + 1 && acked.contains(last(l).getMsgid()));
		return last(l);
	}

	/**
	 * Serialises stored messages as message/comMeg pairs, e.g. "x/2|", so one check covers a text
	 * together with its status.
	 */
	private static String stored(List<ChatMsgEntity> l) {
		String s = "";
		for (ChatMsgEntity e : l) {
			s += e.getMessage() + "/" + e.getComMeg() + "|";
		}
		return s;
	}

	@Before // the DB helpers are process singletons: open them all on one test's files
	public void openDatabases() {
		ContactDetailHelper.getInstance();
		NewlyContactsHelper.getInstance();
		AdvertisiterDBOperator.getInstance();
	}

	@Test // CS helper: cached and incoming sessions of its scene, click opens the chat, delete removes the session
	public void csHelperScreen() throws Exception {
		login("cs-1", "客服小美");
		// Waits until login has stored the user's scene type before the first push.
		await(() -> "scene-presale".equals(AdvertiseSetting.getInstance().getUserSceneType("cs-1")));
		push("Chat_Push_Msg", "u-2", "2024-05-01 10:00:00",
				json("msgId", "c-1", "fromid", "u-2", "userName", "李四", "type", 1, "message", "在吗", "sceneType", "scene-presale"));
		await(() -> NewlyContactsHelper.getInstance().getSessions("cs-1", "scene-presale").size() == 1);
		Intent in = new Intent(app, CSMessageActivity.class).putExtra("scene_type", "8239b3e5-1875-e97d-718e-f148cb510b58");
		ActivityController<CSMessageActivity> c = Robolectric.buildActivity(CSMessageActivity.class, in).setup();
		ListView list = (ListView) c.get().findViewById(R.id.lv_news);
		// Sessions start at index 1 in this list.
		await(() -> row(list, "李四|") == 1 && row(list, "在吗") == 1);
		push("Chat_Push_Msg", "u-3", "2024-05-01 10:05:00",
				json("msgId", "c-2", "fromid", "u-3", "userName", "王五", "type", 1, "message", "发货了吗", "sceneType", "scene-presale"));
		// The newer push takes index 1 and moves the older session to index 2.
		await(() -> row(list, "王五|") == 1 && row(list, "李四|") == 2);
		list.performItemClick(null, 2, 2);
		Intent chat = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("u-2", ((ContactDTO) chat.getSerializableExtra("ContactDTO")).getUserid());
		assertEquals("scene-presale", chat.getStringExtra("scene_type"));
		// Confirms deletion in the long-press dialog; the session disappears from the list and
		// from the database.
		longPress(list, 2, R.id.cc_v_alert_ok);
		assertEquals(-1, row(list, "李四|"));
		List<NewlyContactsDto> left = NewlyContactsHelper.getInstance().getSessions("cs-1", "scene-presale");
		assertEquals("u-3", left.size() == 1 ? left.get(0).getOthersideuserid() : left.toString());
		left.get(0).setMsgContent("好的"); // a message that arrives while its row is deleted brings the row back
		c.get().refreshSessionList(left.get(0));
		longPress(list, 1, R.id.cc_v_alert_ok);
		assertEquals(1, row(list, "好的"));
		c.destroy();
	}

	@Test // red-packet list: stored senders, a pushed red packet is added, click opens its chat, delete removes it
	public void redPacketListScreen() throws Exception {
		login("u-3", "王五");
		push("Business_Push_Msg", "cs-1", "2024-05-01 09:00:00",
				json("id", "ad-1", "fromid", "cs-1", "msgId", "b-1", "userName", "美食店", "type", 1, "message", "欢迎光临", "source", 0));
		// Waits until the pushed business message is stored as a sender of scene AD with status 0.
		await(() -> AdvertisiterDBOperator.getInstance().getAdvertisiters("u-3", AD, 0).size() == 1);
		Intent in = new Intent(app, AdvertisiterListActivity.class).putExtra("scene_type", AD)
				.putExtra("scene_name", "红包").putExtra("user_status", 0);
		ActivityController<AdvertisiterListActivity> c = Robolectric.buildActivity(AdvertisiterListActivity.class, in).setup();
		ListView list = (ListView) c.get().findViewById(R.id.lv_contacts);
		// A single idle lets the list load from the database before the first check.
		idle();
		assertEquals(0, row(list, "美食店|欢迎光临"));
		pushRedPacket("ad-2", "m-2", "红包来了");
		idle();
		// The red packet from a new sender adds a second row instead of replacing the first.
		assertEquals(2, list.getCount());
		int pos = row(list, "水果店|红包来了");
		list.performItemClick(null, pos, pos);
		Intent chat = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(AdvertisiterChatActivity.class.getName(), chat.getComponent().getClassName());
		ContactDTO contact = (ContactDTO) chat.getSerializableExtra("ContactDTO");
		assertEquals("ad-2/m-2", contact.getUserid() + "/" + contact.getMsgId());
		assertEquals(AD, chat.getStringExtra("scene_type"));
		assertEquals(0, chat.getIntExtra("user_status", -1));
		// After the stored sender's row is deleted, one row remains and the database query for
		// status 0 returns nothing.
		longPress(list, row(list, "美食店"), R.id.cc_v_alert_ok);
		assertEquals(1, list.getCount());
		assertTrue(AdvertisiterDBOperator.getInstance().getAdvertisiters("u-3", AD, 0).isEmpty());
		c.destroy();
	}

	@Test // red-packet chat: cache, older page, receive, send text and image, gold toast, copy and delete
	public void redPacketChatScreen() throws Exception {
		login("u-2", "李四");
		// Eleven messages with increasing send seconds: the first page of ten shows messages 1 to
		// 10, and the pull later adds message 0.
		for (int i = 0; i < 11; i++) {
			push("Business_Push_Msg", "cs-1", "2024-05-01 10:00:" + (10 + i),
					json("id", "ad-1", "fromid", "cs-1", "msgId", "r-" + i, "userName", "美食店", "type", 1, "message", "第" + i + "条", "source", 0));
		}
		// A limit of 20 lets all eleven stored rows count.
		await(() -> AdvertisiterDBOperator.getInstance().getAdviewsChatMsg("u-2", "ad-1", "", 0, AD, null, 20).size() == 11);
		Intent in = new Intent(app, AdvertisiterListActivity.class).putExtra("scene_type", AD).putExtra("user_status", 0);
		ActivityController<AdvertisiterListActivity> lc = Robolectric.buildActivity(AdvertisiterListActivity.class, in).setup();
		idle();
		((ListView) lc.get().findViewById(R.id.lv_contacts)).performItemClick(null, 0, 0);
		Intent chat = shadowOf(lc.get()).getNextStartedActivity();
		// The list screen is destroyed before the chat is built from the intent it started.
		lc.destroy();
		ActivityController<AdvertisiterChatActivity> c = Robolectric.buildActivity(AdvertisiterChatActivity.class, chat).setup();
		AdvertisiterChatActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.lv_ad_chat);
		await(() -> list.getCount() == 10 && row(list, "第1条") == 0);
		pull(list);
		await(() -> list.getCount() == 11 && row(list, "第0条") == 0);
		push("Business_Push_Msg", "cs-1", "2024-05-01 10:01:00",
				json("id", "ad-1", "fromid", "cs-1", "msgId", "r-11", "userName", "美食店", "type", 1, "message", "新消息", "source", 0));
		// Rows 0 to 10 hold the history, so the new message lands at index 11.
		await(() -> row(list, "新消息") == 11);
		assertEquals("在吗", send(a, list, "在吗").getMessage());
		// Opens the picture chooser, picks its second item, and answers the started activity with
		// a registered content uri holding an 8x8 PNG.
		a.findViewById(R.id.cc_v_face_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Uri photo = Uri.parse("content://media/external/images/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(app.getContentResolver()).registerInputStream(photo, new java.io.ByteArrayInputStream(png.toByteArray()));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// 12 rows after the push, 13 after the text, 14 after the image, whose message must become
		// a url under the backend's files path.
		await(() -> list.getCount() == 14 && last(list).getMessage().startsWith(backend.getAddress() + "/files/")
				&& acked.contains(last(list).getMsgid()));
		ChatMsgEntity image = last(list); // a resent uploaded image sends its network path again
		String net = image.getMessage();
		a.sendData(image, null);
		// A second acknowledgement for the same msgid appears later in acked than the first.
		await(() -> acked.lastIndexOf(image.getMsgid()) > acked.indexOf(image.getMsgid()));
		assertEquals(net, image.getMessage());
		pushRedPacket("ad-1", "m-1", "抢红包");
		// The red-packet push must raise a gold reward toast and a GoldSubLedger post that names
		// its msgid.
		await(() -> ShadowToast.getLatestToast() != null && text(ShadowToast.getLatestToast().getView()).contains("获得5金币"));
		assertTrue(backend.posted("GoldSubLedger").toString().contains("m-1"));
		// Fourteen earlier rows put the red packet at index 14.
		assertEquals(14, row(list, "抢红包"));
		// tv_top is the copy entry of the long-press dialog.
		longPress(list, row(list, "第5条"), R.id.tv_top);
		assertEquals("第5条", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		// Delete then confirm: the count stays at 14 because the red packet had raised it to 15
		// before one row is removed.
		longPress(list, row(list, "第5条"), R.id.tv_delete, R.id.cc_v_alert_ok);
		assertEquals(14, list.getCount());
		assertEquals(-1, row(list, "第5条"));
		assertFalse(stored(AdvertisiterDBOperator.getInstance().getAdviewsChatMsg("u-2", "ad-1", "", 0, AD, null, 20)).contains("第5条"));
		c.destroy();
	}

	@Test // red-packet send: the server's ack cancels the 20 s timeout; an unacknowledged message fails after 20 s
	public void redPacketSendAckAndTimeout() throws Exception {
		login("u-1", "张三");
		ContactDTO to = new ContactDTO();
		to.setUserid("ad-9");
		to.setToADUserId("cs-1");
		Intent in = new Intent(app, AdvertisiterChatActivity.class).putExtra("ContactDTO", to)
				.putExtra("scene_type", AD).putExtra("user_status", 0);
		ActivityController<AdvertisiterChatActivity> c = Robolectric.buildActivity(AdvertisiterChatActivity.class, in).setup();
		ListView list = (ListView) c.get().findViewById(R.id.lv_ad_chat);
		idle();
		// The first send is acknowledged normally.
		ChatMsgEntity ok = send(c.get(), list, "一");
		// For the second send PrecisionMessageHandler is unregistered, so ACKS still sees the
		// server's reply but the chat does not; finally re-registers it even if send throws.
		PrecisionMessageHandler.getInstance().unregeditPrecisionMessage();
		ChatMsgEntity lost;
		try {
			lost = send(c.get(), list, "二");
		} finally {
			PrecisionMessageHandler.getInstance().registerPrecisionMessage();
		}
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// At 19.9 s the lost message is still in state 1; another 0.2 s passes the 20 s timeout
		// and turns it to 2, while the acknowledged one stays 1.
		main.idleFor(Duration.ofMillis(19900));
		assertEquals(1, lost.getComMeg());
		main.idleFor(Duration.ofMillis(200));
		assertEquals("2 1", lost.getComMeg() + " " + ok.getComMeg());
		assertEquals("发送超时", ShadowToast.getTextOfLatestToast());
		// The failed row shows a "!" marker; the acknowledged row does not.
		assertTrue(text(list.getAdapter().getView(1, null, list)).contains("!|"));
		assertFalse(text(list.getAdapter().getView(0, null, list)).contains("!|"));
		AdvertisiterDBOperator db = AdvertisiterDBOperator.getInstance();
		// Reads the conversation for both values 0 and 1 of the fourth argument, with a limit of
		// 5, and expects the lost message stored with state 2.
		assertTrue(stored(db.getAdviewsChatMsg("u-1", "ad-9", "cs-1", 0, AD, null, 5)).concat(
				stored(db.getAdviewsChatMsg("u-1", "ad-9", "cs-1", 1, AD, null, 5))).contains("二/2"));
		c.destroy();
	}

	@Test // chat screen: one-to-one first page, older page, send text and voice, incoming, copy, clear all; square history, send and incoming
	public void chatScreen() throws Exception {
		login("u-1", "张三");
		for (int i = 0; i < 11; i++) {
			push("Chat_Push_Msg", "u-2", "2024-05-02 10:00:" + (10 + i),
					json("msgId", "p-" + i, "fromid", "u-2", "userName", "李四", "type", 1, "message", "消息" + i));
		}
		ContactDetailHelper db = ContactDetailHelper.getInstance();
		// Waits until all eleven pushes are stored before opening the chat.
		await(() -> db.queryAdviewsChatMsg("u-1", "YOUR_APP_ID", "u-2", "", null, 20).size() == 11);
		ContactDTO u2 = new ContactDTO();
		u2.setUserid("u-2");
		u2.setName("李四");
		u2.setUserAppId("YOUR_APP_ID");
		Intent in = new Intent(app, ContactDetailActivity.class).putExtra("ContactDTO", u2).putExtra("scene_type", "");
		ActivityController<ContactDetailActivity> c = Robolectric.buildActivity(ContactDetailActivity.class, in).setup();
		ContactDetailActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.contactlistview);
		// The first page holds the newest ten, so message 1 is on top until the pull.
		await(() -> list.getCount() == 10 && row(list, "消息1|") == 0);
		pull(list);
		await(() -> list.getCount() == 11 && row(list, "消息0|") == 0);
		send(a, list, "你好");
		View audio = a.findViewById(R.id.cc_v_face_audio);
		// Pressing the audio button starts recording; the test writes a few bytes to the recording
		// path so the file is not empty, and holds for over a second before releasing.
		audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		idle();
		String voice = ((SoundRecordingView) a.findViewById(R.id.recordingview)).getAudioPath();
		new FileOutputStream(voice).write(new byte[] { 35, 33, 65, 77, 82, 10 });
		Thread.sleep(1100);
		audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
		// Release adds a row of type 2; the await then needs the stored copy to carry an uploaded
		// url and the send to be acknowledged.
		assertEquals(2, last(list).getType());
		await(() -> stored(db.queryAdviewsChatMsg("u-1", "YOUR_APP_ID", "u-2", "", null, 20))
				.contains(backend.getAddress() + "/files/") && acked.contains(last(list).getMsgid()));
		push("Chat_Push_Msg", "u-2", "2024-05-02 10:02:00",
				json("msgId", "p-11", "fromid", "u-2", "userName", "李四", "type", 1, "message", "收到"));
		// Eleven history rows, the text and the voice take indexes 0 to 12, so the reply lands at
		// 13.
		await(() -> row(list, "收到|") == 13);
		longPress(list, row(list, "消息4|"), R.id.tv_top);
		assertEquals("消息4", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// Delete with confirm on a row empties the whole list here, and the await checks that the
		// database is emptied too.
		longPress(list, 0, R.id.tv_delete, R.id.cc_v_alert_ok);
		assertEquals(0, list.getCount());
		await(() -> db.queryAdviewsChatMsg("u-1", "YOUR_APP_ID", "u-2", "", null, 20).isEmpty());
		c.destroy();
		// Opens the square chat through the static starter and builds the activity from the intent
		// it started.
		ContactDetailActivity.startActivity(app, "YOUR_APP_ID", "本地广场", true);
		c = Robolectric.buildActivity(ContactDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		ListView square = (ListView) c.get().findViewById(R.id.contactlistview);
		pull(square);
		// The pull loads square history: four rows, one known message placed above the other.
		await(() -> square.getCount() == 4 && row(square, "大家好|") >= 0 && row(square, "大家好|") < row(square, "今天有什么活动？|"));
		send(c.get(), square, "晚上聚餐");
		// The sent square message is stored with comMeg 1.
		await(() -> stored(db.querySquareChatMsg("u-1", "YOUR_APP_ID", null, 20)).contains("晚上聚餐/1"));
		push("Square_Push_Msg", "u-3", "2024-05-02 10:03:00", json("msgId", "s-1", "fromid", "u-3", "userName", "王五",
				"type", 1, "message", "我也去", "squareId", "YOUR_APP_ID", "squareName", "本地广场"));
		// The incoming square push appears as the last row.
		await(() -> row(square, "我也去|") == square.getCount() - 1);
		c.destroy();
	}

	@Test // ChatMsgEntity.equals: msgid alone outside the red-packet scene, msgid and time inside it
	public void chatMsgEquality() {
		assertTrue(msg("x", 1, "").equals(msg("x", 2, "scene-presale")));
		assertFalse(msg("x", 1, "").equals(msg("y", 1, "")));
		assertTrue(msg("x", 1, AD).equals(msg("x", 1, AD)));
		assertFalse(msg("x", 1, AD).equals(msg("x", 2, AD)));
		// remove relies on equals: within scene AD only the entry with time 2 matches, so the
		// entry with time 1 stays.
		List<ChatMsgEntity> l = new ArrayList<ChatMsgEntity>(Arrays.asList(msg("x", 1, AD), msg("x", 2, AD)));
		l.remove(msg("x", 2, AD));
		assertEquals(1, l.get(0).getDate().getTime());
	}

	private static ChatMsgEntity msg(String msgid, long time, String scene) {
		ChatMsgEntity e = new ChatMsgEntity();
		e.setMsgid(msgid);
		e.setDate(new Date(time));
		e.setSceneType(scene);
		return e;
	}

	@Test // ContactDBHelper: insertAll updates the contact stored for owner, id and scene, else inserts, location kept; pages by index
	public void contactCachePagingAndUpsert() {
		ContactDBHelper db = ContactDBHelper.getInstance();
		// The same id under another scene is a separate contact.
		db.insertAll("o-1", Arrays.asList(contact("a", "甲", "S"), contact("b", "乙", "S"), contact("c", "丙", "S"), contact("a", "丁", "T")));
		// Updates the stored contact b in place, keeping its position.
		db.insertAll("o-1", Arrays.asList(contact("b", "乙2", "S")));
		// Another owner gets its own rows.
		db.insertAll("o-2", Arrays.asList(contact("a", "戊", "S")));
		// Page size 2 with page index: index 0 holds a and b, index 1 holds c, index 2 is empty.
		assertEquals("甲乙2", names(db.getListInfo("o-1", "S", 0, 2)));
		assertEquals("丙", names(db.getListInfo("o-1", "S", 1, 2)));
		assertEquals("", names(db.getListInfo("o-1", "S", 2, 2)));
		assertEquals("丁", names(db.getListInfo("o-1", "T", 0, 10)));
		assertEquals("戊", names(db.getListInfo("o-2", "S", 0, 10)));
		// The latitude set in contact() survives storage and reload.
		assertEquals(39.5f, db.getListInfo("o-2", "S", 0, 10).get(0).getLatitude(), 0f);
	}

	private static ContactDTO contact(String id, String name, String scene) {
		ContactDTO c = new ContactDTO();
		c.setUserid(id);
		c.setName(name);
		c.setSceneType(scene);
		c.setLatitude(39.5f);
		return c;
	}

	private static String names(List<ContactDTO> l) {
		String s = "";
		for (ContactDTO c : l) {
			s += c.getName();
		}
		return s;
	}
}
