/*
 * Tests cover the news part's login and logout broadcasts, the app-owner-type lookup, the share
 * panel, the app settings screen and the in-app web page. Back-end traffic is read from the
 * recorded request bodies. Where a test must shape replies or hold a connection open, a local
 * HttpServer or raw ServerSocket is swapped in through the "backendAddress" system property and
 * restored in a finally block. Share targets are faked by registering resolve infos for the image
 * ACTION_SEND intent, and started activities are read from the application shadow through next().
 */
package com.jh.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ActionMenuView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.AppTestBase;
import com.jh.common.cache.FileCache;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.share.ShareView;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;
import com.jh.market.contact.activity.HomePagerActivity;
import com.jh.news.more.activity.AppSettingActivity;
import com.jh.news.more.activity.InternalChromeClient;
import com.jh.news.more.activity.PhotoLoadManagerActivity;
import com.jh.news.news.activity.SettingNotificationActivity;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class NewsJobsTest extends AppTestBase {

	/**
	 * LocalBroadcastManager keeps its instance in a static field. Clearing it after each test
	 * makes the next getInstance build a fresh one, so receivers registered here do not receive
	 * later tests' broadcasts.
	 */
	@After
	public void dropBroadcastManager() throws Exception {
		Field f = LocalBroadcastManager.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Idles after sending so the receivers have run before the caller asserts.
	 */
	private void broadcast(int type) {
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.jh.login.broadcast").putExtra("login_content", type));
		idle();
	}

	/**
	 * Reads from the application's shadow, so intents started from any context are seen; returns
	 * null when none is left.
	 */
	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** login stores the owner type and says online, 3 reloads preferences, logout clears and cancels, 4 re-logs in anonymously. */
	@Test
	public void logoutReceiverHandlesTheFourBroadcasts() throws Exception {
		// Baseline count, so only messages sent after this login are checked.
		int sent = backend.posted("SendMsgToAppOwner").size();
		login("u-1", "张三");
		await(() -> "Enterprise".equals(prefs("publishcontent").getString("publishcontent", null))
				&& backend.posted("SendMsgToAppOwner").size() > sent);
		assertEquals("org-1", prefs("publishcontent").getString("ownerid", null));
		// The first request sent after login sits at index `sent`.
		String msg = backend.posted("SendMsgToAppOwner").get(sent);
		assertTrue(msg, msg.contains("我上线啦！") && msg.contains("u-1"));
		broadcast(3);
		await(() -> prefs("user_preferences").getString("preferences", "").contains("体育"));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts a notification under this id so its cancellation by logout can be observed.
		nm.notify(22131, new Notification.Builder(app).setSmallIcon(android.R.drawable.star_on).build());
		File f = File.createTempFile("upl", ".jpg");
		final String[] result = new String[1];
		ServerSocket ss = new ServerSocket(0);
		ss.setSoTimeout(10000);
		// Points the back end at the raw socket only while the upload connects; the finally block
		// restores it right after accept.
		System.setProperty("backendAddress", "http://127.0.0.1:" + ss.getLocalPort());
		Socket s;
		try {
			new Thread(() -> UpLoadService.getInstance().syncRetryUploadTask(f.getPath(), "a.jpg", "", new UploadListener() {
				public void setUpAllSize(float size) {}
				public void setUploadedSize(float size) {}
				public void success(String localPath, String netPath) { result[0] = netPath; }
				public void failed(String localPath, Exception e) { result[0] = e.getMessage(); }
			})).start();
			// Closes every connection whose request line lacks "/Upload". The matching connection
			// is kept in s and left open, so the upload is still in flight when logout runs. The
			// 10 s socket timeout bounds each accept.
			while (!new BufferedReader(new InputStreamReader((s = ss.accept()).getInputStream())).readLine().contains("/Upload")) {
				s.close();
			}
		} finally {
			System.setProperty("backendAddress", backend.getAddress());
		}
		// Logout must cancel the notification, reset both owner prefs to "", cancel the upload
		// with "upload cancelled", and turn the retry flag off.
		ILoginService.getIntance().logout(app);
		idle();
		assertNull(shadowOf(nm).getNotification(22131));
		assertEquals("", prefs("publishcontent").getString("publishcontent", null));
		assertEquals("", prefs("publishcontent").getString("ownerid", null));
		await(() -> result[0] != null);
		assertEquals("upload cancelled", result[0]);
		assertFalse(prefs("revelation_upload").getBoolean("retry", true));
		s.close();
		ss.close();

		String anon = ILoginService.getIntance().getLoginUserId();
		assertFalse(ILoginService.getIntance().isUserLogin());
		// 36 characters is the length of a standard UUID string (32 hex digits and 4 hyphens).
		assertEquals(36, anon.length());
		await(() -> backend.posted("GetUserPreferences").stream().anyMatch(b -> b.contains(anon)));
	}

	/** An empty owner-type answer is no crash; owner type 0 is stored as Personal without owner id, any other type as Enterprise with the owner id. */
	@Test
	public void ownerTypeZeroIsPersonalOtherIsEnterprise() throws Exception {
		// One-slot arrays let the handler lambda read the current answer and count owner requests.
		final String[] answer = { "" };
		final int[] asked = { 0 };
		HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		hs.createContext("/", ex -> {
			byte[] b = answer[0].getBytes("UTF-8");
			boolean owner = ex.getRequestURI().getPath().endsWith("/GetAppOwnerType");
			asked[0] += owner ? 1 : 0;
			// Only GetAppOwnerType gets a 200 with the answer. Other paths get 404, with -1
			// meaning no response body.
			ex.sendResponseHeaders(owner ? 200 : 404, owner ? b.length : -1);
			ex.getResponseBody().write(owner ? b : new byte[0]);
			ex.close();
		});
		hs.start();
		System.setProperty("backendAddress", "http://127.0.0.1:" + hs.getAddress().getPort());
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> uncaught = new ArrayList<>();
		// Collects exceptions thrown on background threads; the previous handler is restored in
		// finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		try {
			login("u-2", "李四");
			await(() -> asked[0] == 1);
			// Gives a failure on the empty answer time to surface before the list is checked.
			Thread.sleep(300);
			assertTrue(uncaught.toString(), uncaught.isEmpty());
			answer[0] = "{\"OwnerType\":0,\"OwnerId\":\"org-9\"}";
			login("u-2", "李四");
			await(() -> "Personal".equals(prefs("publishcontent").getString("publishcontent", null)));
			assertEquals("", prefs("publishcontent").getString("ownerid", null));
			answer[0] = "{\"OwnerType\":2,\"OwnerId\":\"org-9\"}";
			login("u-2", "李四");
			await(() -> "Enterprise".equals(prefs("publishcontent").getString("publishcontent", null)));
			assertEquals("org-9", prefs("publishcontent").getString("ownerid", null));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
			System.setProperty("backendAddress", backend.getAddress());
			hs.stop(0);
		}
	}

	private void install(String pkg, String cls) {
		Intent i = new Intent(Intent.ACTION_SEND, null).addCategory(Intent.CATEGORY_DEFAULT).setType("image/*");
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = cls;
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = pkg;
		// Every entry gets the same label, yet the panel shows it for only one package in the
		// share test, so most names do not come from this label.
		ri.activityInfo.applicationInfo.nonLocalizedLabel = "企业通讯";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(i, ri);
	}

	private static ListAdapter grid(ShareView v) {
		// The panel's grid is the first child of its add-view container.
		return ((GridView) ((ViewGroup) v.findViewById(com.jh.common.app.activity.R.id.shareview_addview)).getChildAt(0)).getAdapter();
	}

	private static List<String> names(ShareView v) {
		List<String> r = new ArrayList<>();
		// The name is the second child of each cell; an absent adapter gives an empty list.
		for (int i = 0; grid(v) != null && i < grid(v).getCount(); i++) {
			r.add(String.valueOf(((TextView) ((ViewGroup) grid(v).getView(i, null, null)).getChildAt(1)).getText()));
		}
		return r;
	}

	private static void click(ShareView v, String name) {
		grid(v).getView(names(v).indexOf(name), null, null).performClick();
	}

	private Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private JsonObject lastShare() throws Exception {
		List<String> p = backend.posted("AddPicFromUrl");
		return JsonParser.parseString(p.get(p.size() - 1)).getAsJsonObject().getAsJsonObject("dto");
	}

	/** installed targets listed, a click asks the host, the share goes out and is recorded, cancel reported. */
	@Test
	public void sharePanelSharesToInstalledTargets() throws Exception {
		login("u-1", "张三");
		install("com.android.bluetooth", "b.Send");
		install("com.android.mms", "m.Send");
		install("com.tencent.mobileqq", "q.A");
		install("com.tencent.mobileqq", "q.B");
		install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		install("com.jh.APPa1.contact", "c.Send");
		final ShareView v = new ShareView(host());
		// Installed targets make the panel report sharing as supported.
		assertTrue(v.checkSupportShare());
		// Two resolve infos in one package appear as a single entry, and the first installed
		// package is not listed.
		assertEquals(Arrays.asList("信息", "腾讯QQ", "微信", "企业通讯"), names(v));
		final List<String> calls = new ArrayList<>();
		final ShareView.shareResult res = new ShareView.shareResult() {
			public void success(String p) { calls.add("ok " + p); }
			public void cancle() { calls.add("cancel"); }
			public void faild() { calls.add("fail"); }
		};
		// A click with no content set asks the host. Here the host sets the content and sends it
		// on, which completes the share to the clicked target.
		v.setShareContentEvent(() -> {
			calls.add("asked");
			// The last argument, 3, comes back as the Source field of the recorded share.
			v.setShareContent("http://news/1", "标题", "正文", "http://img/1.jpg", "看看这条", "资讯", res, 3);
			v.shareContentToOthers();
		});
		v.setCancleButton(() -> calls.add("cancel button"));
		int n = backend.posted("AddPicFromUrl").size();
		click(v, "腾讯QQ");
		Intent i = next();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("com.tencent.mobileqq", i.getPackage());
		// The share text is the fifth argument, not the content or the title.
		assertEquals("看看这条", i.getStringExtra(Intent.EXTRA_TEXT));
		await(() -> backend.posted("AddPicFromUrl").size() > n);
		JsonObject dto = lastShare();
		assertEquals("正文", dto.get("Content").getAsString());
		assertEquals("标题", dto.get("Title").getAsString());
		assertEquals("http://news/1", dto.get("ShareUrl").getAsString());
		assertEquals("u-1", dto.get("UserId").getAsString());
		assertEquals("YOUR_APP_ID", dto.get("AppId").getAsString());
		assertEquals(3, dto.get("Source").getAsInt());
		// Cancel fires the cancel-button callback first and then the result's cancel.
		v.findViewById(com.jh.common.app.activity.R.id.shareview_cancel).performClick();
		assertEquals(Arrays.asList("asked", "ok com.tencent.mobileqq", "cancel button", "cancel"), calls);
	}

	/** Content keys: 2004 required and recorded, 2000 for QQ/WeChat/Yixin, 2002 for the two Weibos, 2003 for Laiwang and the rest. */
	@Test
	public void shareContentKeysPickEachTargetsText() throws Exception {
		install("com.android.mms", "m.Send");
		install("com.tencent.mobileqq", "q.A");
		install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		install("im.yixin", "im.yixin.activity.share.ShareToSnsActivity");
		install("com.sina.weibo", "s.Send");
		install("com.tencent.WBlog", "t.Send");
		install("com.alibaba.android.babylon", "l.Send");
		ShareView v = new ShareView(host());
		final int[] asked = { 0 };
		// Counts how many times the panel asks for content.
		v.setShareContentEvent(() -> asked[0]++);
		HashMap<Integer, String> c = new HashMap<>();
		// Only keys 2000 to 2003 are filled; 2004 is left out.
		for (int k = 2000; k <= 2003; k++) {
			c.put(k, "text" + k);
		}
		v.setShareContentMap("http://news/2", "标题", c, "", "消息", "资讯", 1);
		// Without 2004 the click asks the host again and starts nothing.
		click(v, "信息");
		assertEquals(1, asked[0]);
		assertNull(next());
		c.put(2004, "text2004");
		v.setShareContentMap("http://news/2", "标题", c, "", "消息", "资讯", 1);
		String[][] expect = { { "腾讯QQ", "text2000" }, { "微信", "text2000" }, { "易信", "text2000" },
				{ "新浪微博", "text2002" }, { "腾讯微博", "text2002" }, { "来往", "text2003" }, { "信息", "text2003" } };
		int n = backend.posted("AddPicFromUrl").size();
		for (String[] e : expect) {
			click(v, e[0]);
			assertEquals(e[0], e[1], next().getStringExtra(Intent.EXTRA_TEXT));
		}
		// Each share is recorded once, and the recorded content is the 2004 text.
		await(() -> backend.posted("AddPicFromUrl").size() == n + expect.length);
		assertEquals("text2004", lastShare().get("Content").getAsString());
	}

	/** opened from the home page's menu; cache size, clear cache, account or login screen, photo-load and notification screens, back. */
	@Test
	public void appSettingScreen() throws Exception {
		File cached = FileCache.getInstance(app).getFile("http://img/big.jpg");
		try (RandomAccessFile r = new RandomAccessFile(cached, "rw")) {
			// A sparse file of 3 × 512 × 1024 = 1 572 864 bytes, which is 1.5 MB.
			r.setLength(3 * 512 * 1024);
		}
		// Logged out, so the account button opens login without the account flag.
		ILoginService.getIntance().logout(app);
		idle();
		HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
		ArrayList<View> bar = new ArrayList<View>();
		home.getWindow().getDecorView().findViewsWithText(bar, "刷新", View.FIND_VIEWS_WITH_TEXT);
		// The settings item sits in the same action menu as the refresh item, at index 1.
		Menu menu = ((ActionMenuView) bar.get(0).getParent()).getMenu();
		assertEquals("设置", menu.getItem(1).getTitle().toString());
		assertTrue(menu.performIdentifierAction(menu.getItem(1).getItemId(), 0));
		AppSettingActivity a = Robolectric.buildActivity(AppSettingActivity.class, next()).setup().get();
		TextView size = a.findViewById(R.id.setting_cache_size);
		assertEquals("1.5M", size.getText().toString());
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			TextView german = Robolectric.buildActivity(AppSettingActivity.class).setup().get().findViewById(R.id.setting_cache_size);
			// The size text follows the default locale's decimal separator.
			assertEquals("1,5M", german.getText().toString());
		} finally {
			Locale.setDefault(before);
		}
		a.findViewById(R.id.setting_clear_cache).performClick();
		// The left button confirms clearing.
		ShadowDialog.getLatestDialog().findViewById(R.id.news_dialog_left).performClick();
		assertEquals("0M", size.getText().toString());
		assertFalse(cached.exists());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.setting_clear_cache).performClick();
		// With nothing cached, a second press only shows the empty-cache toast.
		assertEquals("暂无缓存", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.setting_account_manage).performClick();
		Intent i = next();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		assertFalse(i.getBooleanExtra(LoginActivity.EXTRA_ACCOUNT, false));
		login("u-1", "张三");
		a.findViewById(R.id.setting_account_manage).performClick();
		// Once logged in, the account button sets the account flag.
		assertTrue(next().getBooleanExtra(LoginActivity.EXTRA_ACCOUNT, false));
		a.findViewById(R.id.setting_photo_load_manage).performClick();
		assertEquals(PhotoLoadManagerActivity.class.getName(), next().getComponent().getClassName());
		a.findViewById(R.id.setting_notification).performClick();
		assertEquals(SettingNotificationActivity.class.getName(), next().getComponent().getClassName());
		a.findViewById(R.id.include_nav_button_return).performClick();
		assertTrue(a.isFinishing());
	}

	/** userId appended to app links only, progress, failure and retry, refresh and browser popup, back. */
	@Test
	public void internalWebPage() throws Exception {
		login("u-1", "张三");
		CusTomTable t = new CusTomTable();
		t.setHrefUrl("http://other.site/p?appId=YOUR_APP_ID");
		t.setName("外站");
		InternalChromeClient.startHtmlActivity(app, t);
		assertNotNull(next().getSerializableExtra("custom"));
		// A link on another host is stored unchanged, without a userId, under "custom_url".
		assertEquals("http://other.site/p?appId=YOUR_APP_ID", prefs("web_custom").getString("custom_url", null));
		String page = backend.getAddress() + "/h5/index.html?appId=YOUR_APP_ID";
		t.setHrefUrl(page);
		t.setName("活动");
		InternalChromeClient.startHtmlActivity(app, t);
		Intent i = next();
		assertEquals(InternalChromeClient.class.getName(), i.getComponent().getClassName());
		InternalChromeClient a = Robolectric.buildActivity(InternalChromeClient.class, i).setup().get();
		WebView wv = a.findViewById(R.id.webView);
		ShadowWebView sw = shadowOf(wv);
		// The page URL already has a query, so the user id is appended with '&'.
		assertEquals(page + "&userId=u-1", sw.getLastLoadedUrl());

		ProgressBar pb = a.findViewById(R.id.webProgress);
		// The progress bar shows while loading, tracks the reported progress and hides when the
		// page finishes.
		sw.getWebViewClient().onPageStarted(wv, page, null);
		sw.getWebChromeClient().onProgressChanged(wv, 40);
		assertEquals(View.VISIBLE, pb.getVisibility());
		assertEquals(40, pb.getProgress());
		sw.getWebViewClient().onPageFinished(wv, page);
		assertEquals(View.GONE, pb.getVisibility());

		View fail = a.findViewById(R.id.custom_content_loading_faild);
		// An error hides the web view and shows the failure view. Tapping that view reloads the
		// same URL, user id included.
		sw.getWebViewClient().onReceivedError(wv, -2, "offline", page);
		assertEquals(View.GONE, wv.getVisibility());
		assertEquals(View.VISIBLE, fail.getVisibility());
		fail.performClick();
		assertEquals(View.VISIBLE, wv.getVisibility());
		assertEquals(View.GONE, fail.getVisibility());
		assertEquals(page + "&userId=u-1", sw.getLastLoadedUrl());

		a.findViewById(R.id.btnOverFlow).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// Refresh reloads once and closes the popup.
		pop.getContentView().findViewById(R.id.btnRefresh).performClick();
		assertEquals(1, sw.getReloadInvocations());
		assertFalse(pop.isShowing());
		a.findViewById(R.id.btnOverFlow).performClick();
		// The external option opens an ACTION_VIEW for the current URL and closes the popup.
		pop.getContentView().findViewById(R.id.btnExternalWeb).performClick();
		Intent view = next();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(page + "&userId=u-1", view.getDataString());
		assertFalse(pop.isShowing());

		sw.setCanGoBack(true);
		// Return goes back in history while there is history. A non-back key is not consumed, and
		// back with no history finishes the screen.
		a.findViewById(R.id.custom_return).performClick();
		assertEquals(1, sw.getGoBackInvocations());
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		sw.setCanGoBack(false);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
