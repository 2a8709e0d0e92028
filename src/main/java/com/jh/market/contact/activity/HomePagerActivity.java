/*
 * Home screen with a message page and a contact page switched by two tab buttons. onCreate
 * subscribes to four message sources (MessageControler, SquareMessageHandler,
 * PrecisionMessageHandler, MessageManager) and to connectivity broadcasts, and onDestroy drops
 * them all. Incoming messages are posted to the UI thread and passed to the message page. If that
 * page is hidden, a red point lights on its tab. The refresh menu item reloads contacts and stays
 * hidden until the contact page calls setMenuVisible.
 */
package com.jh.market.contact.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.service.MessageControler;
import com.jh.contact.service.MessageObserver;
import com.jh.contact.util.SquareMessageHandler;
import com.jh.market.R;
import com.jh.market.callback.AdvertiseMessageHandler;
import com.jh.market.callback.MessageManager;
import com.jh.market.callback.PrecisionMessageHandler;
import com.jh.market.contact.view.VisitorContactView;
import com.jh.market.contact.view.VisitorMessageView;
import com.jh.menu.rebuild.HomeButtonView;
import com.jh.news.more.activity.AppSettingActivity;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.List;

/**
 * 首页：消息和联系人两个页签，新消息交给会话列表，未读时消息页签显示红点
 */
public class HomePagerActivity extends BaseCollectActivity implements View.OnClickListener,
		MessageObserver, AdvertiseMessageHandler {

	private static final int MENU_REFRESH = 1;
	private static final int MENU_SETTING = 2;

	private VisitorMessageView messageView;
	private VisitorContactView contactView;
	private HomeButtonView messageTab;
	private HomeButtonView contactTab;
	private MenuItem refreshItem;
	/**
	 * Keeps the refresh item's visibility because the menu may be built after a refresh has
	 * started; onCreateOptionsMenu applies it.
	 */
	private boolean refreshVisible = true;

	/**
	 * Any connectivity change, in either direction, makes the message page check its network
	 * reminder again.
	 */
	private BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			messageView.onNetRemind();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cc_activity_home_pager);
		messageView = (VisitorMessageView) findViewById(R.id.message_view);
		contactView = (VisitorContactView) findViewById(R.id.contact_view);
		messageTab = (HomeButtonView) findViewById(R.id.tab_message);
		contactTab = (HomeButtonView) findViewById(R.id.tab_contact);
		messageTab.setOnClickListener(this);
		contactTab.setOnClickListener(this);
		showTab(true);
		messageView.onNetRemind();
		registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Observers are added after all views are found, because their callbacks use messageView
		// and messageTab.
		MessageControler.getInstance().addObserver(this);
		SquareMessageHandler.getInstance().addObserver(this);
		PrecisionMessageHandler.getInstance().addObserver(this);
		MessageManager.getInstance().addHandler(this);
	}

	private void showTab(boolean message) {
		messageView.setVisibility(message ? View.VISIBLE : View.GONE);
		contactView.setVisibility(message ? View.GONE : View.VISIBLE);
		messageTab.setSelected(message);
		contactTab.setSelected(!message);
		if (message) {
			// Opening the message page clears its red point; switching to contacts leaves the
			// point as it was.
			messageTab.setRedPointVisible(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Any clicked view other than messageTab selects the contact page.
		showTab(v == messageTab);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		refreshItem = menu.add(0, MENU_REFRESH, 0, R.string.str_refresh);
		refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		refreshItem.setVisible(refreshVisible);
		menu.add(0, MENU_SETTING, 1, R.string.app_setting);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_REFRESH) {
			// 刷新期间隐藏，联系人加载完成后由setMenuVisible恢复
			refreshVisible = false;
			item.setVisible(false);
			contactView.loadingData();
			return true;
		}
		if (item.getItemId() == MENU_SETTING) {
			startActivity(new Intent(this, AppSettingActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void setMenuVisible() {
		// May be called off the UI thread, so the change is posted there; if the menu has not been
		// built yet, refreshItem is null and the flag alone carries the state.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshVisible = true;
				if (refreshItem != null) {
					refreshItem.setVisible(true);
				}
			}
		});
	}

	/**
	 * 重新挂载会话列表，使其重新读取缓存和话题
	 */
	public void reLoadSummarys() {
		// Removing the page and adding it back at the same index makes it detach and attach again
		// without moving it among its siblings.
		ViewGroup parent = (ViewGroup) messageView.getParent();
		int index = parent.indexOfChild(messageView);
		parent.removeView(messageView);
		parent.addView(messageView, index);
	}

	@Override
	public boolean onMessage(final List<MessageBody> messages) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messageView.refreshSessionList(messages);
				showUnread();
			}
		});
		// Returns at once; the UI work runs later on the UI thread.
		return false;
	}

	@Override
	public boolean hasMessage(final AdvertiseMessageDto dto) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messageView.hasMessage(dto);
				showUnread();
			}
		});
		return false;
	}

	private void showUnread() {
		// The red point shows only while the contact page is displayed; with the message page
		// visible, the new rows are seen directly.
		if (messageView.getVisibility() != View.VISIBLE) {
			messageTab.setRedPoint();
		}
	}

	@Override
	protected void onDestroy() {
		// Everything added in onCreate is removed here, so the singletons no longer hold this
		// activity.
		unregisterReceiver(netReceiver);
		MessageControler.getInstance().removeObserver(this);
		SquareMessageHandler.getInstance().removeObserver(this);
		PrecisionMessageHandler.getInstance().removeObserver(this);
		MessageManager.getInstance().removeHandler(this);
		super.onDestroy();
	}
}
