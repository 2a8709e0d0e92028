/*
 * Robolectric tests cover six areas of the contact module: how the task executor routes errors and
 * drops duplicate tasks, address lookup and HTTP error text, date text conversion, session
 * identity and sort order, session upserts and chat paging, and per-user setting defaults, plus
 * the contacts list ending its load when the back end cannot be reached. Tests call the singletons
 * straight and check what they return. Helpers build DTOs and messages that carry only the fields
 * these rules read. A test that changes the backendAddress system property puts it back to
 * backend.getAddress() in a finally block, so later tests still reach the test server.
 */
package com.jh.contact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jh.AppTestBase;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.utils.DateUtils;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.SessionsComparator;
import com.jh.exception.JHException;
import com.jh.market.R;
import com.jh.market.contact.activity.HomePagerActivity;
import com.jh.net.JHHttpClient;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RulesTest extends AppTestBase {
	/**
	 * Scene type under which sessions are also told apart by user status and, for status 1, by
	 * target ad user id, as the identity and upsert tests below show.
	 */
	private static final String AD = "20e19515-81a9-4e43-9c62-5fb3dd4e3895";

	@Test // a throwing doTask reaches fail on the main thread, never success; a pending task is not run twice
	public void taskErrorsReachFailAndPendingTaskRunsOnce() throws Exception {
		// Synchronized because the callbacks append while the test thread polls its size.
		List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		ConcurrenceExcutor ex = new ConcurrenceExcutor(2);
		ex.appendTask(task(seen, new JHException("boom")));
		ex.appendTask(task(seen, new IllegalStateException("bad")));
		// Waits until both fail callbacks are recorded, then idles the main looper so nothing
		// posted stays pending.
		await(() -> seen.size() == 2);
		idle();
		// Compared as sets because the two tasks may finish in either order; a JHException passes
		// its message as is, any other exception arrives as its toString, and the "main:" prefix
		// shows fail ran on the main looper.
		assertEquals(new HashSet<>(Arrays.asList("main:boom", "main:java.lang.IllegalStateException: bad")), new HashSet<>(seen));

		// The gate holds the first run inside doTask, so the second submit below sees the same
		// task still pending.
		CountDownLatch gate = new CountDownLatch(1);
		AtomicInteger runs = new AtomicInteger(), done = new AtomicInteger();
		BaseTask slow = new BaseTask() {
			public void doTask() {
				runs.incrementAndGet();
				try {
					gate.await();
				} catch (InterruptedException e) {
					// Rethrown as JHException so an interrupt takes the same fail path the first
					// half of the test checks.
					throw new JHException(e.toString());
				}
			}

			public void success() {
				done.incrementAndGet();
			}
		};
		ex.executeTaskIfNotExist(slow);
		// Dropped because the identical task is still running; runs stays at 1 once the gate
		// opens.
		ex.executeTaskIfNotExist(slow);
		gate.countDown();
		await(() -> done.get() == 1);
		assertEquals(1, runs.get());
		// The finished task is accepted again, so done reaches 2.
		ex.executeTaskIfNotExist(slow);
		await(() -> done.get() == 2);
	}

	/**
	 * Builds a task whose doTask throws the given exception; success records "success", so a wrong
	 * route would show up in the set compared above.
	 */
	private static BaseTask task(List<String> seen, RuntimeException e) {
		return new BaseTask() {
			public void doTask() {
				throw e;
			}

			public void success() {
				seen.add("success");
			}

			public void fail(String message) {
				// Tags the message with the thread it arrived on.
				seen.add((Looper.getMainLooper().isCurrentThread() ? "main:" : "worker:") + message);
			}
		};
	}

	@Test // file keys give their own value, others the backendAddress property (else the file's); a 404 throws; dates round trip
	public void addressesHttpErrorsAndDateText() throws Exception {
		AddressConfig a = AddressConfig.getInstance();
		// A key present in the config file returns its value unchanged.
		assertEquals("YOUR_APP_ID", a.getAddress("appId"));
		// Other keys resolve to the backendAddress property set by the test base.
		assertEquals(backend.getAddress(), a.getAddress("IUSAddress"));
		// With the property cleared, getAPPAddress falls back to the file's value; the finally
		// block restores it for later tests.
		System.clearProperty("backendAddress");
		try {
			assertEquals("http://localhost:8080", a.getAPPAddress());
		} finally {
			System.setProperty("backendAddress", backend.getAddress());
		}
		try {
			// The test server serves nothing at this path, so the 404 status must surface as a
			// JHException whose message carries the code; fail() throws AssertionError, which this
			// catch does not take.
			new JHHttpClient().request(backend.getAddress() + "/X.svc/NoSuchMethod", "{}");
			fail();
		} catch (JHException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("404"));
		}
		// A whole-second instant, so the round trip holds even if the text format stops at
		// seconds.
		Date d = new Date(1700000000000L);
		assertEquals(d, DateUtils.dealString2Date(DateUtils.dealDate2String(d, null), null));
		// Null or empty text and a null date give null rather than throwing.
		assertNull(DateUtils.dealString2Date(null, null));
		assertNull(DateUtils.dealString2Date("", null));
		assertNull(DateUtils.dealDate2String(null, null));
	}

	@Test // equals/hashCode name one conversation as List.indexOf/remove use it; pinned rows first by top time, then newest
	public void sessionIdentityAndOrder() {
		// Equal square ids make rows equal, whatever the other user and scene.
		assertSame(dto("sq", "u-2", "x", 0, null), dto("sq", "u-3", "", 0, null), true);
		assertSame(dto("sq", "u-2", "", 0, null), dto("sq2", "u-2", "", 0, null), false);
		assertSame(dto("sq", "u-2", "", 0, null), dto(null, "u-2", "", 0, null), false);
		// Null and "" count alike for both square id and scene type.
		assertSame(dto(null, "u-2", null, 0, null), dto("", "u-2", "", 0, null), true);
		// With no square, scene type and other user id must both match.
		assertSame(dto(null, "u-2", "s", 0, null), dto(null, "u-2", "t", 0, null), false);
		assertSame(dto(null, "u-2", "s", 0, null), dto(null, "u-3", "s", 0, null), false);
		// In the AD scene with status 0, toADUserId is ignored; a different status makes rows
		// unequal.
		assertSame(dto(null, "a", AD, 0, "x"), dto(null, "a", AD, 0, "y"), true);
		assertSame(dto(null, "a", AD, 0, null), dto(null, "a", AD, 1, null), false);
		// With status 1, toADUserId must match too.
		assertSame(dto(null, "a", AD, 1, "x"), dto(null, "a", AD, 1, "y"), false);
		assertSame(dto(null, "a", AD, 1, "x"), dto(null, "a", AD, 1, "x"), true);
		List<NewlyContactsDto> l = new ArrayList<>(Arrays.asList(dto(null, "u-2", "", 0, null),
				dto(null, "a", AD, 0, null), dto(null, "a", AD, 1, "x"), dto("sq", "", "", 0, null)));
		// indexOf finds the status-1 "x" row at index 2 through equals.
		assertEquals(2, l.indexOf(dto(null, "a", AD, 1, "x")));
		// Removes the last element by square id alone, even though user and scene differ.
		assertTrue(l.remove(dto("sq", "u-9", "s", 0, null)));
		assertEquals(-1, l.indexOf(dto("sq", "", "", 0, null)));

		List<NewlyContactsDto> s = new ArrayList<>();
		// "top5" and "top9" are pinned with top times 5 and 9 taken from their suffix; "new" is
		// dated 3 and the rest 1.
		for (String n : "old,new,top5,top9".split(",")) {
			NewlyContactsDto d = dto(null, n, "", 0, null);
			d.setTop(n.startsWith("top"));
			d.setTopTime(d.isTop() ? new Date(Long.parseLong(n.substring(3))) : null);
			d.setDate(new Date(n.equals("new") ? 3 : 1));
			s.add(d);
		}
		Collections.sort(s, new SessionsComparator());
		String order = "";
		for (NewlyContactsDto d : s) {
			order += d.getOthersideuserid();
		}
		// Pinned rows come first, larger top time first (9 before 5), then unpinned rows newest
		// first (3 before 1).
		assertEquals("top9top5newold", order);
	}

	/**
	 * Checks equality both ways and matching hash codes when equal, which indexOf, remove and
	 * hashed collections rely on.
	 */
	private static void assertSame(NewlyContactsDto a, NewlyContactsDto b, boolean same) {
		assertEquals(same, a.equals(b));
		assertEquals(same, b.equals(a));
		if (same) {
			assertEquals(a.hashCode(), b.hashCode());
		}
	}

	private static NewlyContactsDto dto(String square, String other, String scene, int status, String toAd) {
		NewlyContactsDto d = new NewlyContactsDto();
		d.setSquareId(square);
		d.setOthersideuserid(other);
		d.setSceneType(scene);
		d.setUserStatus(status);
		d.setToADUserId(toAd);
		return d;
	}

	@Test // one session row per conversation, updated in place with its pin kept; chat pages before a date come oldest first
	public void sessionUpsertAndChatPaging() {
		NewlyContactsHelper h = NewlyContactsHelper.getInstance();
		// The first insert creates the u-2 row; the pin set here is persisted by updateIsTop.
		h.insert(msg("u-2", "", 0, null, null, "a", 1));
		NewlyContactsDto row = h.getSessions("o-1", null).get(0);
		row.setTop(true);
		row.setTopTime(new Date(7));
		h.updateIsTop(row);
		// The same conversation overwrites its row with "b" and keeps the pin.
		h.insert(msg("u-2", "", 0, null, null, "b", 2));
		// AD scene: status 0 gives one row ("c"); status 1 rows split by toADUserId, "x" holding d
		// then f and "y" holding e.
		h.insert(msg("ad", AD, 0, null, null, "c", 3));
		h.insert(msg("ad", AD, 1, "x", null, "d", 4));
		h.insert(msg("ad", AD, 1, "y", null, "e", 5));
		h.insert(msg("ad", AD, 1, "x", null, "f", 6));
		// Square messages from different senders share one row, so "h" replaces "g".
		h.insert(msg("u-2", "", 0, null, "sq", "g", 7));
		h.insert(msg("u-3", "", 0, null, "sq", "h", 8));
		StringBuilder b = new StringBuilder();
		for (NewlyContactsDto d : h.getSessions("o-1", null)) {
			b.append(d.getMsgContent()).append(d.isTop() ? d.getTopTime().getTime() : "");
		}
		// Rows come newest message first, with no pin ordering: h 8, f 6, e 5, c 3, b 2, and only
		// b prints its top time 7.
		assertEquals("hfecb7", b.toString());

		List<ChatMsgEntity> all = new ArrayList<>();
		// m1..m5 from u-2 and n1..n5 from u-3 at times 1..5, plus square message "s" from u-2 at
		// time 3.
		for (int i = 1; i <= 5; i++) {
			all.add(msg("u-2", "", 0, null, null, "m" + i, i));
			all.add(msg("u-3", "", 0, null, null, "n" + i, i));
		}
		all.add(msg("u-2", "", 0, null, "sq", "s", 3));
		ContactDetailHelper.getInstance().insert(all);
		// Before time 5 with limit 3, u-2's candidates are m1..m4; the latest three come back
		// oldest first, and u-3's and the square message are excluded.
		assertEquals("m2m3m4", texts(ContactDetailHelper.getInstance().queryAdviewsChatMsg("o-1", "app", "u-2", "", new Date(5), 3)));
		// Before time 2 only m1 qualifies, so fewer than the limit come back.
		assertEquals("m1", texts(ContactDetailHelper.getInstance().queryAdviewsChatMsg("o-1", "app", "u-2", "", new Date(2), 3)));
	}

	/**
	 * Owner is always "o-1" and app "app"; the text doubles as msgid so each message is distinct.
	 */
	private static ChatMsgEntity msg(String from, String scene, int status, String toAd, String square, String text, long time) {
		ContactDTO c = new ContactDTO();
		c.setUserid(from);
		c.setUserAppId("app");
		c.setToADUserId(toAd);
		ChatMsgEntity e = new ChatMsgEntity();
		e.setContactDTO(c);
		e.setUserid("o-1");
		e.setSceneType(scene);
		e.setUserStatus(status);
		e.setSquareId(square);
		e.setType(1);
		e.setMessage(text);
		e.setMsgid(text);
		e.setDate(new Date(time));
		return e;
	}

	private static String texts(List<ChatMsgEntity> l) {
		StringBuilder b = new StringBuilder();
		for (ChatMsgEntity e : l) {
			b.append(e.getMessage());
		}
		return b.toString();
	}

	@Test // unset settings: scene type "", notify switches on, square notify on for no square; a value set is read back for its key only
	public void settingDefaultsAndReadBack() {
		AdvertiseSetting s = AdvertiseSetting.getInstance();
		// An unset user reads scene type "" and all notify switches on.
		assertEquals("", s.getUserSceneType("n-1"));
		assertTrue(s.isNotifyShow("n-1") && s.isNotifySound("n-1") && s.isNotifyVibrate("n-1"));
		// Square notify is on for an empty, null or never-set square.
		assertTrue(s.isSquareNotifyShow("n-1", "") && s.isSquareNotifyShow("n-1", null) && s.isSquareNotifyShow("n-1", "sq"));
		s.setUserSceneType("n-1", "scene-a");
		s.setIsNotifySound("n-1", false);
		s.setSquareTopTime("n-1", "sq", 9);
		assertEquals("scene-a", s.getUserSceneType("n-1"));
		// Values set for n-1 leave n-2 at the defaults.
		assertEquals("", s.getUserSceneType("n-2"));
		assertFalse(s.isNotifySound("n-1"));
		assertTrue(s.isNotifySound("n-2") && s.isNotifyShow("n-1"));
		assertEquals(9, s.getSquareTopTime("n-1", "sq"));
		// A square with no stored top time reads 0.
		assertEquals(0, s.getSquareTopTime("n-1", "sq2"));
	}

	@Test // back-end unreachable or no location fix: the contacts list shows no back-end rows and its refresh menu comes back
	public void contactsListEndsLoadingWhenBackendUnreachable() throws Exception {
		login("u-1", "张三");
		// Binds a free port and closes it, so connections to it are refused at once.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("backendAddress", "http://127.0.0.1:" + closed.getLocalPort());
		try {
			// Simulated GPS fix so the first refresh fails on the network rather than on location.
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(39.9042);
			here.setLongitude(116.4074);
			here.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
			HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
			// Switches to the contacts tab, whose list is read below.
			home.findViewById(R.id.tab_contact).performClick();
			ListView c = home.findViewById(R.id.list_view);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			refreshItem(home).performClick();
			// The refresh item is hidden while a load runs.
			assertNull(refreshItem(home));
			// Advances the looper 100 ms per poll until the load ends and the item is shown again.
			await(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return refreshItem(home) != null;
			});
			// Only header views remain, so no back-end rows were added.
			assertEquals(c.getHeaderViewsCount(), c.getAdapter().getCount());
			// With GPS off, the next refresh gets no fix; each poll advances one second so the 10
			// s wait elapses.
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
			refreshItem(home).performClick(); // no location fix within 10 s also ends the load
			await(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return refreshItem(home) != null;
			});
			assertEquals(View.GONE, home.findViewById(R.id.progress_bar).getVisibility());
		} finally {
			System.setProperty("backendAddress", backend.getAddress());
		}
	}

	/**
	 * Finds the first view whose text is the refresh label; returns null when there is none or it
	 * is not shown, which the test reads as loading.
	 */
	private static View refreshItem(HomePagerActivity a) {
		ArrayList<View> out = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(out, "刷新", View.FIND_VIEWS_WITH_TEXT);
		return out.isEmpty() || !out.get(0).isShown() ? null : out.get(0);
	}
}
