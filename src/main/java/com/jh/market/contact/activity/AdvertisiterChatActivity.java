/*
 * Shows one red-packet ad chat with a merchant: it loads cached history, receives ad pushes and
 * replies, and sends the user's text or pictures over the message socket. onCreate reads the
 * intent and registers with MessageManager and PrecisionMessageHandler; initView and initData then
 * build the screen, request the ad service contact and load the cache on a background executor.
 * Incoming messages from hasMessage and onMessage, and outgoing ones from the send widget, are
 * added to messageList, the adapter's own list, through mHandler posts on the main thread. A send
 * runs through sendData, sendDataTask (which uploads pictures first), sendMessage and
 * sendNetMessage. sendNetMessage arms a 20-second timeout that sendCallBack cancels on a success
 * reply, while coin awards wait in golds until SHOW_GOLD_NUM shows them.
 */
package com.jh.market.contact.activity;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.image.ImageLoader;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.framework.EventHandler;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.service.MessageObserver;
import com.jh.contact.task.ICallBack;
import com.jh.contact.task.LoadMoreTask;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.ContactActivityManager;
import com.jh.contact.util.ContactDetailThread;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.contact.util.PhotoSubmitManager;
import com.jh.contact.util.SquareMessageHandler;
import com.jh.contact.view.AlertView;
import com.jh.contact.view.FaceRelativeView;
import com.jh.exception.JHException;
import com.jh.market.R;
import com.jh.market.adapter.AdChatAdapter;
import com.jh.market.callback.AdvertiseMessageHandler;
import com.jh.market.callback.MessageManager;
import com.jh.market.callback.PrecisionMessageHandler;
import com.jh.market.contact.view.GoldToast;
import com.jh.market.db.AdvertisiterDBOperator;
import com.jh.market.entity.ADServiceDto;
import com.jh.market.entity.AdReplyReqDTO;
import com.jh.market.entity.GoldSubLedgerReqDTO;
import com.jh.market.task.GoldSubLedgerTask;
import com.jh.market.task.ReqADServiceTask;
import com.jh.net.NetStatus;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告消息聊天界面
 */
