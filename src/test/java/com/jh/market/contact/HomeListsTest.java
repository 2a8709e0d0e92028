/*
 * Robolectric tests drive the home pager's session list and contacts list, and the square, scene
 * and service-list screens reached from the contact headers. Messages are injected through the
 * socket push entry point or straight into the message controller's observers. Rows are read back
 * by rendering each adapter position and joining its visible, non-empty texts with '|', so
 * assertions match substrings such as "name|text|". Clicks, long-press dialogs and side-bar
 * touches are fired on the views directly, and started intents are taken from the activity's
 * shadow. Each test logs in and seeds the contact or session tables before it builds the activity.
 */
package com.jh.market.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.AppTestBase;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.CustomerServiceListActivity;
import com.jh.contact.CustomerServiceSceneActivity;
import com.jh.contact.SquareListActivity;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDBHelper;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.service.MessageControler;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.view.SideBarView;
import com.jh.market.R;
import com.jh.market.contact.activity.HomePagerActivity;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.util.GsonUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Extends the shared base, which supplies the login, await and idle helpers, the app and the
 * recording backend used below.
 */
public class HomeListsTest extends AppTestBase {

	// cached session, built-in square and back-end topics listed; a pushed chat adds a row, a square message updates its row; clicks route; delete removes.
	@Test
	public void sessionListShowsCacheSquareTopicsLiveMessagesAndRoutesClicks() throws Exception {
		login("u-1", "张三");
		cacheSession("u-2", "李四", "在吗");
		HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
		ListView s = home.findViewById(R.id.lv_news);
		// The square row comes from the back-end topic fetch and the sender row from the session
		// seeded above, so both are awaited. Testing "> 0" treats both a missing row (-1) and
		// position 0 as not found.
		await(() -> row(s, "美食群|") > 0 && row(s, "李四|在吗|") > 0);
		assertTrue(row(s, "本地广场|") > 0);
		assertTrue(row(s, "美食群|欢迎来到美食群|") > 0);
		// The first recorded GetAllFromTopic body must carry the app id.
		assertTrue(backend.posted("GetAllFromTopic").get(0).contains("YOUR_APP_ID"));

		// This sender has no cached session, so the push must add a new row.
		chat("u-3", "王五", "你好");
		await(() -> row(s, "王五|你好|") > 0);
		// The extra JSON tail adds squareId and squareName, so the message updates the existing
		// square row instead of opening a row for its sender.
		push("Square_Push_Msg", "u-5", "赵六", "聚餐吗", ",\"squareId\":\"sq-food\",\"squareName\":\"美食群\"");
		await(() -> row(s, "美食群|聚餐吗|") > 0);
		click(s, row(s, "王五|"));
		// The intent is read from this activity's shadow; each call consumes one started intent.
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen gets the contact as the serializable "ContactDTO" extra.
		assertEquals("u-3", ((ContactDTO) chat.getSerializableExtra("ContactDTO")).getUserid());
		click(s, row(s, "美食群|"));
		Intent square = shadowOf(home).getNextStartedActivity();
		assertEquals("sq-food", square.getStringExtra("squareid"));
		assertEquals("美食群", square.getStringExtra("squareName"));

		// Long-pressing opens the row dialog. Delete must drop the row, show a toast and remove
		// the session from storage; the loop below checks storage.
		dialogButton(s, row(s, "李四|"), R.id.tv_delete).performClick();
		assertEquals(-1, row(s, "李四|"));
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		for (NewlyContactsDto d : NewlyContactsHelper.getInstance().getSessions("u-1", null)) {
			assertFalse("u-2".equals(d.getOthersideuserid()));
		}
	}

