/*
 * Hosts one chat screen, either with a single contact or, when the launching intent carries a
 * square id, a square chat. The constructors inflate the layout, read square id, name and flag
 * from the Activity's intent, and show a loading dialog that stays up until getFristPage reads the
 * newest stored messages. Outgoing text and audio arrive from the input and recording views
 * through sendMessCall, which adds them to the list and queues them on the executor. Incoming
 * messages are appended through sendChatMsgEntity, and a header pull loads older pages. colls is
 * the adapter's own list and is shared by all of these paths, while getSession turns an entry into
 * a session record that is stored and broadcast through EventHandler.
 */
package com.jh.contact.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.login.ILoginService;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.R;
import com.jh.contact.adapter.ChatMsgAdapter;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.InitializedData;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.domain.ReqHistoryChatDTO;
import com.jh.contact.framework.EventHandler;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.service.IRecording;
import com.jh.contact.task.GetSquareHistoryChatTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.task.LoadMoreTask;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.CCCommonUtils;
import com.jh.contact.util.ContactDetailThread;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.NetUtils;
import com.jh.exception.JHException;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.util.GUID;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactDetailView extends LinearLayout implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * initView must run before initData, because initData reads mAdapter, mTvToBottom and
	 * listView, which only initView creates.
	 */
	public ContactDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
		initData();
	}

	/**
	 * This constructor casts the context to ContactDetailActivity, so it only works when the view
	 * is built by that screen.
	 */
	public ContactDetailView(Context context) {
		super(context);
		this.context = (ContactDetailActivity)context;
		initView();
		initData();
	}

	public ChatMsgAdapter mAdapter;
	private volatile ListView listView;
	private FaceRelativeView faceRelativeView;
	private SoundRecordingView recordingView;
	/**
	 * This is the same list object the adapter returns from getList. Every add, prepend or clear
	 * here, followed by notifyChatDataSetChanged, is what changes the rows on screen.
	 */
	private List<ChatMsgEntity> colls;
	private View view;
	private LayoutInflater inflater;
	private ProgressDialog progressDialog;
	private Context context;
	private InitializedData initializedData;
	private Dialog alertDialog;
	private TextView title;
	private TextView copyCharacter, deleteAll;

	private SoundRecordingView.CallMess callMess;

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public String getSceneType() {
		return sceneType;
	}

	/**
	 * This also forwards the value to the adapter, which the constructor has already created. The
	 * first-page, load-more and delete queries turn a null scene type into an empty string.
	 */
	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
		mAdapter.setSceneType(sceneType);
	}

	private String sceneType;
	private ContactDTO contactDto;
	private String squareId;
	private String squareName;
	private ConcurrenceExcutor excutor;
	private PullToRefreshView pullRefreshView;
	private TextView mTvToBottom;
	/**
	 * Counts messages that arrived while the list was not scrolled to its end. It is reset when
	 * the user reaches the last row.
	 */
	private int notReadCount = 0;
	private BaseToastV mToast;
	private MyChatLayoutView chatLayout;
	/**
	 * Chooses whether square messages and sessions carry this app's id or an empty square app id.
	 * The intent default is true.
	 */
	private boolean isSpecialApp;
	

	public void setContactDto(ContactDTO contactDto) {
		this.contactDto = contactDto;
	}

	private void initView() {
		// The context must be an Activity, because the square id, square name and initialized data
		// are taken from its launching intent.
		Intent intent = ((Activity) context).getIntent();
		squareId = intent.getStringExtra("squareid");
		squareName = intent.getStringExtra("squareName");
		isSpecialApp = intent.getBooleanExtra("isSpecialAppSquare", true);
		progressDialog = new ProgressDialog(this.getContext(), true);
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.cc_contactdetailview, ContactDetailView.this);
		progressDialog.setMessage(getContext().getString(R.string.loading));
		// The dialog is dismissed only by the first-page task, which the hosting screen starts with
		// getFristPage once the contact and scene type are set.
		progressDialog.show();


		listView = (ListView) view.findViewById(R.id.contactlistview);
		recordingView = (SoundRecordingView) view
				.findViewById(R.id.recordingview);
		faceRelativeView = (FaceRelativeView) view
				.findViewById(R.id.facerelative);
		pullRefreshView = (PullToRefreshView)view.findViewById(R.id.pull_refresh_view);
		mTvToBottom = (TextView) view.findViewById(R.id.bt_to_bottom);
		chatLayout = (MyChatLayoutView) view.findViewById(R.id.rl_chat_layout);

		faceRelativeView.setSendMessCall(sendMessCall);
		faceRelativeView.setContactDetailView(this);
		recordingView.setContactDetailView(this);
		callMess = recordingView.getCallMess();
		listView.setOnItemLongClickListener(longClickListener);
		pullRefreshView.setOnHeaderRefreshListener(this);
		pullRefreshView.setNoAddMore(true);
		chatLayout.setFaceRelativeView(faceRelativeView);
		// For a square chat opened without a login, the send, face and audio controls open a login
		// prompt instead of acting. The click listener checks the login again at click time, so it
		// does nothing once the user has logged in.
		if(!TextUtils.isEmpty(squareId) && !ILoginService.getIntance().isUserLogin())  {
			OnClickListener onClickListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!ILoginService.getIntance().isUserLogin()) {
						showLoginDialog();
					}
				}
			};
			// Returning true consumes every touch on the audio button, so recording can never
			// start from it in this state. A prompt appears on each press.
			faceRelativeView.getSendAudio().setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						showLoginDialog();
						break;
					default:
						break;
					}
					return true;
				}
			});
			faceRelativeView.getRelativeFaceeImage().setOnClickListener(onClickListener);
			faceRelativeView.getRelativeSend().setOnClickListener(onClickListener);
		}

		initializedData = (InitializedData) intent
				.getSerializableExtra("initialized_data");
		pullRefreshView.setFootViewVisible(false);
		// The adapter gets the square id, which is null for a direct chat because the intent extra
		// is then absent.
		mAdapter = new ChatMsgAdapter(getContext(),squareId);
		listView.setAdapter(mAdapter);
		// Any voice animation playing in the list is stopped as soon as a new recording begins.
		faceRelativeView.setRecordCallBack(new IRecording() {
			
			@Override
			public void startRecording() {
				mAdapter.stopAnim();
			}
		});

	}

	private void showLoginDialog() {
		AlertView alertView = new AlertView(getContext());
		alertView.setTitle("提示");
		alertView.setContent("请登录后发布信息");
		alertView.setCanceledOnTouchOutside(true);
		alertView.setOkText("登录");
		alertView.setOnConfirmListener(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The login screen is started by reflection from a class name held in
				// AdvertiseSetting. If the name is empty or the class cannot be found, confirming
				// does nothing.
				String loginActivity = setting.getLoginActivity();
				if(!TextUtils.isEmpty(loginActivity)) {
					try {
						Class<?> forName = Class.forName(loginActivity);
						Intent intent = new Intent(context, forName);
						context.startActivity(intent);
					} catch (ClassNotFoundException e) {
					}
				}
			}
		});
		alertView.show();
	}

	private void initData() {
		excutor = new ConcurrenceExcutor(10);
		colls = mAdapter.getList();
		// A square chat starts with a welcome entry of type 50. Long-press, and the cache lookup
		// for a history cursor, both skip this type. Its text comes from the stored session and
		// falls back to the topic welcome setting.
		if(!TextUtils.isEmpty(squareId)) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setType(50);
			String welDes = NewlyContactsHelper.getInstance().getGroupChatWelDes(ContextDTO.getCurrentUserId(),squareId);
			if(TextUtils.isEmpty(welDes)) {
				welDes = setting.getTopicWel(ContextDTO.getCurrentUserId(), squareId);
			}
			entity.setMessage(welDes);
			entity.setDate(new Date(0));
			colls.add(entity);
		}
		mToast = BaseToastV.getInstance(getContext());
		mTvToBottom.setOnClickListener(this);
		// The jump-to-bottom button is hidden whenever the last row is visible. For example, first
		// 10 plus visible 5 equals total 15, which counts as the bottom, and the counter resets.
		// Elsewhere the button shows only while unread arrivals are pending.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(visibleItemCount + firstVisibleItem == totalItemCount){
					mTvToBottom.setVisibility(GONE);
					notReadCount = 0;
				}else{
					if(notReadCount>0){
						mTvToBottom.setVisibility(VISIBLE);
					}else{
						mTvToBottom.setVisibility(GONE);
					}
				}
			}
		});
	}

	/**
	 * Must be called after setContactDto and setSceneType for a direct chat, since doTask reads
	 * contactDto and sceneType on the executor. It loads at most 10 stored messages with no date
	 * bound, and success appends them after any welcome entry.
	 */
	public void getFristPage() {
		BaseTask task = new BaseTask() {
			
			List<ChatMsgEntity> entities;
			
			@Override
			public void prepareTask(Void... params) {
				super.prepareTask(params);
			}
			
			@Override
			public void doTask() throws JHException {
				if(TextUtils.isEmpty(squareId)) {
				     entities = ContactDetailHelper.getInstance().queryAdviewsChatMsg(ContextDTO.getCurrentUserId(),
				    		 	contactDto.getUserAppId(), contactDto.getUserid(), sceneType == null ? "" : sceneType,
								null, 10);
				}else {
					entities = ContactDetailHelper.getInstance().querySquareChatMsg(ContextDTO.getCurrentUserId(),squareId,null,10);
				}
				// Direct-chat entities get contactDto attached because getSession reads the
				// contact from the entity. A square instead marks its topic as read in the
				// settings.
				if(entities!=null&&entities.size()>0){
					if(TextUtils.isEmpty(squareId)) {
						for (ChatMsgEntity chatMsgEntity : entities) {
							chatMsgEntity.setContactDTO(contactDto);
						}
					}else {
						setting.setSquareTopicIsRead(ContextDTO.getCurrentUserId(), squareId, true);
					}
					FaceConversionUtil.preLoadEmoji(context, entities);
					// The last entity of the page becomes the session snapshot, which is marked
					// read in the session table and broadcast.
					NewlyContactsDto session = getSession(entities.get(entities.size()-1));
					NewlyContactsHelper.getInstance().updateRead(session);
					EventHandler.notifyEvent(EventHandler.Event.onChatChanged, session );
					CCCommonUtils.setShowTime(entities);
				}
				
			}
			
			@Override
			public void success() {
				super.success();
				// Every outcome, success or either fail variant, dismisses the dialog that
				// initView showed.
				progressDialog.dismiss();
				if (entities != null) {
					colls.addAll(entities);
					mAdapter.notifyChatDataSetChanged();
				}
			}

			@Override
			public void fail(JHException e) {
				super.fail(e);
				progressDialog.dismiss();
			}
			
			@Override
			public void fail(String errorMessage) {
				progressDialog.dismiss();
				super.fail(errorMessage);
			}
		};
		excutor.appendTask(task);
	}
	

	public FaceRelativeView.SendMessCall getSendMessCall() {
		return sendMessCall;
	}

	/**
	 * Type 1 shows the recorder and starts it. Type 2 stops it and sends the clip. Type 3 does the
	 * same and also reports a timeout to the face view. Any other value cancels without sending.
	 * Each action goes through the handler, so it runs on the handler's thread.
	 */
	public void CallinputAudioType(int type) {
		if (type == 1) {
			recordingView.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(AUTOSATRTMAKE);
		} else if (type == 2) {
			recordingView.setVisibility(View.GONE);
			handler.sendEmptyMessage(AUTOSTOPMAKE);
		} else if (type == 3) {
			recordingView.setVisibility(View.GONE);
			handler.sendEmptyMessage(AUTOSTOPMAKE);
			faceRelativeView.callTimeOut();
		} else {
			handler.sendEmptyMessage(AUTOCANCALMAKE);
			recordingView.setVisibility(View.GONE);
		}
	}

	public void CallMess(int type) {
		callMess.Call(type);
	}

	/**
	 * Message codes for the handler below. Each value is distinct so the if-chain can tell them
	 * apart.
	 */
	private int AUTOSATRTMAKE = 6;
	/**
	 * Page size for square history, used both for the network request and for the local cache
	 * query.
	 */
	private int HISTORY_PAGE_SIZE = 20;
	private int AUTOSTOPMAKE = 8;
	private int AUTOCANCALMAKE = 12;
	private int REFRESHMAKE = 18;
	private int refreshListView = 0x29c;

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == AUTOSATRTMAKE) {
				recordingView.startAudio();
			} else if (msg.what == AUTOSTOPMAKE) {
				recordingView.stopAudio();
				long millionSeconds = 0 ;
					millionSeconds = recordingView.getMillionSeconds();
				if(millionSeconds >= 1){
					ChatMsgEntity chatEntity = new ChatMsgEntity();
					chatEntity.setOurSelf(true);
					chatEntity.setMessage(recordingView.getAudioPath());
					chatEntity.setSoundTime(Math.max((int) millionSeconds, 1));
					chatEntity.setType(ChatMsgEntity.CHAT_MSG_TYPE_AUDIO);
					chatEntity.setRead(true);
					chatEntity.setComMeg(ChatMsgEntity.UPLOADING);
					sendMessCall.msgCall(chatEntity);
				}else{
					BaseToastV.getInstance(context).showToastShort("说话时间太短");
				}

			} else if (AUTOCANCALMAKE == msg.what) {
				recordingView.stopAudio();
			} else if (REFRESHMAKE == msg.what) {
				// The scroll to the end is posted 300 ms after the data change rather than done
				// immediately.
				if (listView != null) {
					mAdapter.notifyChatDataSetChanged();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setSelection(mAdapter.getCount());
						}
					}, 300);
				}
			}else if(refreshListView == msg.what){
				if(listView != null){
					mAdapter.notifyChatDataSetChanged();
				}
			}
			// Returning false from the callback lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	/**
	 * This is the single entry point for one new message, outgoing or incoming, and for batches.
	 * Both methods are synchronized on this callback object.
	 */
	private FaceRelativeView.SendMessCall sendMessCall = new FaceRelativeView.SendMessCall() {

		@Override
		public synchronized void msgCall(ChatMsgEntity chatEntity) {
			// The scene type, plus the square id, name and app id for a square chat, are stamped
			// before the entity is shown or sent.
			chatEntity.setSceneType(sceneType);
			if(!TextUtils.isEmpty(squareId)) {
				chatEntity.setSquareAppId(isSpecialApp ? AppSystem.getInstance().getAppId() : "");
				chatEntity.setSquareId(squareId);
				chatEntity.setSquareName(squareName);
			}
			if (listView != null) {
				Date date = new Date();
				if (chatEntity.getDate() != null)
					date = chatEntity.getDate();

				// An outgoing message keeps any date it already has, otherwise it gets the current
				// time. It also gets the current user id, a fresh GUID and the uploading status
				// before it is added to the list.
				if (chatEntity.isOurSelf()) {
					chatEntity.setDate(date);
					chatEntity.setRead(true);
					if(chatEntity.getContactDTO() == null) {
						chatEntity.setContactDTO(contactDto);
					}
					chatEntity.setUserid(ContextDTO.getUserId());
					chatEntity.setMsgid(GUID.getGUID());
					chatEntity.setComMeg(ChatMsgEntity.UPLOADING);
				}
				if (chatEntity.isOurSelf()) {
					if (mAdapter != null) {
						String message = chatEntity.getMessage();
						// Text containing both bracket characters is rendered through the face
						// conversion into a spannable. Either branch then adds the item the same
						// way.
						if (message.contains("[") && message.contains("]")) {
							chatEntity
									.setSpannableString(FaceConversionUtil
											.getInstace().getExpressionString(context,
													message));
							mAdapter.addItem(chatEntity, listView);
						} else {
							mAdapter.addItem(chatEntity, listView);
						}
					}

					// The send itself runs on the executor through ContactDetailThread, using the
					// application context.
					excutor.appendTask(new ContactDetailThread(chatEntity,AppSystem.getInstance().getContext()));

				} else {
					// Incoming audio and picture messages start their download first.
					// sendChatMsgEntity then appends the message on the handler thread.
					if (chatEntity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO || chatEntity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
						mAdapter.downloadSound(chatEntity, 0,
								SoundRecordingView
										.getSoundPath(getContext()));
					}
					sendChatMsgEntity(chatEntity,null);
				}
			}
			// The session update runs even when listView is null. The database write is queued on
			// the executor, while the change event fires right away.
			final NewlyContactsDto session = getSession(chatEntity);
			excutor.appendTask(new BaseTask() {
				@Override
				public void doTask() throws JHException {
					NewlyContactsHelper.getInstance().updateRead(session);
				}
			});
			EventHandler.notifyEvent(EventHandler.Event.onChatChanged, session);

		}
		
		// Unlike the single-message path, only audio items start a download here, and no session
		// record is updated or broadcast.
		@Override
		public synchronized void msgCall(List<ChatMsgEntity> chatEntitys){
			if(chatEntitys != null) {
				for (ChatMsgEntity chatEntity : chatEntitys) {
					if (chatEntity.getType() == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
						mAdapter.downloadSound(chatEntity, 0,
								SoundRecordingView
										.getSoundPath(getContext()));
					}
				}
				sendChatMsgEntity(null,chatEntitys);
			}
		};
	};
	
	/**
	 * Builds the session row from one message. A null entity yields an empty record, and the
	 * entity's ContactDTO must not be null. Types 1, 2 and 3 fill text, sound and image
	 * respectively, and any other type leaves the content unset.
	 */
	public NewlyContactsDto getSession(ChatMsgEntity entity) {
		NewlyContactsDto newlyDto = new NewlyContactsDto();
		if (entity != null) {
			ContactDTO contactDTO = entity.getContactDTO();
			newlyDto.setDate(entity.getDate());
			newlyDto.setRead(true);
			newlyDto.setName(contactDTO.getName());
			newlyDto.setHeadsculpture(contactDTO.getUrl());
			newlyDto.setOthersideuserid(contactDTO.getUserid());
			int type = entity.getType();
			newlyDto.setMsgType(type);
			newlyDto.setLoginUserId(ContextDTO.getCurrentUserId());
			newlyDto.setSceneType(sceneType);
			if(!TextUtils.isEmpty(squareId)) {
				// An empty square name is replaced by a fixed default label and kept in the field
				// for later calls.
				if(TextUtils.isEmpty(squareName)) {
					squareName = "群聊";
				}
				newlyDto.setSquareId(squareId);
				newlyDto.setSquareAppId(entity.getSquareAppId());
				newlyDto.setSquareName(squareName);
			}
			String content = entity.getMessage();
			if(type == 1) {//文字
				newlyDto.setMsgContent(content);
			}else if (type == 2) {//语音
				newlyDto.setSound(content);
			}else if (type == 3) {//图片
				newlyDto.setImg(content);
			}
			newlyDto.setUserAppId(entity.getContactDTO().getUserAppId());
		}
		return newlyDto;
	}

	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View view,
				int position, long id) {
			// The welcome entry, type 50, gets no options dialog. The long-press is still consumed
			// by returning true.
			ChatMsgEntity chatMsgEntity = colls.get(position);
			if(chatMsgEntity.getType() != 50)
			longSelectedItem(position);
			return true;
		}
	};

	/**
	 * The options dialog is built once and reused. Each long-press only updates the position
	 * stored as the copy button's tag, which onClick reads back.
	 */
	private void longSelectedItem(final int position) {
		if (alertDialog == null) {
			alertDialog = new Dialog(context, R.style.process_dialog);
			View alert = View.inflate(context,R.layout.cc_dialog_del_top_layout, null);
			title =  (TextView) alert.findViewById(R.id.tv_title);
			copyCharacter = (TextView) alert.findViewById(R.id.tv_top);
			copyCharacter.setOnClickListener(this);
			deleteAll = (TextView) alert.findViewById(R.id.tv_delete);
			deleteAll.setOnClickListener(this);
			alertDialog.setContentView(alert);
			alertDialog.setCanceledOnTouchOutside(true);
			title.setText("信息选项");
			copyCharacter.setText("复制");
			deleteAll.setText("清空消息");
		}

		copyCharacter.setTag(position);
		alertDialog.show();
	}

	/**
	 * Dispatches by identity between the copy button, the clear button and the jump-to-bottom
	 * button.
	 */
	@Override
	public void onClick(View v) {
		if (copyCharacter == v) {
			alertDialog.dismiss();
			int position = (Integer) v.getTag();
			ChatMsgEntity chatMsgEntity = mAdapter.getItemChat(position);
			// Only text messages are copied. Any other type just shows a toast.
			if(chatMsgEntity.getType() != ChatMsgEntity.CHAT_MSG_TYPE_TEXT) {
				BaseToastV.getInstance(context).showToastShort("图片和语音不提供复制");
			}else {
				// The clipboard manager is looked up on the first copy and cached in cmb.
				if(cmb==null)
					cmb = (ClipboardManager)getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
				cmb.setText(chatMsgEntity.getMessage());
				BaseToastV.getInstance(context).showToastShort("复制成功");
			}
		} else if (deleteAll == v) {
			alertDialog.dismiss();
			showdeletedialog();
		}else if(mTvToBottom == v){
			if(mAdapter.getCount()>0)
			listView.setSelection(mAdapter.getCount());
		}
	}
	
	/**
	 * Runs on the executor. It updates the session row before deleting the chat records, scoped to
	 * either the square or the contact and scene. Any exception is printed and swallowed.
	 */
	private void deleteUserData(final NewlyContactsDto session) {
		excutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				try {
					// 先更新会话记录，再删除聊天记录
					NewlyContactsHelper.getInstance().updateAdviewsList(session);
					String squareId = session.getSquareId();
					if(TextUtils.isEmpty(squareId)) {
						ContactDetailHelper.getInstance().deleteother(ContextDTO.getUserId(),contactDto.getUserAppId(), contactDto.getUserid(),sceneType == null ? "" : sceneType);
					}else {
						ContactDetailHelper.getInstance().deleteSquareData(ContextDTO.getCurrentUserId(), squareId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showdeletedialog(){
		AlertView alertView = new AlertView(getContext());
		alertView.setTitle(R.string.str_delete);
		alertView.setContent("确定删除全部对话?");
		
		alertView.setCanceledOnTouchOutside(true);
		alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			// The session is built from the last list entry before colls is cleared. Blanking that
			// entry's message gives the broadcast session empty content. An empty colls throws
			// here.
			ChatMsgEntity chatMsgEntity = colls.get(colls.size() - 1);
			chatMsgEntity.setMessage("");
			chatMsgEntity.setSquareName(squareName);
			final NewlyContactsDto session = getSession(chatMsgEntity);
			
			EventHandler.notifyEvent(EventHandler.Event.onChatChanged, session);
			// 删除聊天记录
			deleteUserData(session);
			mAdapter.stopAnim();
			AudioTool.getInstance().StopPlayRecord();
			// The list is cleared and redrawn right away, without waiting for the queued deletion
			// to finish.
			colls.clear();
			mAdapter.notifyChatDataSetChanged();
			
			
			}
		});
        alertView.show();
        
		
	}

	private ClipboardManager cmb;
	
	/**
	 * A direct chat pages through LoadMoreTask, while a square chat pulls server history.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if(TextUtils.isEmpty(squareId))
			getMoreData();
		else
			getHistorySquareChat();
	}

	private AdvertiseSetting setting = AdvertiseSetting.getInstance();

	/**
	 * 拉取历史群聊天
	 */
	private String historyMsgId = "";
	/**
	 * historyMsgId is the paging cursor. When it is empty, it is seeded from the first
	 * successfully sent entry in colls, and it stays an empty string if there is none. The
	 * callback is created once and reused by every later pull.
	 */
	public void getHistorySquareChat() {
		if(TextUtils.isEmpty(historyMsgId)) {
			for (ChatMsgEntity chatMsgEntity : colls) {
				if (chatMsgEntity.getComMeg() == ChatMsgEntity.SUCCESS) {
					historyMsgId = chatMsgEntity.getMsgid();
					break;
				}
			}
		}
		ReqHistoryChatDTO reqDTO = new ReqHistoryChatDTO();
		if(TextUtils.isEmpty(historyMsgId)) {
			historyMsgId = "";
		}
		reqDTO.setMsgId(historyMsgId);
		reqDTO.setPageCount(HISTORY_PAGE_SIZE);
		reqDTO.setSquareId(squareId);
		if(callBack == null) {
			callBack = new ICallBack<List<MessageBody>>() {

				@Override
				public void success(List<MessageBody> t) {
					pullRefreshView.onHeaderRefreshComplete();
					if (t != null) {
						List<ChatMsgEntity> temps = new ArrayList<ChatMsgEntity>();
						// The first non-empty message id in the response becomes the cursor for
						// the next pull.
						for (MessageBody body : t) {
							String msgId = body.getMsgId();
							if(!TextUtils.isEmpty(msgId)) {
								historyMsgId = msgId;
								break;
							}
						}
						// Join and quit notices are dropped. Messages whose sender id equals the
						// current user are flagged as the user's own, and entries colls already
						// contains are skipped.
						for (MessageBody body : t) {
							if(body.getType() != ChatMsgEntity.CHAT_MSG_TYPE_JOIN_QUIT) {
								ChatMsgEntity entity = initChatMsgEntity(body);
								entity.setRead(true);
								entity.setSquareId(squareId);
								String userId = ContextDTO.getCurrentUserId();
								if (userId != null && userId.equals(body.getFromid())) {
									entity.setOurSelf(true);
								}
								if (!colls.contains(entity)) {
									temps.add(entity);
								}
							}
						}
						if(temps.size()>0) {
							// When colls holds exactly one entry, as when a square shows only its
							// welcome item, the newest fetched message is stored as the session
							// and broadcast.
							if(colls.size() == 1) {
								ChatMsgEntity chatMsgEntity = temps.get(temps.size()-1);
								chatMsgEntity.setSquareName(squareName);
								chatMsgEntity.setSquareAppId(isSpecialApp ? AppSystem.getInstance().getAppId() : "");
								NewlyContactsHelper.getInstance().insert(chatMsgEntity);
								NewlyContactsDto session = getSession(chatMsgEntity);
								EventHandler.notifyEvent(EventHandler.Event.onChatChanged, session );
							}
							if (colls.size() > 0)
								temps.removeAll(colls);
							// Older messages go to the front of the list and are also saved to the
							// local chat table.
							colls.addAll(0, temps);
							mAdapter.notifyChatDataSetChanged();
							ContactDetailHelper.getInstance().insert(temps);
						}
					}
				}

				// A failed request, like having no network, falls back to the local cache.
				@Override
				public void fail(List<MessageBody> t) {
					pullRefreshView.onHeaderRefreshComplete();
					getHistorySquareCache();
				}
			};
		}
		if(NetUtils.isNetworkConnected(context))
			excutor.appendTask(new GetSquareHistoryChatTask(reqDTO, callBack));
		else {
			mToast.showToastShort("请检查网络");
			pullRefreshView.onHeaderRefreshComplete();
			getHistorySquareCache();
		}
	}
	
	/**
	 * Uses the date of the first non-welcome, successfully sent entry as the query bound, or null
	 * when there is none. It then prepends up to 20 stored messages not already in the list.
	 */
	private void getHistorySquareCache(){
		Date date = null;
		for (ChatMsgEntity chatMsgEntity : colls) {
			if(chatMsgEntity.getType() != 50)
				if(chatMsgEntity.getComMeg() == ChatMsgEntity.SUCCESS){
					date = chatMsgEntity.getDate();
					break;
				}
		}
		
		List<ChatMsgEntity> temps = new ArrayList<ChatMsgEntity>();
		List<ChatMsgEntity> entities = ContactDetailHelper.getInstance().querySquareChatMsg(ContextDTO.getCurrentUserId(), squareId, date, HISTORY_PAGE_SIZE);
		for (ChatMsgEntity entity : entities) {
			if (!colls.contains(entity))
				temps.add(entity);
		}
		if(temps.size() > 0){
			if (colls.size() > 0)
				temps.removeAll(colls);
			colls.addAll(0, temps);
			mAdapter.notifyChatDataSetChanged();
		}
	}
	
	private ICallBack<List<MessageBody>> callBack;
	
	/**
	 * The sender goes into the ContactDTO while userid holds the current user. The entity starts
	 * as not the user's own, and callers set that flag. Audio starts unread and everything else
	 * read.
	 */
	private ChatMsgEntity initChatMsgEntity(final MessageBody body){
		ContactDTO contactDTO = new ContactDTO();
		contactDTO.setUserid(body.getFromid());
		contactDTO.setName(body.getUserName());
		contactDTO.setUrl(body.getIconPath());
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(new Date(body.getDate()));
		entity.setMessage(body.getMessage());
		entity.setUserid(ContextDTO.getCurrentUserId());
		entity.setType(body.getType());
		entity.setOurSelf(false);
		entity.setComMeg(ChatMsgEntity.SUCCESS);
		entity.setRead(body.getType()!= ChatMsgEntity.CHAT_MSG_TYPE_AUDIO);
		entity.setContactDTO(contactDTO);
		entity.setMsgid(body.getMsgId());
		entity.setSoundTime(body.getSoundtime());
		return entity;
	}
	
	
	
	/**
	 * The date of the first list entry is the lower paging bound, or null for an empty list. The
	 * system_msg scene queries a fixed peer id. The task runs through the hosting
	 * ContactDetailActivity, pages 10 at a time, and an empty result shows a no-more-data toast.
	 */
	private void getMoreData(){
		Date date = null ;
		if(colls.size() > 0){
			date = colls.get(0).getDate();
		}
		String otherUserId = contactDto.getUserid();
		if("system_msg".equals(sceneType)) {
			otherUserId = "system_msg";
		}
		((ContactDetailActivity) getContext()).excuteTask(new LoadMoreTask(contactDto.getUserAppId(), otherUserId, sceneType == null ? "" : sceneType,
						date, 10, new ICallBack<List<ChatMsgEntity>>() {
					@Override
					public void success(
							List<ChatMsgEntity> t) {
						pullRefreshView.onHeaderRefreshComplete();
						if (t != null && t.size() > 0) {
							colls.addAll(0, t);
							handler.sendEmptyMessage(refreshListView);
						}else{
							mToast.showToastShort(getContext().getString(R.string.str_no_more_data));
						}
					}

					@Override
					public void fail(List<ChatMsgEntity> t) {
						pullRefreshView.onHeaderRefreshComplete();
					}
				}));
	}
	
	/**
	 * Pass either a single entity or a list, and the list wins when both are given. The list is
	 * copied on the executor, then colls is changed on the handler's thread.
	 */
	private void sendChatMsgEntity(final ChatMsgEntity entity,final List<ChatMsgEntity> chatEntities){
		excutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				try {
					final List<ChatMsgEntity> entities = new ArrayList<ChatMsgEntity>();
					if(chatEntities != null) {
						entities.addAll(chatEntities);
					}else {
						entities.add(entity);
					}
					if(entities.size() > 0)
					handler.post(new Runnable() {
						public void run() {
							colls.addAll(entities);
							int firstVisiblePosition = listView.getFirstVisiblePosition();
							int childCount = listView.getChildCount();
							mAdapter.notifyChatDataSetChanged();
							// Auto-scroll happens only if the last row was visible before the add.
							// For example, first 5 plus 10 children equals 17 rows minus 2 added,
							// so it scrolls. Otherwise the unread count grows and the jump button
							// shows it.
							if(firstVisiblePosition + childCount == mAdapter.getCount() - entities.size()  ) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										listView.setSelection(mAdapter.getCount());
									}
								}, 300);
							}else {
								notReadCount++;
								mTvToBottom.setVisibility(VISIBLE);
								// Counts above 99 are shown as 99.
								if(notReadCount>99){
									mTvToBottom.setText("99");
								}else{
									mTvToBottom.setText(notReadCount+"");
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
