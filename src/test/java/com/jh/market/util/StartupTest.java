/*
 * Tests cover the app's start-up and shut-down of contact handling, the login broadcast's effect
 * on open contact screens and unsent messages, the theme's action-bar colour, and the home tab
 * buttons. Chat pushes go through the socket entry point. Whether a handler took a push is read
 * from a per-user "new_message_" preference flag, which pushChat clears before pushing. openScreen
 * seeds an outgoing message for a service user and opens the service message screen; close must
 * then finish and destroy that screen.
 */
package com.jh.market.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.AppTestBase;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.SquareListActivity;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.market.R;
import com.jh.market.contact.activity.CSMessageActivity;
import com.jh.market.contact.activity.HomePagerActivity;
import com.jh.menu.rebuild.HomeButtonView;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartupTest extends AppTestBase {

	/**
	 * Used both to seed status and scene type and to read square membership and ad names.
	 */
	private final AdvertiseSetting setting = AdvertiseSetting.getInstance();

	// The app's start (signed in) registers chat, push and square handlers and fetches scenes, status, topics and squares; destroy undoes them.
	@Test
	public void startUpAndShutDown() throws Exception {
		// Taken from AppSystem so the checks follow whatever app id is configured.
		final String appId = AppSystem.getInstance().getAppId();
		// The current user is set before onCreate, so start-up runs as a signed-in user.
		ContextDTO.setCurrentUser("u-2", "李四");
		app.onCreate();
		// Joining both squares and storing two scenes marks the start-up fetches as finished.
		await(() -> setting.isJoinedSquare("u-2", "sq-food") && setting.isJoinedSquare("u-2", appId)
				&& SceneDBHelper.getInstance().getAllScenes().size() == 2);
		assertTrue(posted("GetUserStatus", "\"userId\":\"u-2\""));
		assertTrue(posted("GetAllFromTopic", "\"appId\":\"" + appId + "\""));
		assertTrue(posted("JoinSquare", "\"squareId\":\"sq-food\"", "\"userId\":\"u-2\""));
		assertTrue(pushChat("Chat_Push_Msg", "c1"));
		assertTrue(pushChat("Square_Push_Msg", "q1"));
		// Reads up to 9 square messages; the stored text is "嗨 " followed by the message id.
		await(() -> ContactDetailHelper.getInstance().querySquareChatMsg("u-2", "sq-food", null, 9).size() == 1);
		assertEquals("嗨 q1", ContactDetailHelper.getInstance().querySquareChatMsg("u-2", "sq-food", null, 9).get(0)
				.getMessage());
		pushAd("s-1");
		assertEquals("红包王", setting.getAdUserName("u-2", "s-1"));
		// After the handlers are destroyed, pushes leave the flag false and the ad name comes back
		// empty.
		ContactInitTool.destoryContactHandler(app);
		assertFalse(pushChat("Chat_Push_Msg", "c3"));
		assertFalse(pushChat("Square_Push_Msg", "q3"));
		pushAd("s-2");
		assertEquals("", setting.getAdUserName("u-2", "s-2"));
	}

	// Login broadcast 1 re-fetches user status and topics, fails unsent chats and closes contact screens.
	@Test
	public void loginBroadcastRefetchesAndClosesScreens() throws Exception {
		// The message is seeded as UPLOADING before the login, so the change to FAIL below comes
		// from the broadcast.
		ActivityController<CSMessageActivity> screen = openScreen("cs-a", "m-login");
		Activity squares = Robolectric.buildActivity(SquareListActivity.class).setup().get();
		login("u-3", "王五");
		assertTrue(screen.get().isFinishing());
		assertTrue(squares.isFinishing());
		// Close only after the finishing checks, because close calls finish itself.
		close(screen);
		assertEquals(ChatMsgEntity.FAIL, chatState("cs-a", "m-login"));
		await(() -> setting.isJoinedSquare("u-3", "sq-food"));
		assertTrue(posted("GetUserStatus", "\"userId\":\"u-3\""));
	}

	// Login types 2–4 close contact screens without the type-1 reset; other values close nothing.
	@Test
	public void loginTypesFallThrough() throws Exception {
		// 5 lies outside the 2–4 range and checks the no-op case.
		for (int type : new int[] { 2, 3, 4, 5 }) {
			ActivityController<CSMessageActivity> screen = openScreen("cs-b", "m-" + type);
			Intent intent = new Intent("com.jh.login.broadcast").putExtra("login_content", type);
			LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
			idle();
			// The expected finishing state is computed from the range, so each type is checked in
			// one line.
			assertEquals("type " + type, type >= 2 && type <= 4, screen.get().isFinishing());
			// None of these types touches the unsent message, unlike type 1.
			assertEquals(ChatMsgEntity.UPLOADING, chatState("cs-b", "m-" + type));
			close(screen);
		}
	}

	// The saved theme index sets the contact screen's action-bar colour: 2 green, 3 blue, 4 black, else red.
	@Test
	public void savedThemeColoursActionBar() throws Exception {
		// Pairs of saved index and expected colour; index 1 exercises the fallback branch.
		int[][] cases = { { 2, R.color.cc_green }, { 3, R.color.cc_blue }, { 4, R.color.cc_black },
				{ 1, R.color.cc_red } };
		for (int[] c : cases) {
			// commit writes synchronously, so the screen built next reads the new index.
			app.getSharedPreferences("theme_setting", 0).edit().putInt("theme_index", c[0]).commit();
			ActivityController<CSMessageActivity> screen = openScreen("cs-c", "m-theme" + c[0]);
			// Resolves the background attribute of the theme's action-bar style on the opened
			// screen.
			TypedArray bar = screen.get().obtainStyledAttributes(null, new int[] { android.R.attr.background },
					android.R.attr.actionBarStyle, 0);
			assertEquals("index " + c[0], app.getResources().getColor(c[1]), bar.getColor(0, 0));
			close(screen);
		}
	}

	// Home tabs take icon, title and colour from their XML attributes; the message tab shows red/yellow point and count.
	@Test
	public void homeTabsFromXmlAttributes() throws Exception {
		ActivityController<HomePagerActivity> c = Robolectric.buildActivity(HomePagerActivity.class,
				new Intent(app, HomePagerActivity.class)).setup();
		HomePagerActivity home = c.get();
		HomeButtonView message = (HomeButtonView) home.findViewById(R.id.tab_message);
		HomeButtonView contact = (HomeButtonView) home.findViewById(R.id.tab_contact);
		assertTab(message, R.drawable.cc_ic_communication_components, "消息", R.color.cc_red);
		assertTab(contact, R.drawable.cc_user_header, "联系人", R.color.cc_gray);
		TextView point = (TextView) message.findViewById(R.id.homebutton_point);
		assertEquals(View.GONE, point.getVisibility());
		// With the contact tab selected, a chat push must show the message tab's point with the
		// marker background.
		contact.performClick();
		ContextDTO.setCurrentUser("u-1", "张三");
		pushChat("Chat_Push_Msg", "h1");
		idle();
		assertEquals(View.VISIBLE, point.getVisibility());
		assertEquals(R.drawable.message_marker, shadowOf(point.getBackground()).getCreatedFromResId());
		// The yellow point swaps the background, and the content call sets the count text.
		message.setYellowPoint();
		message.setRedPointContent("3");
		assertEquals(R.drawable.gold_new_item_message, shadowOf(point.getBackground()).getCreatedFromResId());
		assertEquals("3", point.getText().toString());
		// Selecting the message tab hides the point again.
		message.performClick();
		assertEquals(View.GONE, point.getVisibility());
		HomeButtonView plain = new HomeButtonView(home); // made in code, without the XML attributes
		plain.setText("我的");
		assertEquals("我的", ((TextView) plain.findViewById(R.id.but_title)).getText().toString());
		// Drives the full lifecycle so the activity's teardown runs.
		c.pause().stop().destroy();
	}

	private void assertTab(HomeButtonView tab, int icon, String title, int colour) {
		ImageView image = (ImageView) tab.findViewById(R.id.but_image);
		TextView text = (TextView) tab.findViewById(R.id.but_title);
		assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(title, text.getText().toString());
		assertEquals(app.getResources().getColor(colour), text.getCurrentTextColor());
	}

	/**
	 * Changes the current user as a side effect. Stores the message in both the detail table and
	 * the session table, marked as ours and UPLOADING, then builds the screen.
	 */
	private ActivityController<CSMessageActivity> openScreen(String userId, String msgId) {
		ContextDTO.setCurrentUser(userId, "客服");
		setting.setUserStatusCode(userId, 2);
		setting.setUserSceneType(userId, "scene-t");
		ContactDTO other = new ContactDTO();
		other.setUserid("u-x");
		ChatMsgEntity e = new ChatMsgEntity();
		e.setContactDTO(other);
		e.setUserid(userId);
		e.setSceneType("scene-t");
		e.setMsgid(msgId);
		e.setMessage("hi");
		e.setDate(new Date());
		e.setOurSelf(true);
		e.setComMeg(ChatMsgEntity.UPLOADING);
		ContactDetailHelper.getInstance().insert(Arrays.asList(e));
		NewlyContactsHelper.getInstance().insert(e);
		return Robolectric.buildActivity(CSMessageActivity.class, new Intent(app, CSMessageActivity.class)).setup();
	}

	private static void close(ActivityController<CSMessageActivity> screen) {
		screen.get().finish();
		screen.pause().stop().destroy();
	}

	/**
	 * True when any recorded body for the method contains every part.
	 */
	private static boolean posted(String method, String... parts) {
		return backend.posted(method).stream().anyMatch(b -> Arrays.stream(parts).allMatch(b::contains));
	}

	/**
	 * Scans up to 99 messages of the seeded conversation; returns -1 when the id is not found.
	 */
	private static int chatState(String userId, String msgId) {
		for (ChatMsgEntity e : ContactDetailHelper.getInstance().queryAdviewsChatMsg(userId, "", "u-x", "scene-t", null,
				99)) {
			if (msgId.equals(e.getMsgid())) {
				return e.getComMeg();
			}
		}
		return -1;
	}

	/**
	 * The flag key uses the current user id, so the current user must be set before calling. The
	 * flag is reset to false, the push is sent, and the flag is read back.
	 */
	private boolean pushChat(String cmd, String msgId) {
		SharedPreferences sp = app.getSharedPreferences("contact_setting", 0);
		String key = "new_message_" + ContextDTO.getCurrentUserId();
		sp.edit().putBoolean(key, false).commit();
		Map<String, String> h = new HashMap<String, String>();
		h.put("xns", "XNS_CHAT_MSG");
		h.put("cmd", cmd);
		h.put("fromuid", "u-3");
		h.put("fromAppid", AppSystem.getInstance().getAppId());
		// Square fields are added only for Square commands, which routes the push to the square
		// handler.
		String square = cmd.startsWith("Square") ? ",\"squareId\":\"sq-food\",\"squareName\":\"美食群\"" : "";
		SocketApi.getInstance(app).serverPush(h, "[[{\"msgId\":\"" + msgId
				+ "\",\"fromid\":\"u-3\",\"userName\":\"王五\",\"type\":1,\"message\":\"嗨 " + msgId + "\"" + square
				+ "}]]");
		return sp.getBoolean(key, false);
	}

	/**
	 * Content is a JSON document carried as a string inside the outer JSON, hence the escaped
	 * quotes.
	 */
	private void pushAd(String sessionId) {
		SocketApi.getInstance(app).serverPushMessages(new HashMap<String, String>(), "{\"Code\":\"AdJQYX\",\"Id\":\""
				+ sessionId + "\",\"Content\":\"{\\\"userName\\\":\\\"红包王\\\",\\\"userStatus\\\":0,\\\"content\\\":[{\\\"text\\\":\\\"红包\\\"}]}\"}");
	}
}
