/*
 * Shows the recent advertiser conversations for one scene type and user status, loaded from
 * AdvertisiterDBOperator in initData into the shared list field that the adapter displays. New
 * data reaches list through four paths: hasMessage, onMessage, the onAdListChatChanged event and
 * onNewIntent. Each path merges a NewlyContactsDto by indexOf, so DTO equality decides between
 * replacing and inserting, then re-sorts with AdvertisiterComparator and refreshes the adapter. A
 * long-press followed by confirmation deletes an entry from list and the database and reports the
 * new top entry to the home screen. Listeners registered in onCreate and initData are removed
 * again in onDestroy.
 */
package com.jh.market.contact.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.AdvertiseMessageDto.MessageDetal;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.framework.EventHandler;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.service.MessageObserver;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.AdvertisiterComparator;
import com.jh.contact.util.ContactActivityManager;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.contact.view.AlertView;
import com.jh.exception.JHException;
import com.jh.market.R;
import com.jh.market.adapter.AdViewsListAdapter;
import com.jh.market.callback.AdvertiseMessageHandler;
import com.jh.market.callback.MessageManager;
import com.jh.market.callback.PrecisionMessageHandler;
import com.jh.market.db.AdvertisiterDBOperator;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 广告人列表界面
 *
 */
public class AdvertisiterListActivity extends BaseActivity implements
		AdvertiseMessageHandler, OnItemClickListener, View.OnClickListener,
		OnItemLongClickListener, MessageObserver {

	/**
	 * When this value arrives as the second argument of onAdListChatChanged, the event is ignored.
	 */
	private static final String NO_ACTION = "NO_ACTION";

	private ListView mListView;
	private AdViewsListAdapter mAdapter;
	private View noData;
	private View footView; // 加载更多的底部View

	/** 线程池 */
	private ConcurrenceExcutor excutor;
	/**
	 * Singleton that holds the per-user read and new-message flags changed by this screen.
	 */
	private AdvertiseSetting setting = AdvertiseSetting.getInstance();
	/** 排序比较器 */
	private AdvertisiterComparator mComparator;
	private LayoutInflater mInflater;

	private String sceneType;
	private String sceneName; // 场景名称
	private int userStatus; // 广告人的用户状态
	private String currentUserId;
	private String msgId;
	/**
	 * A value of 1 makes onBackPressed relaunch HomePagerActivity with CLEAR_TOP; the default 0
	 * just finishes.
	 */
	private int fromType = 0;
	private LinearLayout loadingLayout;
	/**
	 * Set by onItemLongClick and read by the delete confirm listener, so it always refers to the
	 * last long-pressed row.
	 */
	private NewlyContactsDto newlyContactsDto; // 待删除的最近联系人对象
	/**
	 * Backing list passed to AdViewsListAdapter by reference; every path mutates it in place and
	 * then calls notifyDataSetChanged.
	 */
	private List<NewlyContactsDto> list = new ArrayList<NewlyContactsDto>();
	/**
	 * ADD_MORE_FINISH removes the footer only while this is false.
	 */
	private boolean isFinish = true;

	/** EventHandler */
	private EventHandler.Event[] evts;
	private EventHandler handler;
	private AlertView mAlertView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cc_activity_advertisiter_list);
		ContactActivityManager.addActivity(this);
		PrecisionMessageHandler.getInstance().addObserver(this);
		mActionBar.setLogo(android.R.color.transparent);
		mActionBar.setIcon(android.R.color.transparent);
		if (getIntent() != null) {
			fromType = getIntent().getIntExtra("fromType", 0);
		}
		initView();
		initData();
	}

	/** 初始化控件 */
	private void initView() {
		noData = findViewById(R.id.rl_reload);
		noData.setClickable(false);
		TextView tvHint = (TextView) findViewById(R.id.tv_hint);
		tvHint.setText(getString(R.string.str_contact_nodata));
		mListView = (ListView) findViewById(R.id.lv_contacts);
		// Background executor for the database writes queued by item clicks, new messages and
		// status updates.
		excutor = new ConcurrenceExcutor(10);
		mComparator = new AdvertisiterComparator();
		mInflater = LayoutInflater.from(this);
		// Inflated here but not added to the list in this class; ADD_MORE_FINISH hides it.
		footView = mInflater.inflate(R.layout.cc_addmore_view, null);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
	}

	private void initData() {
		MessageManager.getInstance().addHandler(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		sceneType = getIntent().getStringExtra("scene_type");
		sceneName = getIntent().getStringExtra("scene_name");
		// Selects which advertiser conversations are loaded and which read flag setAdMsgRead sets;
		// 0 and 1 are the values handled.
		userStatus = getIntent().getIntExtra("user_status", 0);
		// Keeps the action bar title non-null when the extra is absent.
		if (sceneName == null) {
			sceneName = "";
		}
		mActionBar.setTitle(sceneName);
		loadingLayout.setVisibility(View.GONE);
		currentUserId = ContextDTO.getCurrentUserId();
		// Loaded synchronously during onCreate; a null result leaves list empty and the empty view
		// is shown.
		List<NewlyContactsDto> msgs = AdvertisiterDBOperator.getInstance()
				.getAdvertisiters(currentUserId, sceneType, userStatus);
		if (msgs != null) {
			list.addAll(msgs);// 构造列表数据
			if (msgs.size() > 0) {
				FaceConversionUtil.preLoadEmoji(mContext, msgs);
			}
		}
		// Display is deferred to mHandler, which sorts, creates the adapter and merges any
		// "session" extra.
		mHandler.sendEmptyMessage(GET_ADVIEWS_RESULT_OK);

		mAlertView = new AlertView(this);
		mAlertView.setTitle(R.string.str_delete);
		mAlertView.setContent("确认删除该聊天吗?");
		mAlertView.setCanceledOnTouchOutside(true);
		mAlertView.setOnConfirmListener(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index is taken before removal so updateHomeMsgList can tell whether the top
				// entry was deleted.
				NewlyContactsDto newlyContactsDtoCopy = newlyContactsDto;
				int index = list.indexOf(newlyContactsDtoCopy);
				list.remove(newlyContactsDtoCopy);
				updateHomeMsgList(index);
				mAdapter.notifyDataSetChanged();
				// The database row is addressed by current user, other side id, ad user id, the
				// row's own status and the scene type.
				AdvertisiterDBOperator.getInstance().deleteAdviewsListItemContent(
						currentUserId, newlyContactsDtoCopy.getOthersideuserid(), newlyContactsDtoCopy.getToADUserId(), newlyContactsDtoCopy.getUserStatus(), sceneType);
			}
		});

		try {
			evts = new EventHandler.Event[] { EventHandler.Event.onAdListChatChanged };
			handler = new EventHandler() {
				@Override
				public void onAdListChatChanged(Object... args) {
					// Anything other than a NewlyContactsDto as the first argument is ignored.
					if ((args == null) || (args.length <= 0)
							|| !(args[0] instanceof NewlyContactsDto)) {
						return;
					}
					if (args.length > 1
							&& AdvertisiterListActivity.NO_ACTION.equals(args[1])) {
						return;
					}
					NewlyContactsDto session = (NewlyContactsDto) args[0];
					// Marked read because the entry is now shown on this screen.
					session.setRead(true);
					refreshSessionList(session);
				}
			};
			EventHandler.addEventHandler(evts, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 更新平台首页消息 */
	private void updateHomeMsgList(int index) {
		// Deleting the first of three entries gives index 0 and size 2, so a clone of the new
		// first entry is sent to the home screen. Deleting entry 1 of 3 sends nothing. Deleting
		// the last remaining entry sends a no-message marker and closes the screen.
		if (index == 0 && list.size() > 0) {
			NewlyContactsDto newlyDto = list.get(0);
			try {
				// Works on a clone so the overridden scene type, name and read flag do not alter
				// the entry held in list; a clone failure is silently skipped.
				NewlyContactsDto dto = newlyDto.clone();
				dto.setSceneType("20e19515-81a9-4e43-9c62-5fb3dd4e3895");
				// The display name depends on userStatus; other values keep the cloned name.
				if (userStatus == 1) {
					dto.setName("红包助手");
				} else if(userStatus == 0){
					dto.setName("红包");
				}
				dto.setRead(true);
				EventHandler.notifyEvent(
						EventHandler.Event.onAdHomeChatChanged, dto);
			} catch (Exception e) {
			}
		} else if (list.size() == 0) {
			if (userStatus == 0) {
				EventHandler.notifyEvent(
						EventHandler.Event.onAdHomeChatChanged, "no_ad_msg");
			} else if (userStatus == 1) {
				EventHandler.notifyEvent(
						EventHandler.Event.onAdHomeChatChanged, "no_ad_cs_msg");
			}
			// Leaves the screen because no conversation is left to show.
			onBackPressed();
		}
	}

	public static final int ADD_MORE_FINISH = 819;// 加载更多完毕
	public static final int REFRESH_UI = 546; // 刷新界面
	public static final int GET_ADVIEWS_RESULT_OK = 273; // 返回平台消息
	/**
	 * Created as a field initializer, so it is bound to the thread building the activity and
	 * handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_MORE_FINISH:
				footView.setVisibility(View.GONE);
				if (!isFinish) {
					mListView.removeFooterView(footView);
				}
				// Sorted before notifying so rows appear in comparator order.
				Collections.sort(list, mComparator);
				if (list.size() == 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
				break;

			case GET_ADVIEWS_RESULT_OK:
				loadingLayout.setVisibility(View.GONE);
				if (list != null && !list.isEmpty()) {
					Collections.sort(list, mComparator);
				}
				if (list.size() == 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				// The adapter exists only from this point; it wraps list itself, not a copy.
				mAdapter = new AdViewsListAdapter(
						getApplicationContext(), list);
				mListView.setAdapter(mAdapter);
				// A session passed in the launching intent replaces an equal entry or is appended,
				// is marked read, and is re-sorted.
				NewlyContactsDto session = (NewlyContactsDto) getIntent().getSerializableExtra("session");
				if (session != null) {
					session.setRead(true);
					session.setLoginUserId(ContextDTO.getCurrentUserId());
					int index = list.indexOf(session);
					if (index == -1) {
						list.add(session);
					} else {
						list.set(index, session);
					}
					Collections.sort(list, mComparator);
					if (list.size() == 0) {
						noData.setVisibility(View.VISIBLE);
					} else {
						noData.setVisibility(View.GONE);
					}
					mAdapter.notifyDataSetChanged();
					// Persists the updated status in the background.
					updateListItemStatus(session);
				}
				break;
			case REFRESH_UI:
				Collections.sort(list, mComparator);
				if (list.size() == 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}
				// Guarded because REFRESH_UI from hasMessage can be handled before the adapter has
				// been created.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
	}

	/** 列表单项系统单击事件 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked row is marked read and redrawn at once, while the database update runs on
		// the executor.
		final NewlyContactsDto newlyDto = list.get(position);
		Intent intent = new Intent();
		intent.setClass(AdvertisiterListActivity.this,
				AdvertisiterChatActivity.class);
		ContactDTO contact = new ContactDTO();
		contact.setName(newlyDto.getName());
		contact.setUrl(newlyDto.getHeadsculpture());
		contact.setUserid(newlyDto.getOthersideuserid());
		contact.setMsgId(newlyDto.getMsgId());
		contact.setToADUserId(newlyDto.getToADUserId());
		contact.setUserAppId(newlyDto.getUserAppId());
		newlyDto.setRead(true);
		mAdapter.notifyDataSetChanged();
		excutor.appendTask(new BaseTask() {

			@Override
			public void doTask() throws JHException {
				NewlyContactsHelper.getInstance().updateRead(newlyDto);
			}
		});
		intent.putExtra("ContactDTO", contact);
		intent.putExtra("scene_type", sceneType);
		// Forwards the row's own status rather than the screen's userStatus.
		intent.putExtra("user_status", newlyDto.getUserStatus());
		startActivity(intent);
	}

	/** 新消息通知回调 */
	@Override
	public boolean hasMessage(AdvertiseMessageDto dto) {
		if (dto != null) {
			// Only screens with status 0 react; a new entry is inserted at the top, an equal one
			// is replaced, and REFRESH_UI then re-sorts.
			if (userStatus == 0) {
				setting.setHasNewMessage(ContextDTO.getCurrentUserId(), false);
				// Remembered so that sessions later built in onMessage carry this message id.
				msgId = dto.getMsgid();
				NewlyContactsDto newlyDto = advertiseToNewlyContacts(dto);
				int index = list.indexOf(newlyDto);
				if (index == -1) {
					list.add(0, newlyDto);
				} else {
					list.set(index, newlyDto);
				}
				mHandler.sendEmptyMessage(REFRESH_UI);
				excutor.appendTask(new BaseTask() {

					@Override
					public void doTask() throws JHException {
						SceneDBHelper.getInstance().updateRead(sceneType, true);
						setAdMsgRead(userStatus, setting);
					}
				});
			}
		}
		// Always returns false, whatever the input.
		return false;
	}

	/** 将推送来的广告消息转换为最近联系人对象 */
	private NewlyContactsDto advertiseToNewlyContacts(AdvertiseMessageDto dto) {
		NewlyContactsDto newlyDto = new NewlyContactsDto();
		newlyDto.setOthersideuserid(dto.getFromid());
		newlyDto.setName(dto.getUserName());
		newlyDto.setHeadsculpture(dto.getIconPath());
		newlyDto.setRead(false);
		// Only the first content detail supplies the image, link and text.
		MessageDetal detal = dto.getContent().get(0);
		newlyDto.setImg(detal.getImg());
		newlyDto.setUrl(detal.getUrl());
		newlyDto.setMsgContent(detal.getText());
		newlyDto.setDate(dto.getDate());
		newlyDto.setMsgId(dto.getMsgid());
		newlyDto.setSceneType(dto.getSceneType());
		newlyDto.setMsgType(dto.getType());
		return newlyDto;
	}

	/** 更新列表项状态 */
	private void updateListItemStatus(
			final NewlyContactsDto advertiseMessageDto) {
		excutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				AdvertisiterDBOperator.getInstance().updateAdviewsListStatus(advertiseMessageDto);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		// Consumes every menu item, not just home.
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ContactActivityManager.removeActivity(this);
		if (fromType == 1) {
			Intent intent = new Intent(mContext, HomePagerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
		}
	}

	protected void onResume() {
		super.onResume();
		// Coming to the foreground clears the notification and marks this status's messages read.
		NotificationUtilAdviews.getInstance().cancelNotification();
		setAdMsgRead(userStatus, setting);
		setting.setHasNewMessage(
				ContextDTO.getCurrentUserId(), false);
	}

	/**
	 * Static so the executor task in hasMessage can call it; status 1 sets the ADCS flag, 0 sets
	 * the scene flag, and other values change nothing.
	 */
	public static void setAdMsgRead(int userStatus, AdvertiseSetting setting) {
		String loginUserId = ContextDTO.getCurrentUserId();
		if (userStatus == 1) {
			setting.setADCSIsRead(loginUserId, true);
		} else if (userStatus == 0) {
			setting.setSceneMsgHasRead(loginUserId,
					"20e19515-81a9-4e43-9c62-5fb3dd4e3895", true);
		}
	}

	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ContactActivityManager.removeActivity(this);
		// Removes every registration made in onCreate and initData so this activity no longer
		// receives callbacks.
		EventHandler.removeEventHandler(evts, handler);
		MessageManager.getInstance().removeHandler(this);
		PrecisionMessageHandler.getInstance().removeObserver(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			NewlyContactsDto session = (NewlyContactsDto) intent
					.getSerializableExtra("session");
			// refreshSessionList ignores a null session, so an intent without the extra has no
			// effect.
			refreshSessionList(session);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Remembered for the confirm listener, which runs after the dialog closes.
		newlyContactsDto = list.get(position);
		mAlertView.show();
		return true;
	}

	/** 刷新会话列表 */
	public void refreshSessionList(NewlyContactsDto session) {
		if (session != null) {
			session.setLoginUserId(ContextDTO.getCurrentUserId());
			int index = list.indexOf(session);
			if (index == -1) {
				list.add(session);
			} else {
				// An incoming session without a date takes the stored entry's date. For example, a
				// session with a null date matching an entry dated earlier keeps that earlier
				// date, so the sort still has a date to order it by.
				if (session.getDate() == null) {
					session.setDate(list.get(index).getDate());
				}
				list.set(index, session);
			}
			Collections.sort(list, mComparator);
			// Always reports index 0, so the home screen receives a clone of whatever entry sorts
			// first.
			updateHomeMsgList(0);
			// Posted to the UI thread because event and observer callbacks may arrive on other
			// threads.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (list.size() == 0) {
						noData.setVisibility(View.VISIBLE);
					} else {
						noData.setVisibility(View.GONE);
					}
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public boolean onMessage(List<MessageBody> message) {
		List<MessageBody> list = message;
		if (list != null) {
			setting.setHasNewMessage(
					ContextDTO.getCurrentUserId(), false);
			// Only the first body is inspected, and the read flags are set before its source is
			// checked.
			MessageBody messageBody = list.get(0);
			setAdMsgRead(userStatus, setting);
			// Bodies whose source differs from this screen's userStatus are not added to the list.
			if (messageBody.getSource() == userStatus) {
				ChatMsgEntity chatEntity = PrecisionMessageHandler
						.initChatMsgEntity(messageBody);
				NewlyContactsDto session = AdvertisiterChatActivity
						.getSession(chatEntity);
				session.setRead(false);
				session.setUserStatus(messageBody.getSource());
				if (!TextUtils.isEmpty(msgId)) {
					session.setMsgId(msgId);
				}
				refreshSessionList(session);
			}
		}
		return false;
	}
}
