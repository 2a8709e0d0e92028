/*
 * Shows the current user's customer-service sessions as a list, fills it from a background load
 * task, and keeps it current from chat-change events and incoming message batches. onCreate
 * registers a connectivity receiver and a message observer, then initView builds the list and its
 * header row, starts the load, and subscribes to onChatChanged. Session changes that come from
 * background callbacks are posted to the main thread, and every change ends in notifyListView.
 * notifyListView closes the screen as soon as the list is empty. onDestroy undoes the
 * registrations made in onCreate and initView.
 */
package com.jh.market.contact.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.adapter.SessionAdapter;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.framework.EventHandler;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.service.ContactComponentService;
import com.jh.contact.service.MessageControler;
import com.jh.contact.service.MessageObserver;
import com.jh.contact.task.GetCSMsgListTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.ContactActivityManager;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.view.AlertView;
import com.jh.market.R;
import com.jh.market.contact.view.VisitorMessageView;
import com.jh.net.NetworkUtils;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.Date;
import java.util.List;

/**
 * Acts as the list's click and long-click listener and as a MessageObserver, so one instance both
 * handles taps and receives message batches.
 */
public class CSMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener,
                                                           AdapterView.OnItemLongClickListener, MessageObserver {
    private ListView mMessages; // 会话列表
    private RelativeLayout mNoMessage;
    private TextView mTop; // 置顶
    private TextView mDel; // 删除

    private ConcurrenceExcutor excutor;

    private Context context;
    private SessionAdapter sessionAdapter;
    /**
     * Taken from the adapter in initView, and handed back to the adapter by notifyListView after
     * each change. Header row 0 is not in this list, so list position p maps to index p - 1.
     */
    private List<NewlyContactsDto> contacts; // 会话列表

    /**
     * 长点击提示框
     * */
    private AlertView mAlertView;
    /**
     * 此对象为长点击对应的会话对象。
     * */
    private NewlyContactsDto newlyContactsDto;

    /**
     * Registered as a pair in initView and removed with the same pair in onDestroy, so both must
     * stay set for removal to match.
     */
    private EventHandler.Event[] evts;
    private EventHandler handler;

    private Dialog builder;
    private View reminder;
    private View header;

    private AdvertiseSetting setting = AdvertiseSetting.getInstance();
    private int totalCount;
    /**
     * Status code read from AdvertiseSetting for the current user and passed to GetCSMsgListTask
     * to load the cached sessions.
     */
    private int userCode;
    private TextView title;
    /**
     * Bound to the main looper so that posted runnables touch contacts and the views on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read once in initView; onResume and onMessage mark customer-service messages as read for
     * this id.
     */
    private String ownerid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ContactActivityManager.addActivity(this);
        setContentView(R.layout.cc_view_message_layout);
        // Connectivity broadcasts go to mReceiver, which calls onNetRemind to show or hide the
        // header's offline reminder.
        registerConnctionReceiver();

        // 注册消息监听
        MessageControler.getInstance().addObserver(this);
        initView();
    }

    private void initView() {
        mActionBar.setTitle("客服助手");
        mActionBar.setLogo(android.R.color.transparent);
        mActionBar.setIcon(android.R.color.transparent);

        // showCache queues its load task on this executor so the load runs off the calling code.
        excutor = new ConcurrenceExcutor(10);

        // Emoji data is loaded only while the shared list is still empty, so later openings reuse
        // what an earlier one loaded.
        if (FaceConversionUtil.getInstace().emojiLists.isEmpty()) {
            FaceConversionUtil.getInstace().getFileText(context);
        }

        mMessages = (ListView) findViewById(R.id.lv_news);
        mNoMessage = (RelativeLayout) findViewById(R.id.rl_no_message);
        mNoMessage.setVisibility(View.GONE);

        // The header takes list position 0, which is why onItemClick and onItemLongClick treat
        // position 0 specially and subtract one for sessions.
        header = View.inflate(context, R.layout.cc_message_head_remind_view,
                null);
        reminder = header.findViewById(R.id.tv_remind);

        mMessages.setDividerHeight(0);
        mMessages.addHeaderView(header);
        // The adapter starts with no data; showCache and refreshSessionList fill contacts later.
        sessionAdapter = new SessionAdapter(context, null);
        contacts = sessionAdapter.getAdapterListData();
        mMessages.setAdapter(sessionAdapter);
        mMessages.setOnItemClickListener(this);
        mMessages.setOnItemLongClickListener(this);

        ownerid = ContextDTO.getCurrentUserId();
        userCode = setting.getUserStatusCode(ownerid);

        // 长点击提示框相关代码。
        initAlert();

        // Must run after contacts, sessionAdapter and userCode are set, because the task callback
        // writes to contacts and refreshes the adapter.
        showCache();
        
        try {

            // Only onChatChanged is subscribed. The handler ignores arguments that are not
            // NewlyContactsDto, such as the "no_cs_msg" string that onBackPressed sends.
            evts = new EventHandler.Event[] {
                    EventHandler.Event.onChatChanged,
            };

            handler = new EventHandler() {
                @Override
                public void onChatChanged(Object... args) {
                    if (args != null && args.length > 0
                            && args[0] instanceof NewlyContactsDto) {
                        NewlyContactsDto session = (NewlyContactsDto) args[0];
                        refreshSessionList(session);
                    }
                }
            };
            EventHandler.addEventHandler(evts, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Keeps only sessions whose scene type equals the one stored for the current user. indexOf,
     * and therefore NewlyContactsDto equality, decides between update and insert. For example, if
     * an equal session sits at index 2 with date D and the incoming copy has no date, it takes D
     * and replaces index 2. A new session with no date gets the current time and is appended at
     * the end.
     */
    public void refreshSessionList(final NewlyContactsDto session) {

        if (null != session) {
            session.setLoginUserId(ContextDTO.getCurrentUserId());
            String id = ContextDTO.getCurrentUserId();
            
            // 判断是否是客服助手消息
            String userSceneType = setting.getUserSceneType(id);
            if (userSceneType.equals(session.getSceneType())) {
                // The index is taken on the main thread, where every other change to the list runs.
                mHandler.post(new Runnable() {                             
                    @Override
                    public void run() {
                        int index = contacts.indexOf(session);
                        if (index == -1) {
                            if (null == session.getDate()) {
                                session.setDate(new Date());
                            }                            
                            contacts.add(session);                            
                        } else {   
                            if (null == session.getDate()) {
                                session.setDate(contacts.get(index).getDate());
                            }
                            contacts.set(index, session);
                        }
                        
                        notifyListView();
                    }
                });
            }
        }
    }

    // 刷新数据源到会话列表界面。
    public void refreshSessionList(List<MessageBody> messages) {
        // Type 1 fills the text field, 2 the sound and 3 the image. Any other type sets only
        // msgType. Each converted session goes through the single-session overload, so a batch of
        // N matching messages posts N separate refreshes.
        for (MessageBody message : messages) {
            NewlyContactsDto contact = new NewlyContactsDto();
            contact.setOthersideuserid(message.getFromid());
            contact.setHeadsculpture(message.getIconPath());
            contact.setName(message.getUserName());
            contact.setDate(new Date(message.getDate()));

            int contentType = message.getType();
            String content = message.getMessage();
            if (contentType == 1) {
                contact.setMsgContent(content);
            } else if (contentType == 2) {
               contact.setSound(content);
            } else if (contentType == 3) {
                contact.setImg(content);
            }

            contact.setMsgType(contentType);
            contact.setLoginUserId(ContextDTO.getCurrentUserId());
            contact.setSceneType(message.getSceneType());
            contact.setSquareId(message.getSquareId());
            contact.setSquareAppId(message.getSquareAppid());
            contact.setSquareName(message.getSquareName());
            contact.setUserAppId(message.getUserAppid());
            
            refreshSessionList(contact);
        }
    }

    /**
     * Returns true for every item, so all menu items are consumed, but only the home button
     * triggers back navigation.
     */
    public boolean onOptionsItemSelected(MenuItem item) { 
        if (item.getItemId() == android.R.id.home) { 
            onBackPressed(); 
        }
        return true; 
    }
    
    /**
     * Also reached from notifyListView when the list empties; in that case the else branch reports
     * "no_cs_msg". Otherwise the first session, marked read, is sent with onChatChanged, and the
     * static VisitorMessageView.CS_IS_READ flag is set.
     */
    @Override
    public void onBackPressed() {                        
        super.onBackPressed();
        
        ContactActivityManager.removeActivity(this);
        if (contacts.size() > 0 && contacts.get(0) != null) {
            VisitorMessageView.CS_IS_READ = true;

            NewlyContactsDto newlyContactsDto = contacts.get(0);
            newlyContactsDto.setRead(true);
            EventHandler.notifyEvent(EventHandler.Event.onChatChanged,
                    newlyContactsDto);
        } else {
            EventHandler.notifyEvent(EventHandler.Event.onChatChanged,
                    "no_cs_msg");
        }

        this.finish();
    }

    /**
     * On success, the loaded list replaces contacts entirely on the main thread. A null result
     * leaves contacts empty, and notifyListView then closes the screen. fail does nothing, so the
     * list keeps whatever it held.
     */
    private void showCache() {
        excutor.appendTask(new GetCSMsgListTask(context, userCode, new ICallBack<List<NewlyContactsDto>>() {

            @Override
            public void success(final List<NewlyContactsDto> t) {
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {                
                        contacts.clear();
                        if(t != null){
                            contacts.addAll(t);   
                        }else{
                            contacts.clear();
                        }

                        // 设置客服助手消息的已读状态。
                        for (NewlyContactsDto dto : contacts) {
                            // Only the first session with this fixed scene type gets its read flag
                            // from AdvertiseSetting. The loop breaks there, so later sessions of
                            // the same type keep their loaded flag.
                            if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(dto.getSceneType())) {
                                
                                boolean sceneMsgHasRead = setting.isSceneMsgHasRead(ContextDTO.getCurrentUserId(), "20e19515-81a9-4e43-9c62-5fb3dd4e3895");
                                dto.setRead(sceneMsgHasRead);
                                break;
                            }
                        }
                        
                        notifyListView();
                    }
                });
            }

            @Override
            public void fail(List<NewlyContactsDto> t) {

            }
        }));

    }

    /**
     * The header reminder is visible only while NetworkUtils reports no network.
     */
    public void onNetRemind() {
        boolean isOn = NetworkUtils.isNetworkAvailable(context);
        reminder.setVisibility(isOn ? View.GONE : View.VISIBLE);
    }

    /** 注册网络监听广播 */
    private void registerConnctionReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //设置最高优先级
        mFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mReceiver, mFilter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                onNetRemind();
            }
        }
    };

    /**
     * Confirming deletes the session that onItemLongClick last stored. It is removed from the list
     * and the list is refreshed before the database delete. Deleting the last session closes the
     * screen through notifyListView.
     */
    private void initAlert() {
        mAlertView = new AlertView(this);
        mAlertView.setTitle(R.string.str_delete);
        mAlertView.setContent("确认删除该聊天吗?");
        mAlertView.setCanceledOnTouchOutside(true);
        mAlertView.setOnConfirmListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                NewlyContactsDto newlyContact = newlyContactsDto;

                contacts.remove(newlyContact);
                notifyListView();

                // 修改数据库，删除该条记录
                updateDataBase(newlyContact);
            }
        });
    }

    /**
     * Position 0 is the header and opens system settings. For any other position, the session is
     * marked read in memory and redrawn. ContactDetailActivity is then opened with the ContactDTO
     * and scene type, and the read state is written through NewlyContactsHelper.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {
        if (position == 0) {
            startNetSetting();
            return;
        }

        NewlyContactsDto contact = contacts.get(position - 1);
        contact.setRead(true);
        sessionAdapter.notifyDataSetChanged();

        ContactDTO contactDTO = new ContactDTO();
        contactDTO.setName(contact.getName());
        contactDTO.setUrl(contact.getHeadsculpture());
        contactDTO.setUserid(contact.getOthersideuserid());
        contactDTO.setSceneType(contact.getSceneType());
        contactDTO.setUserAppId(contact.getUserAppId());

        if (contactDTO != null) {
            Intent intent = new Intent(context, ContactDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ContactDTO", contactDTO);
            intent.putExtra("scene_type", contact.getSceneType());
            context.startActivity(intent);
            NewlyContactsHelper.getInstance().updateRead(contact);
        }
    }

    /**
     * API levels above 10 open the general settings screen through the action. Older levels start
     * the settings component explicitly.
     */
    private void startNetSetting() {
        Intent intent;
        if (Build.VERSION.SDK_INT > 10) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings");
            intent.setComponent(component);
            intent.setAction(Intent.ACTION_VIEW);
        }
        context.startActivity(intent);
    }

    /**
     * A long press on the header returns false and is not consumed. For a session row, the session
     * is stored for the confirm listener in initAlert before the dialog is shown.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
            long id) {
        if (position == 0) {
            return false;
        }
        newlyContactsDto = contacts.get(position - 1);
        mAlertView.show();
        return true;
    }

    /**
     * 从数据库中删除会话。
     * 用户userid，联系人otherUserid和类型sceneType确定数据库中的一条会话。
     * @param contact
     */
    private void updateDataBase(final NewlyContactsDto contact) {

        String fromid = contact.getOthersideuserid();

        try {
            ContactComponentService.getInstance().deleteContact(
                    ContextDTO.getCurrentUserId(),
                    contact.getUserAppId(),
                    fromid,
                    contact.getSceneType());
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }

    /**
     * An empty list closes the screen instead of showing mNoMessage, so the no-message view is
     * only ever hidden here.
     */
    public void notifyListView() {
        sessionAdapter.notifyData(contacts);
        if (contacts.size() == 0)
            onBackPressed();
        else {
            mNoMessage.setVisibility(View.GONE);
            mMessages.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses every registration made in onCreate and initView: the activity manager entry, the
     * receiver, the event handler pair and the message observer.
     */
    protected void onDestroy() {
        super.onDestroy();
        ContactActivityManager.removeActivity(this);
        unregisterReceiver(mReceiver);
        EventHandler.removeEventHandler(evts, handler);
        MessageControler.getInstance().removeObserver(this);
    }

    /**
     * Customer-service messages are marked read each time the screen returns to the foreground.
     */
    protected void onResume() {
        super.onResume();
        // 标记客服消息为已读
        setting.setCSIsRead(ownerid, true);        
    }

    /**
     * Every batch is pushed into the list and marks customer-service messages read for ownerid,
     * and the method returns true in all cases.
     */
    @Override
    public boolean onMessage(List<MessageBody> messages) {
        refreshSessionList(messages);
        // 标记客服消息为已读
        setting.setCSIsRead(ownerid, true);
        return true;
    }

}