	// nearby users of the simulated location, sorted by distance, letter jump, chat on click, refresh menu cycle, offline cache.
	@Test
	public void contactsListShowsNearbyUsersByDistanceJumpsOpensChatRefreshesAndCaches() throws Exception {
		login("u-1", "张三");
		// Simulated GPS fix; its longitude must show up in the nearby-users request body.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9042);
		here.setLongitude(116.4074);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
		home.findViewById(R.id.tab_contact).performClick();
		ListView c = home.findViewById(R.id.list_view);
		// The count of 6 includes the two header rows at positions 0 and 1, followed by four
		// users. The user rows follow distance, not the alphabet, which is why the K row comes
		// last.
		await(() -> c.getAdapter().getCount() == 6 && text(c, 0).equals("群组|"));
		assertEquals(Arrays.asList("群组|", "客服|", "D|店主|", "L|李四|", "W|王五|", "K|客服小美|"), rows(c));
		assertTrue(backend.posted("GetNearUUser").get(0).contains("116.4074"));

		// The W row is at position 4, so the jump selects the first row of that section.
		touchLetter(home, "W");
		assertEquals(4, c.getSelectedItemPosition());
		click(c, 4);
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("u-3", ((ContactDTO) chat.getSerializableExtra("ContactDTO")).getUserid());

		// Baseline count, so the refresh below must add exactly one request.
		int asked = backend.posted("GetNearUUser").size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		refreshItem(home).performClick();
		// While a refresh runs the item is hidden, so refreshItem returns null until it shows
		// again.
		assertNull(refreshItem(home));
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return refreshItem(home) != null;
		});
		assertEquals(asked + 1, backend.posted("GetNearUUser").size());

		// With no active network, a freshly built activity must fall back to the stored nearby
		// users.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HomePagerActivity offline = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
		ListView cached = offline.findViewById(R.id.list_view);
		idle();
		int h = cached.getHeaderViewsCount();
		// Header views are skipped by their count; only the three user rows are expected.
		assertEquals(Arrays.asList("D|店主|", "L|李四|", "W|王五|"), rows(cached).subList(h, rows(cached).size()));
	}

	// the square header opens the square list, the service header the scene list, a scene its service list, a row the chat.
	@Test
	public void contactHeadersOpenSquareSceneAndServiceLists() throws Exception {
		login("u-1", "张三");
		// A service contact whose scene type matches the first scene, so that scene's service list
		// has exactly this row.
		ContactDBHelper.getInstance().insertAll("u-1", Collections.singletonList(contact("cs-1", "[售前]小美", "scene-presale")));
		HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
		ListView c = home.findViewById(R.id.list_view);
		// Wait until header row 0 has rendered before clicking it.
		await(() -> text(c, 0).equals("群组|"));
		Intent squares = clickHeader(home, c, 0, SquareListActivity.class);
		Activity squareList = Robolectric.buildActivity(SquareListActivity.class, squares).setup().get();
		ListView l = squareList.findViewById(android.R.id.list);
		click(l, rows(l).indexOf("本地广场|"));
		// The built-in square opens with the app id as its square id.
		assertEquals("YOUR_APP_ID", shadowOf(squareList).getNextStartedActivity().getStringExtra("squareid"));

		Intent scenes = clickHeader(home, c, 1, CustomerServiceSceneActivity.class);
		Activity sceneList = Robolectric.buildActivity(CustomerServiceSceneActivity.class, scenes).setup().get();
		l = sceneList.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("售前咨询|", "售后服务|"), rows(l));
		click(l, 0);
		Intent services = shadowOf(sceneList).getNextStartedActivity();
		// The scene click hands its scene type to the service list, which takes its title from the
		// scene name.
		assertEquals("scene-presale", services.getStringExtra("scene_type"));
		Activity serviceList = Robolectric.buildActivity(CustomerServiceListActivity.class, services).setup().get();
		assertEquals("售前咨询", serviceList.getTitle().toString());
		l = serviceList.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("[售前]小美|"), rows(l));
		click(l, 0);
		Intent chat = shadowOf(serviceList).getNextStartedActivity();
		assertEquals("cs-1", ((ContactDTO) chat.getSerializableExtra("ContactDTO")).getUserid());
		// The scene type travels on into the chat intent.
		assertEquals("scene-presale", chat.getStringExtra("scene_type"));
	}

	// A new message replaces its own conversation's row (one-to-one, repeated, square); a pinned row stays first through updates until unpinned.
	@Test
	public void newMessageUpdatesItsConversationRowAndPinnedRowStaysOnTop() throws Exception {
		login("u-1", "张三");
		cacheSession("u-2", "李四", "在吗");
		HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
		ListView s = home.findViewById(R.id.lv_news);
		await(() -> row(s, "美食群|") > 0 && row(s, "李四|") > 0);
		// A second message from a cached sender changes that row's text; the counts below confirm
		// no row was added.
		chat("u-2", "李四", "第二条");
		await(() -> row(s, "李四|第二条|") > 0);
		chat("u-3", "王五", "一");
		await(() -> row(s, "王五|一|") > 0);
		chat("u-3", "王五", "二");
		await(() -> row(s, "王五|二|") > 0);
		// A square message goes straight to the controller's observers, skipping the socket. Its
		// sender also has a one-to-one row, and that row must not take this message.
		MessageBody m = GsonUtil.fromJson("{\"fromid\":\"u-2\",\"userName\":\"李四\",\"type\":1,\"message\":\"开饭\","
				+ "\"date\":" + System.currentTimeMillis() + ",\"squareId\":\"sq-food\",\"squareName\":\"美食群\"}", MessageBody.class);
		MessageControler.getInstance().notifyObservers(Collections.singletonList(m));
		await(() -> row(s, "美食群|开饭|") > 0);
		assertEquals(1, count(s, "李四|"));
		assertEquals(1, count(s, "王五|"));
		assertEquals(1, count(s, "美食群|"));

		// The sender starts below position 1, so reaching 1 after pinning comes from the pin
		// itself.
		assertTrue(row(s, "李四|") > 1);
		TextView top = dialogButton(s, row(s, "李四|"), R.id.tv_top);
		assertEquals("置顶", top.getText().toString());
		top.performClick();
		assertEquals("已置顶", ShadowToast.getTextOfLatestToast());
		assertEquals(1, row(s, "李四|"));
		// Messages to another row and to the pinned row itself must both leave it at position 1.
		chat("u-3", "王五", "三");
		await(() -> row(s, "王五|三|") > 0);
		assertEquals(1, row(s, "李四|"));
		chat("u-2", "李四", "四");
		await(() -> row(s, "李四|四|") > 0);
		assertEquals(1, row(s, "李四|"));
		// While pinned, the dialog's toggle offers unpinning; using it turns the label back to
		// "置顶".
		top = dialogButton(s, 1, R.id.tv_top);
		assertEquals("取消置顶", top.getText().toString());
		top.performClick();
		assertEquals("已取消置顶", ShadowToast.getTextOfLatestToast());
		assertEquals("置顶", dialogButton(s, row(s, "李四|"), R.id.tv_top).getText().toString());

		// Switch to a service user and wait for the back-end status code 2 before building a new
		// home activity.
		login("cs-1", "客服小美"); // a service user's chats without a scene keep one row per sender
		await(() -> AdvertiseSetting.getInstance().getUserStatusCode("cs-1") == 2);
		ListView cs = Robolectric.buildActivity(HomePagerActivity.class).setup().get().findViewById(R.id.lv_news);
		chat("u-2", "李四", "五");
		chat("u-3", "王五", "六");
		await(() -> row(cs, "王五|六|") > 0);
		assertTrue(row(cs, "李四|五|") > 0);
	}

	// Section letters: the first pinyin letter upper-cased, '#' for names not starting with a letter; the side bar jumps to '#'.
	@Test
	public void contactSectionLettersArePinyinInitialsOrHash() throws Exception {
		login("u-1", "张三");
		// One name of each kind: Chinese, lowercase Latin, digit-led and accented Latin.
		ContactDBHelper.getInstance().insertAll("u-1", Arrays.asList(contact("u-7", "赵六", "YOUR_APP_ID"),
				contact("u-8", "tom", "YOUR_APP_ID"), contact("u-9", "3号", "YOUR_APP_ID"), contact("u-10", "Émile", "YOUR_APP_ID")));
		// With no network the list holds only the contacts stored above.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
		home.findViewById(R.id.tab_contact).performClick();
		ListView c = home.findViewById(R.id.list_view);
		idle();
		int h = c.getHeaderViewsCount();
		// The accented name renders without a section letter.
		assertEquals(Arrays.asList("Z|赵六|", "T|tom|", "#|3号|", "Émile|"), rows(c).subList(h, h + 4));
		touchLetter(home, "#");
		// The '#' jump selects h + 2, the digit-led row.
		assertEquals(h + 2, c.getSelectedItemPosition());
	}

	// Service names: the "[...]" prefix is coloured with npc_color, other names stay plain.
	@Test
	public void serviceNamePrefixIsColouredWithNpcColour() throws Exception {
		login("u-1", "张三");
		// The names are a bracketed prefix, a lone closing bracket, and no bracket at all.
		ContactDBHelper.getInstance().insertAll("u-1", Arrays.asList(contact("cs-1", "[售前]小美", "scene-x"),
				contact("cs-2", "]小刚", "scene-x"), contact("cs-3", "小丽", "scene-x")));
		Intent i = new Intent(app, CustomerServiceListActivity.class).putExtra("scene_type", "scene-x");
		ListView l = Robolectric.buildActivity(CustomerServiceListActivity.class, i).setup().get().findViewById(android.R.id.list);
		int npc = app.getResources().getColor(R.color.npc_color);
		CharSequence name = name(l, 0);
		ForegroundColorSpan[] spans = ((Spanned) name).getSpans(0, name.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(npc, spans[0].getForegroundColor());
		assertEquals(0, ((Spanned) name).getSpanStart(spans[0]));
		// The span covers offsets 0 to 4, which is exactly "[售前]" with both brackets.
		assertEquals(4, ((Spanned) name).getSpanEnd(spans[0]));
		// A plain String or a Spanned without colour spans both pass, so only an actual colour
		// span fails.
		assertFalse(name(l, 1) instanceof Spanned && ((Spanned) name(l, 1)).getSpans(0, 3, ForegroundColorSpan.class).length > 0);
		assertFalse(name(l, 2) instanceof Spanned && ((Spanned) name(l, 2)).getSpans(0, 2, ForegroundColorSpan.class).length > 0);
	}

	/**
	 * Stores a type-1 message dated one hour back (3 600 000 ms) as a session owned by "u-1", so
	 * it only shows when that user is logged in.
	 */
	private static void cacheSession(String from, String name, String text) {
		ChatMsgEntity e = new ChatMsgEntity();
		e.setContactDTO(contact(from, name, ""));
		e.setUserid("u-1");
		e.setType(1);
		e.setMessage(text);
		e.setDate(new Date(System.currentTimeMillis() - 3600000));
		NewlyContactsHelper.getInstance().insert(e);
	}

	/**
	 * Distance is the id's length, giving a fixed order: "u-2" gets 3 and "u-10" gets 4.
	 */
	private static ContactDTO contact(String id, String name, String sceneType) {
		ContactDTO c = new ContactDTO();
		c.setUserid(id);
		c.setName(name);
		c.setSceneType(sceneType);
		c.setUserAppId("YOUR_APP_ID");
		c.setDistance(id.length());
		return c;
	}

	private static void chat(String from, String name, String text) {
		push("Chat_Push_Msg", from, name, text, "");
	}

	/**
	 * The body is a JSON array nested inside another array. `more` is spliced in before the
	 * closing brace, so it must start with a comma, and the texts go in unescaped, so they must
	 * not contain quotes.
	 */
	private static void push(String cmd, String from, String name, String text, String more) {
		Map<String, String> h = new HashMap<String, String>();
		h.put("xns", "XNS_CHAT_MSG");
		h.put("cmd", cmd);
		h.put("fromuid", from);
		h.put("fromAppid", "YOUR_APP_ID");
		SocketApi.getInstance(null).serverPush(h, "[[{\"fromid\":\"" + from + "\",\"userName\":\"" + name
				+ "\",\"type\":1,\"message\":\"" + text + "\"" + more + "}]]");
	}

	/**
	 * Fires the long-click listener with a freshly rendered view and position as id, asserts the
	 * dialog is showing, and returns the view with the given id from that dialog.
	 */
	private static TextView dialogButton(ListView l, int position, int id) {
		l.getOnItemLongClickListener().onItemLongClick(l, l.getAdapter().getView(position, null, l), position, position);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d.findViewById(id);
	}

	/**
	 * The header view is rendered once and clicked again on each poll. Any intent that is not for
	 * the expected screen is consumed and dropped. The one-slot array lets the lambda hand its
	 * result out.
	 */
	private static Intent clickHeader(Activity home, ListView l, int position, Class<?> screen) throws Exception {
		View header = l.getAdapter().getView(position, null, l);
		Intent[] started = new Intent[1];
		await(() -> {
			header.performClick();
			started[0] = shadowOf(home).getNextStartedActivity();
			return started[0] != null && screen.getName().equals(started[0].getComponent().getClassName());
		});
		return started[0];
	}

	/**
	 * Looks for views with the text "刷新" in the whole window. Returns null when there is none or
	 * the first match is not shown.
	 */
	private static View refreshItem(Activity a) {
		ArrayList<View> out = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(out, "刷新", View.FIND_VIEWS_WITH_TEXT);
		return out.isEmpty() || !out.get(0).isShown() ? null : out.get(0);
	}

	/**
	 * The side bar is treated as 28 equal slots: "↑", A to Z, then "#". The touch y is the centre
	 * of the letter's slot; for "W" (index 23) that is 23.5 × height / 28. Only ACTION_DOWN is
	 * sent, at x = 5.
	 */
	private static void touchLetter(Activity a, String letter) {
		SideBarView bar = a.findViewById(R.id.sidebar);
		int index = "↑ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter);
		float y = (index + 0.5f) * bar.getHeight() / 28;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
	}

	/**
	 * Uses a freshly rendered view and the position as the row id.
	 */
	private static void click(ListView l, int position) {
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
	}

	/**
	 * Returns the raw CharSequence so any spans survive for inspection.
	 */
	private static CharSequence name(ListView l, int position) {
		return ((TextView) l.getAdapter().getView(position, null, l).findViewById(R.id.tv_user_name)).getText();
	}

	/**
	 * Covers every adapter position, header rows included.
	 */
	private static List<String> rows(ListView l) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			rows.add(text(l, i));
		}
		return rows;
	}

	/**
	 * Returns the first position whose text contains part, or -1. Matching is by substring, so a
	 * part can match inside a longer row text.
	 */
	private static int row(ListView l, String part) {
		List<String> rows = rows(l);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(part)) {
				return i;
			}
		}
		return -1;
	}

	private static int count(ListView l, String part) {
		int n = 0;
		for (String r : rows(l)) {
			n += r.contains(part) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Renders a new view on every call, so the result reflects the adapter's current data.
	 */
	private static String text(ListView l, int position) {
		StringBuilder b = new StringBuilder();
		texts(l.getAdapter().getView(position, null, l), b);
		return b.toString();
	}

	/**
	 * Depth-first walk that appends each visible, non-empty TextView followed by '|'. Example: a
	 * section letter "W" then the name "王五" give "W|王五|". The tv_date view is left out so
	 * timestamps never change row texts. Hidden groups are skipped along with all their children.
	 */
	private static void texts(View v, StringBuilder b) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0
				&& v.getId() != R.id.tv_date) {
			b.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}
}