public class AdvertisiterChatActivity extends BaseActivity implements
		AdvertiseMessageHandler, View.OnClickListener, MessageObserver {
	/**
	 * Ids for showDialog and dismissDialog, built in onCreateDialog; SHOW_GOLD_NUM is instead the
	 * what code of the mHandler message that shows queued coin toasts.
	 */
	private static final int ITEM_DIALOG = 600;
	private static final int CONFIRM_DIALOG = 601;
	private static final int LOADING = 603;
	private static final int SHOW_GOLD_NUM = 102;
	/**
	 * Maps a sent message id to its pending timeout Runnable. It is static so the static
	 * sendMessage can drop an entry when the socket call throws, and synchronized because send
	 * tasks, the send callback and the main-thread timeout all touch it.
	 */
	private static Map<String, Runnable> delayCallBackMap = Collections.synchronizedMap(new HashMap<String, Runnable>());
	private Context mContext;
	private TextView title;
	private TextView copyCharacter;
	private TextView deleteItem;
	private Dialog itemDialog;
	private TextView cancleBt;
	private Dialog confirmDialog;
	private FaceRelativeView mSendWidget;
	/**
	 * The entity last long-pressed; the copy, delete and confirm handlers all act on it, so it
	 * must be set before ITEM_DIALOG is shown.
	 */
	private ChatMsgEntity delChatMsgEntity;
	private ContactDTO contactDTO;
	private NewlyContactsDto newlyDTO;
	private ListView mListViewAdChat;
	private AdChatAdapter adapter;
	/**
	 * Same list object as the adapter's (see initData), so changes appear after
	 * notifyChatDataSetChanged; additions go through mHandler posts so the adapter sees them on
	 * the main thread.
	 */
	private List<ChatMsgEntity> messageList;
	private PhotoSubmitManager.PicCallBack picCallBack;
	private PullToRefreshView mRefreshView;
	private AdvertiseSetting setting = AdvertiseSetting.getInstance();
	private int userStatus = 0; // 判断是否是插播消息 0为大众消息，1为意向消息
	private String sceneType;
	private KeyguardManager mKeyguardManager;
	private int fromType = 0;
	private String otherSideId = "";
	private String messageId;
	private BaseToastV mToast;
	private ProgressDialog progressDialog;
	private ConcurrenceExcutor mExcutor = new ConcurrenceExcutor(10);
	/**
	 * Messages received while the list was not scrolled to the bottom; shown on mTvToBottom and
	 * reset to zero once the last row is visible again.
	 */
	private int notReadCount = 0;
	private TextView mTvToBottom;
	/**
	 * Coin amounts awarded by GoldSubLedgerTask that wait to be toasted; the task callback fills
	 * it, and SHOW_GOLD_NUM and hasMessage drain it oldest first.
	 */
	private List<Integer> golds = new ArrayList<Integer>();

	/**
	 * Created while the activity is built, so its posts and messages run on the main thread;
	 * SHOW_GOLD_NUM empties golds, showing one GoldToast per amount.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_GOLD_NUM:
				while (golds.size() > 0) {
					GoldToast.getInstance(mContext).setGoldNum(golds.remove(0))
							.show();
				}
				break;
			}
		}

	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button acts like back, and every item is reported as handled.
		int mId = item.getItemId();
		if (mId == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	// 接收到广告信息处理
	@Override
	public boolean hasMessage(AdvertiseMessageDto advertiseDto) {
		// Handles an ad push only when it comes from this chat's counterpart and the screen is in
		// public mode (userStatus 0); other pushes pass through untouched. The method returns
		// false on every path.
		if (otherSideId != null
				&& otherSideId.equalsIgnoreCase(advertiseDto.getFromid())
				&& userStatus == 0) { // 如果是当前会话中正在对话人的消息
			// The new-message flag and read marks are cleared before the duplicate and status
			// checks, so even a dropped repeat counts as read.
			setting.setHasNewMessage(ContextDTO.getCurrentUserId(), false);
			// 清除未读消息提示
			AdvertisiterListActivity.setAdMsgRead(userStatus, setting);
			ChatMsgEntity chatMsgEntity = adMsg2ChatEntity(advertiseDto);
			// A push whose msgid is already in messageList is ignored, e.g. the same msgid
			// arriving twice.
			if (removeRepeat(advertiseDto) == null) { // 如果是重复消息
				return false;
			}
			// A push whose own userStatus is not 0 is dropped, since this branch is reached only
			// with userStatus 0.
			if (userStatus != advertiseDto.getUserStatus()) {
				return false;
			}
			// The newest push becomes the current message id for the adapter and contactDTO; the
			// session records written in updateReceiveMsg, showCache and the delete dialog carry
			// it.
			messageId = advertiseDto.getMsgid();
			adapter.setMessageId(messageId);
			// Coin toasts still queued, such as awards earned while the screen was locked, are
			// shown before this message's award is requested.
			while (golds.size() > 0) {
				GoldToast.getInstance(mContext).setGoldNum(golds.remove(0))
						.show();
			}
			contactDTO.setMsgId(messageId);
			// goldSubLedger acts only for an unread incoming message of type -1, so the read flag
			// from the push decides whether coins are requested.
			goldSubLedger(chatMsgEntity); // 金币分账
			updateReceiveMsg(chatMsgEntity);
		}

		return false;
	}

	/**
	 * 过滤重复消息
	 * 
	 * @param dto
	 * @return
	 */
	public AdvertiseMessageDto removeRepeat(AdvertiseMessageDto dto) {
		// Scans from the newest entry backwards and returns null on the first entry with an equal
		// msgid, otherwise the dto itself; entries with a null msgid never match. With list msgids
		// [a, b] and a dto with msgid b, the result is null.
		AdvertiseMessageDto advertiseMessageDto = dto;
		for (int i = messageList.size() - 1; i >= 0; i--) {
			if (messageList.get(i).getMsgid() != null
					&& messageList.get(i).getMsgid().equals(dto.getMsgid())) {
				advertiseMessageDto = null;
				break;
			}
		}

		return advertiseMessageDto;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Intent extras are read before initData, which depends on userStatus, and initView must
		// run first because initData wires listeners onto the views it finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cc_ac_adv_chat);

		mActionBar.setTitle("红包消息");
		mActionBar.setLogo(android.R.color.transparent);
		mActionBar.setIcon(android.R.color.transparent);
		mContext = this;
		if (getIntent() != null) {
			// fromType 1 makes onBackPressed open HomePagerActivity.
			fromType = getIntent().getIntExtra("fromType", 0);
			userStatus = getIntent().getIntExtra("user_status", 0);
		}
		ContactActivityManager.addActivity(this);
		// Both registrations are undone in onDestroy; while they hold, ad pushes arrive in
		// hasMessage and socket messages in onMessage, and sendCallBack receives the replies that
		// cancel send timeouts.
		MessageManager.getInstance().addHandler(this);
		PrecisionMessageHandler.getInstance().addObserver(this);
		PrecisionMessageHandler.getInstance().setSendCallBack(sendCallBack);
		initView();
		initData();

	}

	/**
	 * Receives the ad service contact from ReqADServiceTask; on failure adServiceDTO keeps its
	 * value, and while it is null a public-mode send is refused with a toast.
	 */
	private ICallBack<ContactDTO> getAdServiceCallBack = new ICallBack<ContactDTO>() {

		@Override
		public void success(ContactDTO contactDTO) {
			adServiceDTO = contactDTO;
		}

		@Override
		public void fail(ContactDTO contactDTO) {

		}
	};
	/**
	 * Contact of the ad service that public-mode messages go to; seeded from the intent when it
	 * already names a service user, else filled by getAdServiceCallBack.
	 */
	private ContactDTO adServiceDTO;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picture callback and the temporary image file are registered before the result is
		// handed on, so a returned photo comes back through picCallBack and is sent like a typed
		// message.
		PhotoSubmitManager.getInstance(this).setPicCallBack(picCallBack,
				FaceRelativeView.tempImage);
		PhotoSubmitManager.getInstance(this).resultWithCode(requestCode,
				resultCode, data);
	}

	private void initView() {
		mRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mListViewAdChat = (ListView) findViewById(R.id.lv_ad_chat);
		mSendWidget = (FaceRelativeView) findViewById(R.id.custom_send_chat_widget);
		mSendWidget.getEditText().setHint("店小二恭候您的咨询！");
		mTvToBottom = (TextView) findViewById(R.id.bt_to_bottom);
		// Only text and pictures go out here: the emoji panel is turned off, and initData blocks
		// the audio and type-switch controls.
		mSendWidget.setFaceEnable(false);
	}

	private void initData() {
		mTvToBottom.setOnClickListener(this);
		mSendWidget.setSendMessCall(sendMessageCallBack);
		sceneType = getIntent().getStringExtra("scene_type"); // 消息类型
		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// Only the header pull is used: pulling down loads older history through getMoreData.
		mRefreshView.setNoAddMore(true);
		mRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				getMoreData();
			}
		});
		picCallBack = new PhotoSubmitManager.PicCallBack() {
			@Override
			public void callBack(String filePath, Bitmap bitmap) {
				// The bitmap is held by a SoftReference so the preview can be reclaimed under
				// memory pressure; the entity then takes the same send path as typed text.
				ChatMsgEntity entity = getChatMsgEntityonType(filePath,
						new SoftReference<Bitmap>(bitmap));
				sendMessageCallBack.msgCall(entity);
			}
		};
		newlyDTO = new NewlyContactsDto();
		// The ContactDTO extra names the counterpart (userid), the service user (toADUserId) and
		// the title, and its fields are read right away, so the extra is required.
		contactDTO = (ContactDTO) getIntent().getSerializableExtra(
				"ContactDTO");
		if (!TextUtils.isEmpty(contactDTO.getToADUserId()) && userStatus == 0) {
			adServiceDTO = contactDTO;
		}
		if (contactDTO != null) {
			clearNotification();
		}
		adapter = new AdChatAdapter(this, sceneType);
		// messageList aliases the adapter's own list, so this class edits the data the ListView
		// shows.
		messageList = adapter.getMessageList();
		mListViewAdChat.setAdapter(adapter);
		if (contactDTO != null) {
			otherSideId = contactDTO.getUserid();
			messageId = contactDTO.getMsgId();
		}
		adapter.setMessageId(messageId);
		mListViewAdChat.setOnItemLongClickListener(itemLongClickListener);
		String name = contactDTO.getName();
		if (!TextUtils.isEmpty(name)) {
			mActionBar.setTitle(name);
		}
		mToast = BaseToastV.getInstance(this);
		// Built with 1, unlike mExcutor's 10; every send is queued on it through
		// executeTaskIfNotExist.
		sendMsgExcutor = new ConcurrenceExcutor(1);
		
		
		
		// Asks the server which service user answers this business: the business id is the
		// counterpart, product types 4 and 2 match the headers in sendNetMessage, and the employee
		// id is the intent's toADUserId or an empty string.
		ADServiceDto adServiceDto = new ADServiceDto();
		ADServiceDto.ADServiceReqDto adServiceReqDto = adServiceDto.new ADServiceReqDto();
		adServiceDto.setDto(adServiceReqDto);
		adServiceReqDto.setBusinessId(otherSideId);
		adServiceReqDto.setProductType("4");
		adServiceReqDto.setProductSecondType("2");
		adServiceReqDto.setCustomerId(ContextDTO.getCurrentUserId());
		String viewId = contactDTO.getToADUserId();
		if(TextUtils.isEmpty(viewId)){
			viewId = "";
		}
		adServiceReqDto.setEmployeeId(viewId);
		
		mExcutor.appendTask(new ReqADServiceTask(adServiceDto,getAdServiceCallBack));
		
		mListViewAdChat.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The list is at the bottom when the visible rows reach the last item, e.g. first
				// 12 plus 8 visible equals 20 total; the jump button then hides and the unread
				// count resets. Elsewhere the button shows only while notReadCount is above zero.
				if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
					mTvToBottom.setVisibility(View.GONE);
					notReadCount = 0;
				} else {
					if (notReadCount > 0) {
						mTvToBottom.setVisibility(View.VISIBLE);
					} else {
						mTvToBottom.setVisibility(View.GONE);
					}
				}
			}
		});

		// Touching the audio or type-switch control only shows a not-supported toast; returning
		// true consumes the event so the widget does not react.
		View.OnTouchListener onAudioTouch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mToast.showToastShort("此业务不支持此操作");
				return true;
			}
		};
		mSendWidget.getSendAudio().setOnTouchListener(onAudioTouch);
		mSendWidget.getRelativeType().setOnTouchListener(onAudioTouch);
		// showCache runs last because its task reads otherSideId, sceneType, userStatus and
		// messageList, all set above.
		showCache();
	}

	/**
	 * 转换成最后在会话列表显示的类型
	 * 
	 * @return
	 */
	public static NewlyContactsDto getSession(ChatMsgEntity entity) {
		// Builds a read session-list record for the current user from a chat entity, which must
		// carry a ContactDTO. The text goes to the field matching its type: 1 text, 2 sound, 3
		// image, and -1 (ad) both text and image; other types carry no content. A null entity
		// yields an empty record.
		NewlyContactsDto newContacts = new NewlyContactsDto();
		if (entity != null) {
			ContactDTO dto = entity.getContactDTO();
			newContacts.setDate(entity.getDate());
			newContacts.setRead(true);
			newContacts.setName(dto.getName());
			newContacts.setHeadsculpture(dto.getUrl());
			newContacts.setOthersideuserid(dto.getUserid());
			int type = entity.getType();
			newContacts.setMsgType(type);
			newContacts.setLoginUserId(ContextDTO.getCurrentUserId());
			// Fixed scene type, the same value set on outgoing entities in sendMessageCallBack.
			newContacts.setSceneType("20e19515-81a9-4e43-9c62-5fb3dd4e3895");
			newContacts.setSquareId(entity.getSquareId());
			newContacts.setSquareAppId(entity.getSquareAppId());
			newContacts.setSquareName(entity.getSquareName());
			String content = entity.getMessage();
			if (type == 1) {
				newContacts.setMsgContent(content);
			} else if (type == 2) {
				newContacts.setSound(content);
			} else if (type == 3) {
				newContacts.setImg(content);
			} else if (type == -1) {
				newContacts.setMsgContent(content);
				newContacts.setImg(entity.getImg());
			}

			newContacts.setUserAppId(entity.getContactDTO().getUserAppId());
			newContacts.setUserStatus(entity.getUserStatus());
			newContacts.setToADUserId(dto.getToADUserId());
		}
		return newContacts;
	}

	private ChatMsgEntity getChatMsgEntityonType(String path,
			SoftReference<Bitmap> picture) {
		// A local picture entity: ours, read and marked uploading, with the local path as its
		// message until sendDataTask replaces it with the uploaded network path.
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setComMeg(ChatMsgEntity.UPLOADING);
		entity.setOurSelf(true);
		entity.setRead(true);
		entity.setType(ChatMsgEntity.CHAT_MSG_TYPE_PIC);
		entity.setLocalPath(path);
		entity.setMessage(path);
		entity.setMessageImage(picture);
		return entity;
	}

	// 首次显示聊天缓存信息
	private void showCache() {
		// Loads the cached page on mExcutor: prepareTask shows the LOADING dialog, doTask reads
		// and cleans the data off the main thread, and success posts it into messageList and
		// scrolls to the newest row.
		BaseTask task = new BaseTask() {

			List<ChatMsgEntity> adMsgs;

			@Override
			public void prepareTask(Void... params) {
				super.prepareTask(params);
				if (!isFinishing()) {
					showDialog(LOADING);
				}

			}

			@Override
			public void doTask() throws JHException {
				if (!isFinishing()) {
					// Reads up to 10 stored messages for this user, counterpart, service user,
					// status and scene; null is passed where getMoreData passes the oldest loaded
					// date.
					adMsgs = AdvertisiterDBOperator.getInstance()
							.getAdviewsChatMsg(ContextDTO.getCurrentUserId(),
									otherSideId, contactDTO.getToADUserId(),
									userStatus, sceneType, null, 10);
					// Removes duplicate received messages, which must have a msgid: when a
					// received entry has a later received twin with the same msgid, the earlier
					// copy leaves the list and its stored row is deleted by date. With msgids [x,
					// y, x], index 0 matches index 2 and is removed, giving [y, x].
					if(adMsgs!=null && adMsgs.size()>0){
						for(int i=0;i<adMsgs.size()-1;i++){
							ChatMsgEntity chatEntity = adMsgs.get(i);
							for(int j=i+1;j<adMsgs.size();j++){
								ChatMsgEntity chatEntity2 = adMsgs.get(j);
								if(!chatEntity.isOurSelf() && !chatEntity2.isOurSelf() && chatEntity.getMsgid().equals(chatEntity2.getMsgid())){
									adMsgs.remove(chatEntity);
									ContactDetailHelper.getInstance().deleteItem(ContextDTO.getCurrentUserId(), chatEntity.getDate(), sceneType);
									// Position i now holds the next message: look at it afresh.
									i--;
									break;
								}
							}
						}
						AdChatAdapter.setMessageDate(adMsgs);
						for (ChatMsgEntity chatEntity : adMsgs) {
							// Own images preload with type 100 and received ones with -1; received
							// entries also go through goldSubLedger, which requests coins only for
							// unread ad messages.
							int type = 100;
							if (!chatEntity.isOurSelf()) {
								// 金币分账
								type = -1;
								goldSubLedger(chatEntity);
							}

							// The network image is preferred; the local path is preloaded only
							// when no network image is set.
							if (!TextUtils.isEmpty(chatEntity.getImg())) {
								ImageLoader.getInstance(
										AdvertisiterChatActivity.this)
										.preLoadImage(chatEntity.getImg(), type,
												-1);
							} else if (!TextUtils.isEmpty(chatEntity
									.getLocalPath())) {
								ImageLoader.getInstance(
										AdvertisiterChatActivity.this)
										.preLoadImage(chatEntity.getLocalPath(),
												type, -1);
							}
						}
						FaceConversionUtil.preLoadEmoji(mContext, adMsgs);
						// The last entry, the one shown at the bottom, becomes the session record,
						// marked read with the current message id and status.
						NewlyContactsDto session = getSession(adMsgs.get(adMsgs
								.size() - 1));
						session.setUserStatus(userStatus);
						session.setMsgId(messageId);
						NewlyContactsHelper.getInstance().updateRead(session);
					}
				}
			}

			@Override
			public void success() {
				super.success();
				if (!isFinishing()) {
					dismissDialog(LOADING);
					// The list is changed on the main thread through mHandler, as the adapter
					// requires.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							messageList.addAll(adMsgs);
							adapter.notifyChatDataSetChanged();
							mListViewAdChat.setSelection(messageList.size() - 1);
						}
					});
				}
			}

			@Override
			public void fail(String errorMessage) {
				if (!isFinishing()) {
					dismissDialog(LOADING);
					super.fail(errorMessage);
				}
			}

		};
		mExcutor.appendTask(task);
	}

	/**
	 * Requests the coin award only for a message that is incoming, unread and of type -1. The
	 * request is anonymous when no user is logged in, and it names the message, user and app.
	 */
	private void goldSubLedger(final ChatMsgEntity chatMsgEntity) {
		if (!chatMsgEntity.isOurSelf() && !chatMsgEntity.isRead()
				&& chatMsgEntity.getType() == -1) {
			GoldSubLedgerReqDTO goldSubLedgerReqDTO = new GoldSubLedgerReqDTO();
			GoldSubLedgerReqDTO.GoldSubLedgerDTO goldSubLedgerDTO = goldSubLedgerReqDTO.new GoldSubLedgerDTO();
			goldSubLedgerReqDTO.setDto(goldSubLedgerDTO);
			goldSubLedgerDTO.setAnonymous(!ILoginService.getIntance().isUserLogin());
			goldSubLedgerDTO.setMsgId(chatMsgEntity.getMsgid());
			goldSubLedgerDTO.setUserId(ContextDTO.getCurrentUserId());
			goldSubLedgerDTO.setAppId(AppSystem.getInstance().getAppId());
			
			mExcutor.addTask(new GoldSubLedgerTask(goldSubLedgerReqDTO, new ICallBack<Integer>() {

				@Override
				public void success(Integer msg) {
					// Only positive amounts are queued. While the keyguard blocks input no toast
					// is requested, and the amount waits in golds until onResume or the next push
					// shows it.
					if (msg > 0) {
						golds.add(msg);
						if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
							mHandler.sendEmptyMessage(SHOW_GOLD_NUM);
						}
					}
				}

				@Override
				public void fail(Integer msg) {

				}
			}, chatMsgEntity));
		}
	}

	/**
	 * Pages older history: the date of the first shown entry is the cursor, null when the list is
	 * empty, and up to 10 results go in front of the list on the main thread. An empty result
	 * shows the no-more-data toast.
	 */
	private void getMoreData() {
		Date date = null;
		if (messageList.size() > 0)
			date = messageList.get(0).getDate();
		String subAppId = AppSystem.getInstance().getAppId();
		mExcutor.appendTask(new LoadMoreTask(subAppId, otherSideId, contactDTO.getToADUserId(), userStatus,
				sceneType, date, 10,
				new ICallBack<List<ChatMsgEntity>>() {

					@Override
					public void success(final List<ChatMsgEntity> t) {
						mRefreshView.onHeaderRefreshComplete();
						if (t != null && t.size() > 0) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									messageList.addAll(0, t);
									adapter.notifyChatDataSetChanged();
								}
							});
						} else {
							mToast.showToastShort(getString(R.string.str_no_more_data));
						}
					}

					@Override
					public void fail(List<ChatMsgEntity> t) {

					}
				}));
	}

	/**
	 * 重写sendMessageCallBack的msgCall()方法。 当聊天界面点击发送按钮时,回调msgCall()方法,
	 * 讲数据插入list集合,同时更新界面
	 */
	private FaceRelativeView.SendMessCall sendMessageCallBack = new FaceRelativeView.SendMessCall() {
		public void msgCall(List<ChatMsgEntity> charMsgEntitys) {
		}

		@Override
		public void msgCall(final ChatMsgEntity chatEntity) {
			if (messageList != null) {
				// In public mode the reply needs the service contact; intent mode (1) takes its
				// target from contactDTO.
				if(adServiceDTO == null && userStatus!=1){
					mToast.showToastShort("获取红包客服失败");
					return;
				}
				// The send time is also the key the delete dialog passes to
				// ContactDetailHelper.deleteItem to remove the stored row.
				Date date = new Date();
				chatEntity.setDate(date);
				chatEntity.setSceneType("20e19515-81a9-4e43-9c62-5fb3dd4e3895");
				ContactDTO dto = new ContactDTO();
				dto.setMsgId(contactDTO.getMsgId());
				if (ILoginService.getIntance().isUserLogin()) {
					dto.setName(ContextDTO.getUserName());
				} else {
					dto.setName("手机网友");
				}

				dto.setName(contactDTO.getName());
				dto.setUrl(contactDTO.getUrl());
				dto.setUserid(otherSideId);
				// Target service user: from the intent in intent mode, otherwise the user id
				// returned by the ad service request.
				if (userStatus == 1) {
					dto.setToADUserId(contactDTO.getToADUserId());
				} else {
					dto.setToADUserId(adServiceDTO.getUserid());
				}
				chatEntity.setContactDTO(dto);
				chatEntity.setUserid(ContextDTO.getUserId());
				chatEntity.setComMeg(ChatMsgEntity.UPLOADING);
				chatEntity.setStatus(ChatMsgEntity.UPLOADING);
				// Two separate GUIDs: msgid keys the socket headers and the timeout and reply
				// maps, while uploadGuid is passed to syncRetryUploadTask for the picture upload.
				String guid = GUID.getGUID();
				chatEntity.setMsgid(guid);
				chatEntity.setMessageType(ChatMsgEntity.TYPE_AD);
				chatEntity.setUserStatus(userStatus);
				chatEntity.setUploadGuid(GUID.getGUID());
				String msg = chatEntity.getMessage();
				// 若为文本类型，则转换成SpannableString
				if (chatEntity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_TEXT && msg != null
						&& msg.contains("[") && msg.contains("]")) {
					SpannableString spanStr = FaceConversionUtil.getInstace()
							.getExpressionString(mContext, msg);
					chatEntity.setSpannableString(spanStr);
				}
				// The entity appears after 30 ms on the main thread while ContactDetailThread is
				// queued on mExcutor and the send on sendMsgExcutor; sendData queues a further
				// task on the same executor, and sendDataTask runs in that inner task.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						messageList.add(chatEntity);
						adapter.notifyChatDataSetChanged();
						mListViewAdChat.setSelection(messageList.size() - 1);
					}
				}, 30);
				mExcutor.appendTask(new ContactDetailThread(chatEntity,
						mContext));
				sendMsgExcutor.executeTaskIfNotExist(new BaseTask() {

					@Override
					public void doTask() throws JHException {
						sendData(chatEntity, null);
					}
				});
			}
		}
	};

	private ConcurrenceExcutor sendMsgExcutor;

	/**
	 * ListView长按弹出对话框的点击事件监听器。 弹出对话框:复制和删除
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Remembers the pressed entity for the copy and delete dialogs; returning true stops a
			// normal click from following.
			delChatMsgEntity = messageList.get(position);
			showDialog(ITEM_DIALOG);
			return true;
		}
	};

	/**
	 * Publishes the session update first, then sends if the network is up. Intent mode uses the
	 * intent's service user and app id; public mode falls back to the ad service user when the
	 * intent has none, and tags the message with status 1. Without a network the message is stored
	 * as failed and a toast is shown.
	 */
	public void sendMessage(ChatMsgEntity entity) {
		// 刷新本人信息列表
		notifyMsgList(entity);
		if (NetStatus.hasNet(mContext)) {
			String userAppId = null;
			String serviceId = contactDTO.getToADUserId(); // 服务点的id
			if (userStatus == 1) { // 意向用户
				entity.getContactDTO().setToADUserId(serviceId);
				entity.getContactDTO().setUserAppId(contactDTO.getUserAppId());
				sendNetMessage(entity);
			} else {
				if (TextUtils.isEmpty(serviceId) && adServiceDTO != null) {
					serviceId = adServiceDTO.getUserid();
				}
				if (!TextUtils.isEmpty(contactDTO.getUserAppId()))
					userAppId = contactDTO.getUserAppId();
				entity.getContactDTO().setToADUserId(serviceId);
				entity.getContactDTO().setUserAppId(userAppId);
				entity.setUserStatus(1);
				sendNetMessage(entity);
			}
		} else {
			entity.setComMeg(ChatMsgEntity.FAIL);
			entity.setStatus(ChatMsgEntity.FAIL);
			AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(entity);
			notifyAdapter();
			mToast.showToastShort(getString(R.string.nonet));
		}
	}

	private void notifyMsgList(ChatMsgEntity entity) {
		EventHandler.notifyEvent(EventHandler.Event.onAdListChatChanged,
				getSession(entity));
	}

	private void sendNetMessage(final ChatMsgEntity entity) {
		// The message shows as sent at once; the timeout below flips it to failed after 20000 ms
		// unless sendCallBack reports success first and removes it.
		entity.setComMeg(ChatMsgEntity.SUCCESS);
		notifyAdapter();
		Runnable delayCallBack = new Runnable() {
			@Override
			public void run() {
				entity.setComMeg(ChatMsgEntity.FAIL);
				notifyAdapter();
				AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(entity);
				mToast.showToastShort("发送超时");
				delayCallBackMap.remove(entity.getMsgid());
			}
		};
		// 发送超时处理
		mHandler.postDelayed(delayCallBack, 20000L);
		if (entity.getContactDTO() != null) {
			MessageBody msgBody = new MessageBody();
			String messageId;
			// Ensures a message id, since it keys delayCallBackMap, sendEntityMap and the msgid
			// header.
			if (TextUtils.isEmpty(entity.getMsgid())) {
				messageId = GUID.getGUID();
				entity.setMsgid(messageId);
			} else {
				messageId = entity.getMsgid();
			}
			delayCallBackMap.put(messageId, delayCallBack);
			sendEntityMap.put(messageId, entity);
			msgBody.setDate(entity.getDate().getTime());
			msgBody.setFromid(ContextDTO.getCurrentUserId());
			msgBody.setSoundtime(entity.getSoundTime());
			msgBody.setMessage(entity.getMessage());
			msgBody.setUrl(entity.getUrl());
			msgBody.setType(entity.getType());
			msgBody.setIconPath(setting.getVisitorHead(ContextDTO
					.getCurrentUserId()));
			msgBody.setUserName(setting.getVisitorName(ContextDTO
					.getCurrentUserId()));
			msgBody.setMsgId(messageId);
			msgBody.setId(contactDTO.getUserid());
			// Maps this screen's status to the source: status 0 sends source 1 and status 1 sends
			// source 0; onMessage accepts replies whose source equals userStatus.
			msgBody.setSource((userStatus + 1) % 2);
			// 对信息转化成json格式
			String content = GsonUtil.format(msgBody);
			HashMap<String, String> headers = new HashMap<String, String>();
			// Routing headers: touid is the service user chosen in sendMessage, appid is added
			// only when the contact has one, and msgid lets the static sendMessage find the
			// timeout to drop on error. If sending throws, the entity is untracked and marked
			// failed.
			try {

				String appId = entity.getContactDTO().getUserAppId();
				String subAppId = AppSystem.getInstance().getAppId();
				headers.put("xns", "XNS_CHAT_MSG");
				headers.put("cmd", "Business_Send_Msg");
				headers.put("fromuid", ContextDTO.getCurrentUserId());
				headers.put("touid", entity.getContactDTO()
						.getToADUserId());
				if (!TextUtils.isEmpty(appId)) {
					headers.put("appid", appId);
				}
				headers.put("ProductType", "4");
				headers.put("ProductSecondType", "2");
				headers.put("msgid", messageId);
				headers.put("fromAppid", subAppId);
				sendMessage(headers, content);
			} catch (Exception e) {
				e.printStackTrace();
				sendEntityMap.remove(messageId);
				delayCallBackMap.remove(entity.getMsgid());
				entity.setComMeg(ChatMsgEntity.FAIL);
				notifyAdapter();
			}
		}
	}

	/**
	 * Messages awaiting a server reply, by message id, so sendCallBack can update the right
	 * entity.
	 */
	private Map<String, ChatMsgEntity> sendEntityMap = Collections.synchronizedMap(new HashMap<String, ChatMsgEntity>());

	/**
	 * 发送结果回调，成功时取消超时处理
	 */
	private SquareMessageHandler.CallBack sendCallBack = new SquareMessageHandler.CallBack() {
		@Override
		public void callBack(Object... obj) {
			// The reply carries the message id, a status where "1" means success, and the server
			// time. On success the entity takes the server date and its timeout is removed;
			// otherwise it is marked failed. Either way the status is stored and the list
			// refreshed, and unknown ids are ignored.
			ChatMsgEntity entity = sendEntityMap.get(obj[0]);
			if (entity != null) {
				if ("1".equals(obj[1])) {
					Date date = (Date) obj[2];
					entity.setDate(date);
					entity.setComMeg(ChatMsgEntity.SUCCESS);
					mHandler.removeCallbacks(delayCallBackMap.remove(entity.getMsgid()));
				} else {
					entity.setComMeg(ChatMsgEntity.FAIL);
				}
				AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(entity);
				notifyAdapter();
			}
		}
	};

	/**
	 * Posts the refresh to the main thread, so upload, send and timeout callbacks can call it from
	 * any thread.
	 */
	private void notifyAdapter() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyChatDataSetChanged();
			}
		});
	}

	/**
	 * Sends through the socket with the app id and the current user id, or an empty string when
	 * there is none. Any failure drops the timeout entry for the msgid header and is rethrown as a
	 * RuntimeException.
	 */
	public static void sendMessage(HashMap<String, String> headers, String content) {
		try {
			String userId = ContextDTO.getCurrentUserId();
			if (userId == null) {
				userId = "";
			}
			SocketApi.getInstance(AppSystem.getInstance().getContext()).sendMessage(userId,
					AppSystem.getInstance().getAppId(), headers, content);
		} catch (Exception e) {
			delayCallBackMap.remove(headers.get("msgid"));
			// The caller marks the message failed.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 消息转化
	 * 
	 * @param dto
	 * @return
	 */
	private ChatMsgEntity adMsg2ChatEntity(AdvertiseMessageDto dto) {
		// Uses only the first content item, so the push must carry at least one. A missing date
		// becomes now, comMeg ends as SUCCESS, and the read flag comes from the push, deciding in
		// goldSubLedger whether coins are requested.
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		AdvertiseMessageDto.MessageDetal messageDetal = dto.getContent().get(0);
		chatMsgEntity.setComMeg(ChatMsgEntity.FAIL);
		chatMsgEntity.setContactDTO(contactDTO);
		if (dto.getDate() == null) {
			chatMsgEntity.setDate(new Date());
		} else {
			chatMsgEntity.setDate(dto.getDate());
		}
		chatMsgEntity.setImg(messageDetal.getImg());
		chatMsgEntity.setMessage(messageDetal.getText());
		chatMsgEntity.setMessageType(ChatMsgEntity.TYPE_AD);
		chatMsgEntity.setMsgid(dto.getMsgid());
		chatMsgEntity.setOurSelf(false);
		chatMsgEntity.setRead(dto.isRead());
		chatMsgEntity.setComMeg(ChatMsgEntity.SUCCESS);
		chatMsgEntity.setStatus(ChatMsgEntity.SUCCESS);
		chatMsgEntity.setUrl(messageDetal.getUrl());
		chatMsgEntity.setUserid(ContextDTO.getCurrentUserId());
		chatMsgEntity.setSceneType(dto.getSceneType());
		chatMsgEntity.setType(dto.getType());
		chatMsgEntity.setUserStatus(dto.getUserStatus());
		return chatMsgEntity;
	}

	private void clearNotification() {
	}

	/**
	 * 自定义对话框
	 * 
	 * @param id
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// showDialog caches a non-null result per id, so the item dialog and its copy and delete
		// views are built on first use and reused. The confirm case shows an AlertView directly,
		// and LOADING returns the progress dialog that showCache shows and dismisses.
		Dialog dialog = null;
		switch (id) {
		case ITEM_DIALOG:
			itemDialog = new Dialog(mContext, R.style.process_dialog);
			View alert = View.inflate(mContext,
					R.layout.cc_dialog_del_top_layout, null);
			title = (TextView) alert.findViewById(R.id.tv_title);
			copyCharacter = (TextView) alert.findViewById(R.id.tv_top);
			copyCharacter.setOnClickListener(this);
			deleteItem = (TextView) alert.findViewById(R.id.tv_delete);
			deleteItem.setOnClickListener(this);
			itemDialog.setContentView(alert);
			itemDialog.setCanceledOnTouchOutside(true);
			title.setText("信息选项");
			copyCharacter.setText("复制");
			deleteItem.setText("删除");
			itemDialog.show();
			dialog = itemDialog;
			break;
		case CONFIRM_DIALOG:
			final AlertView alertView = new AlertView(mContext);
			alertView.setTitle(R.string.str_delete);
			alertView.setContent("确定删除此条聊天记录?");
			alertView.setCanceledOnTouchOutside(true);
			alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletes the stored row by the entity's date and drops it from the list. The
					// session record is then rewritten from the newest remaining entry, or from
					// the deleted one with empty text when none remain.
					ContactDetailHelper.getInstance().deleteItem(
							ContextDTO.getCurrentUserId(),
							delChatMsgEntity.getDate(), sceneType);
					int pos = messageList.indexOf(delChatMsgEntity);
					messageList.remove(delChatMsgEntity);
					notifyAdapter();
					ChatMsgEntity chatEntity = delChatMsgEntity;
					if (messageList.size() > 0) {
						chatEntity = messageList.get(messageList.size() - 1);

					} else {
						chatEntity.setMessage("");
						chatEntity.setType(ChatMsgEntity.CHAT_MSG_TYPE_TEXT);
					}
					ContactDTO dto = new ContactDTO();
					dto.setName(contactDTO.getName());
					dto.setUrl(contactDTO.getUrl());
					dto.setUserid(otherSideId);
					chatEntity.setContactDTO(dto);
					chatEntity.setUserid(ContextDTO.getCurrentUserId());
					chatEntity.setUserStatus(userStatus);
					if (userStatus == 1) {
						chatEntity.getContactDTO().setToADUserId(
								contactDTO.getToADUserId());
						chatEntity.getContactDTO().setUserAppId(
								contactDTO.getUserAppId());
					} else if (adServiceDTO != null) {
						chatEntity.getContactDTO().setToADUserId(
								adServiceDTO.getUserid());
					}
					chatEntity.setRead(true);
					try {
						NewlyContactsHelper.getInstance().insert(chatEntity);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// pos was taken before removal, so equality means the newest entry was
					// deleted: with 5 entries, deleting index 4 leaves size 4 and updates the
					// session list, while deleting index 2 does not.
					if (pos == messageList.size()) {
						NewlyContactsDto newsDto = getSession(chatEntity);
						newsDto.setMsgId(messageId);
						newsDto.setUserStatus(userStatus);
						EventHandler.notifyEvent(
								EventHandler.Event.onAdListChatChanged,
								newsDto);
					}

				}
			});
			alertView.show();
			dialog = confirmDialog;
			break;
		case LOADING:
			progressDialog = new ProgressDialog(mContext, "正在加载");
			dialog = progressDialog;
			break;
		}
		return dialog;
	}

	/**
	 * Puts trimmed text on the clipboard through android.text.ClipboardManager; content must not
	 * be null.
	 */
	public static void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registrations made in onCreate so this activity stops receiving pushes.
		ContactActivityManager.removeActivity(this);
		MessageManager.getInstance().removeHandler(this);
		PrecisionMessageHandler.getInstance().removeObserver(this);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ContactActivityManager.removeActivity(this);
		// When the screen was opened with fromType 1, back goes to HomePagerActivity with
		// CLEAR_TOP.
		if (fromType == 1) {
			Intent newIntent = new Intent(mContext, HomePagerActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(newIntent);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Copy is refused for pictures and empty text, delete swaps the item dialog for the
		// confirm dialog, and the jump button scrolls to the end of the list.
		if (v == copyCharacter) {
			if (TextUtils.isEmpty(delChatMsgEntity.getMessage())
					|| delChatMsgEntity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
				mToast.showToastShort("图片不能复制");
			} else {
				copy(delChatMsgEntity.getMessage(), mContext);
				mToast.showToastShort("复制成功");
			}
			dismissDialog(ITEM_DIALOG);
		} else if (v == deleteItem) {
			showDialog(CONFIRM_DIALOG);
			dismissDialog(ITEM_DIALOG);
		} else if (v == cancleBt) {
			dismissDialog(CONFIRM_DIALOG);
		} else if (mTvToBottom == v) {
			if (messageList.size() > 0) {
				mListViewAdChat.setSelection(messageList.size());
			}
		}
	}

	public void sendData(final ChatMsgEntity charMsgEntity, AdReplyReqDTO dto) {
		sendMsgExcutor.executeTaskIfNotExist(new BaseTask() {

			@Override
			public void doTask() throws JHException {
				sendDataTask(charMsgEntity);
			}
		});

	}

	/**
	 * 发送消息
	 * 
	 * @param charMsgEntity
	 */
	private void sendDataTask(final ChatMsgEntity charMsgEntity) {
		// 更新发送的状态
		AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(charMsgEntity);
		// The file name is the last path segment, e.g. /sdcard/chat/a.jpg gives a.jpg; it stays
		// empty when there is no local path.
		final String path = charMsgEntity.getLocalPath();
		String fileName = "";
		if (!TextUtils.isEmpty(path)) {
			fileName = path.substring(path.lastIndexOf("/") + 1);
		}
		// Own pictures upload first unless already uploaded (status SUCCESS), then send with the
		// network path; an upload failure marks the message failed, restores the local image path
		// and stores the status. Everything else is sent at once.
		if (charMsgEntity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_PIC && charMsgEntity.isOurSelf()) {
			// An uploaded image (status 1) keeps its network path as the message.
			if (charMsgEntity.getStatus() != ChatMsgEntity.SUCCESS) {
				charMsgEntity.setMessage(path);
			}
			charMsgEntity.setImg(charMsgEntity.getImg());
			notifyAdapter();
			if (charMsgEntity.getStatus() != ChatMsgEntity.SUCCESS) {
				UpLoadService.getInstance().syncRetryUploadTask(path, fileName,
						charMsgEntity.getUploadGuid(), new UploadListener() {
							@Override
							public void failed(String mBigPic, Exception e) {
								charMsgEntity.setComMeg(ChatMsgEntity.FAIL);
								charMsgEntity.setImg(path);
								charMsgEntity.setStatus(ChatMsgEntity.FAIL);
								mToast.showToastShort(getString(R.string.send_fail));
								AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(
										charMsgEntity);
								notifyAdapter();
							}

							@Override
							public void success(String mBigPic, String netPath) {
								charMsgEntity.setMessage(netPath);
								charMsgEntity.setStatus(ChatMsgEntity.SUCCESS);
								AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(
										charMsgEntity);
								notifyAdapter();
								sendMessage(charMsgEntity);
							}

							@Override
							public void setUploadedSize(float size) {
							}

							@Override
							public void setUpAllSize(float size) {
							}
						});
			} else {
				sendMessage(charMsgEntity);
			}

		} else {
			sendMessage(charMsgEntity);
		}

	}

	/**
	 * 重启时接受数据
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reuses this screen for a new chat: the contact, counterpart and message id are replaced
		// and the list reloaded from cache, while userStatus, sceneType, fromType and adServiceDTO
		// keep their earlier values.
		contactDTO = (ContactDTO) intent.getSerializableExtra("ContactDTO");
		if (contactDTO != null) {
			otherSideId = contactDTO.getUserid();
			messageId = contactDTO.getMsgId();
			adapter.setMessageId(messageId);
		}
		String name = contactDTO.getName();
		if (!TextUtils.isEmpty(name)) {
			mActionBar.setTitle(name);
		}
		if (messageList != null)
			messageList.clear();
		showCache();
	}

	/**
	 * 当保活的界面在最顶端 清除通知栏信息
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the notification and new-message flag, then shows coin toasts held back while the
		// keyguard was up.
		NotificationUtilAdviews.getInstance().cancelNotification();
		setting.setHasNewMessage(ContextDTO.getCurrentUserId(), false);
		mHandler.sendEmptyMessage(SHOW_GOLD_NUM);
		// 清除未读消息提示
		AdvertisiterListActivity.setAdMsgRead(userStatus, setting);
	}

	@Override
	public boolean onMessage(List<MessageBody> msgList) {
		// Looks only at the first message of a batch and shows it when it comes from the
		// counterpart with a source equal to userStatus, matching the mapping in sendNetMessage.
		// It is marked read, published to the session list and appended, and the method returns
		// false on every path.
		if (msgList != null) {
			setting.setHasNewMessage(ContextDTO.getCurrentUserId(), false);
			// 清除未读消息提示
			AdvertisiterListActivity.setAdMsgRead(userStatus, setting);
			final MessageBody msg = msgList.get(0);
			String from = msg.getFromid();
			if (from != null && from.equals(otherSideId)
					&& msg.getSource() == userStatus) {
				ChatMsgEntity chatEntity = PrecisionMessageHandler
						.initChatMsgEntity(msg);
				String jsonMsg = chatEntity.getMessage();
				if (!TextUtils.isEmpty(jsonMsg) && jsonMsg.contains("[")
						&& jsonMsg.contains("]")) {
					SpannableString spanStr = FaceConversionUtil.getInstace()
							.getExpressionString(this,
									chatEntity.getMessage());
					chatEntity.setSpannableString(spanStr);
				}
				chatEntity.setRead(true);
				notifyMsgList(chatEntity);
				updateReceiveMsg(chatEntity);
			}
		}
		return false;
	}

	/**
	 * Appends a received message, marks its session read, and either follows it to the bottom or
	 * counts it as unread.
	 */
	private void updateReceiveMsg(final ChatMsgEntity chatEntity) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				messageList.add(chatEntity);
				adapter.notifyChatDataSetChanged();
			}
		});
		// These are read right away, before the posted add runs, so the check below compares
		// against the count without the new message: with first 10, 6 children and 16 items the
		// user was at the bottom, and the list scrolls to the end after 300 ms.
		int firstVisiblePosition = mListViewAdChat.getFirstVisiblePosition();
		int childCount = mListViewAdChat.getChildCount();

		// 更新未读消息
		final NewlyContactsDto session = getSession(chatEntity);
		session.setUserStatus(userStatus);
		session.setMsgId(messageId);
		// Marks the session read off the main thread.
		mExcutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				NewlyContactsHelper.getInstance().updateRead(session);
			}
		});
		if (firstVisiblePosition + childCount == adapter.getCount()) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mListViewAdChat.setSelection(messageList.size() - 1);
				}
			}, 300);
		} else {
			// Otherwise the unread count grows and shows on the jump button with the text capped
			// at 99, e.g. a count of 120 shows 99.
			notReadCount++;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mTvToBottom.setVisibility(View.VISIBLE);
					if (notReadCount > 99) {
						mTvToBottom.setText("99");
					} else {
						mTvToBottom.setText("" + notReadCount);
					}
				}
			});
		}
	}
}
