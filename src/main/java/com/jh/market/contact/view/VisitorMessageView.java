/*
 * Shows a list of recent chat sessions, group topics and advertisement rows, and keeps the list in
 * step with the local database, per-user settings, the network and chat events. Each time the view
 * is attached, cached rows load first, then group topics from the server are merged in, and live
 * session events replace or add single rows through refreshSessionList. Every change goes to the
 * shared contacts list and then to notifyListView, which passes the list to the adapter and
 * switches to the empty-state layout when no rows remain. A long press opens one reused dialog
 * whose title carries the chosen row, and its pin or delete button updates memory, settings and
 * storage. List position 0 is a network header, so row i of contacts appears at position i + 1.
 */
package com.jh.market.contact.view;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.utils.DateUtils;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.domain.ReqTopicDTO;
import com.jh.contact.domain.ReturnTopicDTO;
import com.jh.contact.framework.EventHandler;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.service.ContactComponentService;
import com.jh.contact.task.DeleteNewlyContactsTask;
import com.jh.contact.task.GetAllFromTopicTask;
import com.jh.contact.task.GetLocalGroupCharTask;
import com.jh.contact.task.GetLocalVisitorMessageTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.task.JoinSquareTask;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.NetUtils;
import com.jh.exception.JHException;
import com.jh.market.R;
import com.jh.market.adapter.VisitorMessageAdapter;
import com.jh.market.contact.activity.AdvertisiterListActivity;
import com.jh.market.contact.activity.CSMessageActivity;
import com.jh.net.NetworkUtils;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own item click, long-press and button listener. All three callbacks share the same
 * contacts list and dialog fields, so a change made in one is seen by the others.
 */
public class VisitorMessageView extends FrameLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,View.OnClickListener {

    /**
     * Read once when the class loads. It is sent as the app id in topic requests and also serves
     * as the square id of the built-in online group row.
     */
    private static final String APP_ID = AppSystem.getInstance().getAppId();
    /**
     * Per-user preference store that keeps read flags, pin times, join state and the stored scene
     * type used by the methods below.
     */
    private AdvertiseSetting setting = AdvertiseSetting.getInstance();

    /**
     * header is added to the list as position 0, and reminder inside it is shown only while
     * onNetRemind finds no network.
     */
    private View view, reminder, header;
    private TextView title;
    private TextView mDel;
    private TextView mTop;

    /**
     * The only backing list for the adapter. Each change is followed by notifyListView, and
     * changes made from task callbacks are posted through mHandler first.
     */
    private List<NewlyContactsDto> contacts;
    private VisitorMessageAdapter adapter;
    /**
     * One dialog is reused for every long press. The row it acts on travels as the tag of title,
     * from onItemLongClick to onClick.
     */
    private Dialog builder;
    /**
     * Queues the cache load, topic fetch, join and read-flag tasks. Callbacks that touch the list
     * post their work through mHandler.
     */
    private ConcurrenceExcutor mExcutor;
    /**
     * Bound to the main looper, so posted runnables change contacts and the adapter on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private RelativeLayout mNoMessage;
    private ListView mMessages;
    private Context context; 


    private int totalCount;

    private String ownerid;
    private int userCode;//广告商判断

    /**
     * Static, so it is shared by every instance. refreshSessionList sets it back to false when a
     * session with the user's stored scene type arrives.
     */
    public static boolean CS_IS_READ = false;

    public VisitorMessageView(Context context) {
        super(context);
        initView(context);
    }

    public VisitorMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VisitorMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Shared by all three constructors. The emoji table is loaded first, then the layouts are
     * inflated, and the header is added before setAdapter, which older list views require.
     */
    private void initView(Context context) {
        this.context = context;
        mExcutor = new ConcurrenceExcutor(10);
        // The emoji list is loaded only when empty, so it is read at most once while it stays
        // filled.
        if (FaceConversionUtil.getInstace().emojiLists.isEmpty()) {
            FaceConversionUtil.getInstace().getFileText(context);
        }
        view = View.inflate(context, R.layout.cc_view_message_layout, null);
        mMessages = (ListView) view.findViewById(R.id.lv_news);
        mNoMessage = (RelativeLayout) view.findViewById(R.id.rl_no_message);
        mNoMessage.setVisibility(GONE);
        header = View.inflate(context, R.layout.cc_message_head_remind_view, null);
        reminder = header.findViewById(R.id.tv_remind);
        mMessages.setDividerHeight(0);
        // The header takes position 0, and the click handlers subtract 1 to index contacts.
        mMessages.addHeaderView(header);

        contacts = new ArrayList<NewlyContactsDto>();
        adapter = new VisitorMessageAdapter(context, contacts);
        mMessages.setAdapter(adapter);
        mMessages.setOnItemClickListener(this);
        mMessages.setOnItemLongClickListener(this);

        // ownerid and userCode are captured once here and reused by the delete, pin and
        // advertisement code. Other methods call getCurrentUserId again each time.
        ownerid = ContextDTO.getCurrentUserId();
        userCode = setting.getUserStatusCode(ownerid);
        initAlert();

        addView(view);
    }




    /**
     * Fetches the app's group topics and merges each one into contacts. It updates the name and
     * icon of rows already present, appends new topic rows, and sends join tasks for squares the
     * user receives but has not joined.
     */
    private void getTopicFromNetWork() {
        // With no network, only a toast is shown and the cached rows stay as they are.
        if (!NetUtils.isNetworkConnected(context)) {
            showToast(R.string.str_no_network);
        } else {
            final String userId = ContextDTO.getCurrentUserId();
            // An empty user id sends no request and leaves the list unchanged.
            if (!TextUtils.isEmpty(userId)) {
                ReqTopicDTO reqDTO = new ReqTopicDTO();
                reqDTO.setAppId(APP_ID);
                mExcutor.appendTask(new GetAllFromTopicTask(reqDTO, new ICallBack<List<ReturnTopicDTO>>() {
                    @Override
                    public void success(List<ReturnTopicDTO> t) {
                        if (t != null && t.size() > 0) {
                            for (ReturnTopicDTO topic : t) {
                                NewlyContactsDto topicContact = new NewlyContactsDto();
                                topicContact.setSquareAppId(topic.getAppId());
                                String squareId = topic.getId();
                                topicContact.setSquareId(squareId);
                                topicContact.setSquareName(topic.getName());
                                // New topic rows carry the fetch time as their date.
                                topicContact.setDate(new Date());
                                topicContact.setLoginUserId(ContextDTO.getCurrentUserId());

                                topicContact.setHeadsculpture(topic.getIcon());
                                // The read flag comes from settings per user and square, not from
                                // the server.
                                topicContact.setRead(setting.squareTopicIsRead(ContextDTO.getCurrentUserId(), squareId));
                                long topTime = setting.getSquareTopTime(ContextDTO.getCurrentUserId(), squareId);
                                // A stored top time above 0 means pinned. onClick stores 0 when a
                                // square is unpinned.
                                if (topTime > 0) {
                                    topicContact.setTop(true);
                                    topicContact.setTopTime(new Date(topTime));
                                }
                                // Icon and welcome text are saved per square so that other screens
                                // can read them from settings.
                                setting.setSquareHead(squareId, topic.getIcon());
                                setting.setTopicWel(ContextDTO.getCurrentUserId(),squareId,topic.getWel());
                                // Rows already in the list are updated in place, because the new
                                // topicContact may not compare equal to the cached row with the
                                // same square id.
                                for (NewlyContactsDto dto : contacts) {
                                    if (squareId.equals(dto.getSquareId())) {
                                        dto.setSquareName(topic.getName());
                                        dto.setHeadsculpture(topic.getIcon());
                                        break;
                                    }
                                }

                                // Whether a duplicate is added depends on NewlyContactsDto.equals.
                                if (!contacts.contains(topicContact)) {
                                    contacts.add(topicContact);
                                }

                                // For squares other than APP_ID, a join is sent only when
                                // receiving is on and the user has not joined yet. The task gets a
                                // null callback, so its result is not handled here.
                                if (!APP_ID.equals(squareId) && !TextUtils.isEmpty(squareId)) {//其他群
                                    boolean hasJoined = setting.isJoinedSquare(userId, squareId);
                                    if (setting.isReceiveSquareMsg(userId, squareId) && !hasJoined) {
                                        mExcutor.appendTask(new JoinSquareTask(userId, squareId, null));
                                    }
                                }
                            }
                            // The app's own square is checked once, after the loop, and only on a
                            // non-empty response.
                            String squareId = APP_ID;
                            boolean hasJoined = setting.isJoinedSquare(userId, squareId);
                            if (setting.isReceiveSquareMsg(userId, squareId) && !hasJoined) {
                                mExcutor.appendTask(new JoinSquareTask(userId, squareId, null));
                            }
                            notifyListView();
                        }
                    }

                    @Override
                    public void fail(List<ReturnTopicDTO> t) {
                    }

                }));
            }
        }
    }

    /**
     * Loads the cached rows for userCode, replaces contacts with them on the main thread, adds the
     * online group entry if it is missing, then starts the network fetch. Because the fetch starts
     * after the cache is applied, server topics merge onto the cached rows instead of being
     * cleared by them.
     */
    private void showCache() {
        mExcutor.appendTask(new GetLocalVisitorMessageTask(context, new ICallBack<List<NewlyContactsDto>>() {

            @Override
            public void success(final List<NewlyContactsDto> t) {

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Clearing first keeps rows from doubling when the view is attached again
                        // and showCache runs again.
                        contacts.clear();
                        boolean hasOnlineSquareInCach = false;
                        if (t != null && t.size() > 0) {
                            // Emoji are prepared for the loaded rows before they reach the
                            // adapter.
                            FaceConversionUtil.preLoadEmoji(context, t);
                            for (NewlyContactsDto newlyDTO : t) {
                                if (!TextUtils.isEmpty(newlyDTO.getSquareId())) {
                                    // The read flag of square rows is replaced by the value kept
                                    // in settings.
                                    newlyDTO.setRead(setting.squareTopicIsRead(ContextDTO.getCurrentUserId(), newlyDTO.getSquareId()));
                                }
                                if (APP_ID.equals(newlyDTO.getSquareId())) {
                                    hasOnlineSquareInCach = true;
                                }
                            }
                            contacts.addAll(t);
                        }
                        // The online entry is added only when no cached row has APP_ID as its
                        // square id. setOnlineSquareView also refreshes the list.
                        if (!hasOnlineSquareInCach) {//添加线上群入口
                            setOnlineSquareView();
                        }
                        notifyListView();
                        // The topic fetch runs on the main thread here, after the cached rows are
                        // in place.
                        getTopicFromNetWork();
                    }
                });
            }

            @Override
            public void fail(List<NewlyContactsDto> t) {
            }

        }, userCode));
    }

    /**
     * Merges locally stored group rows into contacts without clearing them first. Only rows that
     * do not compare equal to an existing one are appended.
     */
    private void getTopicFromDB() {
        mExcutor.appendTask(new GetLocalGroupCharTask(context, new ICallBack<List<NewlyContactsDto>>() {
            @Override
            public void success(final List<NewlyContactsDto> t) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (t != null && t.size() > 0) {
                            for (NewlyContactsDto newlyDTO : t) {
                                if (!contacts.contains(newlyDTO)) {
                                    contacts.add(newlyDTO);
                                }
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
     * Public so a caller can re-check the network. It only toggles the header reminder and leaves
     * the rows alone.
     */
    public void onNetRemind() {
        final boolean isOn = NetworkUtils.isNetworkAvailable(context);
        reminder.setVisibility(isOn ? GONE : VISIBLE);
    }

    /**
     * Builds the pin/delete dialog once. Both buttons go to onClick, and title is later used both
     * as the label and as the holder of the selected row.
     */
    private void initAlert() {
        builder = new Dialog(context, R.style.process_dialog);
        View alert = View.inflate(context, R.layout.cc_dialog_del_top_layout, null);
        title = (TextView) alert.findViewById(R.id.tv_title);
        mTop = (TextView) alert.findViewById(R.id.tv_top);
        mTop.setOnClickListener(this);
        mDel = (TextView) alert.findViewById(R.id.tv_delete);
        mDel.setOnClickListener(this);
        builder.setContentView(alert);
        // A touch outside closes the dialog without changing anything.
        builder.setCanceledOnTouchOutside(true);
    }


    /**
     * Finds the row that stands for the same conversation as session, then replaces it or appends
     * session as a new row. The match rule depends on the kind of session. A null session is
     * ignored. All matching and changes run in a runnable posted to the main thread.
     */
    private void refreshSessionList(final NewlyContactsDto session) {
        if (session != null) {
            session.setLoginUserId(ContextDTO.getCurrentUserId());
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    int index = -1;
                    NewlyContactsDto newCSDto = null;
                    String squareId = session.getSquareId();
                    // Sessions without a square id are one-to-one or scene sessions, and the scene
                    // type decides how they are matched.
                    if (TextUtils.isEmpty(squareId)) {//单聊
                        //广告和广告助手
                        if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(session.getSceneType())) {
                            for (int i = 0; i < contacts.size(); i++) {
                                NewlyContactsDto dto = contacts.get(i);
                                if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(dto.getSceneType()) && dto.getUserStatus() == session.getUserStatus()) {
                                    index = i;
                                    break;
                                }
                            }
                        }else if ("system_msg".equals(session.getSceneType())) {
                            for (int i = 0; i < contacts.size(); i++) {
                                if ("system_msg".equals(contacts.get(i).getSceneType())) {
                                    index = i;
                                    break;
                                }
                            }
                        }else if ("1920af7d-2aae-416c-a5e7-bcd108f91455".equals(session.getSceneType())) {
                            String fromId = session.getOthersideuserid();
                            String userAppId = session.getUserAppId();
                            if (TextUtils.isEmpty(userAppId)) {
                                userAppId = APP_ID;
                            }
                            if (TextUtils.isEmpty(fromId)) {
                                return;
                            }
                            for (int i = 0; i < contacts.size(); i++) {
                                NewlyContactsDto dto = contacts.get(i);
                                if (userAppId.equals(dto.getUserAppId()) && fromId.equals(dto.getOthersideuserid()) && "1920af7d-2aae-416c-a5e7-bcd108f91455".equals(dto.getSceneType())) {
                                    index = i;
                                    break;
                                }
                            }
                        }else if(userCode == 2 && !TextUtils.isEmpty(session.getSceneType())){
                            String userSceneType = setting.getUserSceneType(ContextDTO.getCurrentUserId());
                            if(userSceneType.equals(session.getSceneType())){
                                CS_IS_READ = false;
                                for (int i = 0; i < contacts.size(); i++) {
                                    if("8239b3e5-1875-e97d-718e-f148cb510b58".equals(contacts.get(i).getSceneType())){
                                        index = i;
                                        try {
                                            newCSDto = session.clone();
                                            newCSDto.setName("客服助手");
                                            newCSDto.setSceneType("8239b3e5-1875-e97d-718e-f148cb510b58");
                                            newCSDto.setHeadsculpture("");
                                        } catch (CloneNotSupportedException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    }
                                }
                                // If no such row exists yet, the renamed clone becomes a new row.
                                if(index == -1){
                                    try {
                                        newCSDto = session.clone();
                                    } catch (CloneNotSupportedException e) {
                                        e.printStackTrace();
                                    }
                                    newCSDto.setName("客服助手");
                                    newCSDto.setSceneType("8239b3e5-1875-e97d-718e-f148cb510b58");
                                    newCSDto.setHeadsculpture("");
                                }
                            } else {
                                for (int i = 0; i < contacts.size(); i++) {
                                    if (session.getSceneType().equals(contacts.get(i).getSceneType())) {
                                        index = i;
                                        break;
                                    }
                                }
                            }
                        }else {
                            for (int i = 0; i < contacts.size(); i++) {
                                String fromId = session.getOthersideuserid();
                                String sceneType = session.getSceneType();
                                sceneType = sceneType == null ? "" : sceneType;
                                // This check sits inside the loop, so on an empty list the loop
                                // body never runs and the session is appended below.
                                if (TextUtils.isEmpty(fromId)) {
                                    return;
                                }
                                if (fromId.equals(contacts.get(i).getOthersideuserid()) && sceneType.equals(contacts.get(i).getSceneType())) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                    } else {
                        // Square sessions match on square id only, whatever the sender is.
                        for (int i = 0; i < contacts.size(); i++) {
                            if (squareId.equals(contacts.get(i).getSquareId())) {
                                index = i;
                                break;
                            }
                        }
                    }
                    // When a renamed clone was made, the clone is stored instead of the session.
                    NewlyContactsDto replaced = session;
                    if(newCSDto != null){
                        replaced = newCSDto;
                    }
                    // A new row gets the current time if it has no date, and the equals check
                    // keeps an equal row from being added twice.
                    if (index == -1) {
                        if (replaced.getDate() == null) {
                            replaced.setDate(new Date());
                        }
                        if(!contacts.contains(replaced)){
                            contacts.add(replaced);
                        }
                    } else {
                        if (replaced.getDate() == null) {
                            replaced.setDate(contacts.get(index).getDate());
                        }
                        replaced.setTop(contacts.get(index).isTop());
                        replaced.setTopTime(contacts.get(index).getTopTime());

                        contacts.set(index, replaced);
                    }
                    notifyListView();
                }
            });
        }
    }

    /**
     * Turns each received message into a session row and passes it to the single-row
     * refreshSessionList. Each call posts its own runnable, so rows are merged in the order of the
     * list.
     */
    public void refreshSessionList(List<MessageBody> messages) {
        for (MessageBody message : messages) {
            NewlyContactsDto contact = new NewlyContactsDto();
            contact.setOthersideuserid(message.getFromid());
            contact.setHeadsculpture(message.getIconPath());
            contact.setName(message.getUserName());
            contact.setDate(new Date(message.getDate()));
            int contentType = message.getType();
            String content = message.getMessage();
            // Type 1 fills the text, 2 the sound and 3 the image. Any other type only sets
            // msgType.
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

            contact.setRead(false);//接收到聊天消息默认为未读
            int userStatus = message.getSource();
            contact.setUserStatus(userStatus);
            // For this scene type, userStatus 1 clears the ADCS read flag and any other status
            // clears the scene read flag, both under ownerid.
            if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(message.getSceneType())) {
                if (contact.getUserStatus() == 1) {
                    setting.setADCSIsRead(ownerid, false);
                } else {
                    setting.setSceneMsgHasRead(ownerid, "20e19515-81a9-4e43-9c62-5fb3dd4e3895", false);
                }
            }
            refreshSessionList(contact);
        }
    }


    /**
     * Position 0 is the header and opens system settings. Other positions map to contacts[position
     * - 1], mark the row read and open the screen chosen by square id and scene type.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (position == 0) {
            startNetSetting();
        } else {
            NewlyContactsDto contact = contacts.get(position - 1);
            // The read flag is set in memory first. It is saved only in branches that call
            // updateMessageRead or write a read flag to settings.
            contact.setRead(true);
            adapter.notifyDataSetChanged();
            ContactDTO contactDTO = new ContactDTO();
            contactDTO.setName(contact.getName());
            contactDTO.setUrl(contact.getHeadsculpture());
            contactDTO.setUserid(contact.getOthersideuserid());
            contactDTO.setSceneType(contact.getSceneType());

            contactDTO.setUserAppId(contact.getUserAppId());

            if (contactDTO != null) {
                String squareId = contact.getSquareId();
                if (TextUtils.isEmpty(squareId)) {
                    //加入广告助手处理
                    if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(contactDTO.getSceneType())) {
                        int userStatus = contact.getUserStatus();
                        if ((userStatus) == 0) {//广告
                            setting.setSceneMsgHasRead(ContextDTO.getCurrentUserId(), "20e19515-81a9-4e43-9c62-5fb3dd4e3895", true);
                        } else if (userStatus == 1) {//助手
                            setting.setADCSIsRead(ContextDTO.getCurrentUserId(), true);
                        }

                        Intent intent = new Intent();
                        String sceneType = contactDTO.getSceneType();
                        intent.setClass(context, AdvertisiterListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("scene_type", sceneType);
                        intent.putExtra("scene_name", contactDTO.getName());
                        intent.putExtra("user_status", userStatus);
                        context.startActivity(intent);
                    } else if("system_msg".equals(contactDTO.getSceneType())){
                        Intent intent = new Intent();
                        String sceneType = contactDTO.getSceneType();
                        if("system_msg".equals(sceneType)){
                            // The user id and name are overwritten before the ContactDTO extra is
                            // added, so the detail screen opens the fixed system conversation.
                            contactDTO.setUserid("system_msg");
                            contactDTO.setName("系统消息");
                            intent.putExtra("ContactDTO", contactDTO);
                        }
                        intent.setClass(context, ContactDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("scene_type", sceneType);
                        context.startActivity(intent);
                        updateMessageRead(contact);
                    }else if ("1920af7d-2aae-416c-a5e7-bcd108f91455".equals(contactDTO.getSceneType())){
                        Intent intent = new Intent(context, ContactDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("ContactDTO", contactDTO);
                        intent.putExtra("scene_type",contact.getSceneType());
                        context.startActivity(intent);
                        updateMessageRead(contact);
                    }else if("8239b3e5-1875-e97d-718e-f148cb510b58".equals(contactDTO.getSceneType())){
                        Intent intent = new Intent(context, CSMessageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("ContactDTO", contactDTO);
                        intent.putExtra("scene_type",contact.getSceneType());
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ContactDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("ContactDTO", contactDTO);
                        intent.putExtra("scene_type",contact.getSceneType());
                        context.startActivity(intent);
                        updateMessageRead(contact);
                    }
                } else {
                    // isQYH is true when the row has a square app id. A square's read state is
                    // kept in settings, not in the database.
                    String squareName = contact.getSquareName();
                    boolean isQYH = !TextUtils.isEmpty(contact.getSquareAppId());
                    ContactDetailActivity.startActivity(context, squareId, squareName, isQYH);
                    setSquareTopicHasRead(squareId);
                }
            }
        }

        // Refreshes the adapter again after routing. This also covers the header position, which
        // changes nothing.
        adapter.notifyDataSetChanged();

    }


    private void setSquareTopicHasRead(String squareId) {
        setting.setSquareTopicIsRead(ContextDTO.getCurrentUserId(), squareId, true);
    }

    /**
     * Saves the row's read flag through NewlyContactsHelper, called on the click thread right
     * after the screen starts.
     */
    private void updateMessageRead(final NewlyContactsDto dto) {
        NewlyContactsHelper.getInstance().updateRead(dto);
    }

    /**
     * On API levels above 10 the general settings action is used. Older levels start the settings
     * component by explicit name with ACTION_VIEW.
     */
    private void startNetSetting() {
        Intent intent;
        if (Build.VERSION.SDK_INT > 10) {
            intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName("com.android.settings", "com.android.settings.Settings");
            intent.setComponent(component);
            intent.setAction(Intent.ACTION_VIEW);
        }
        context.startActivity(intent);
    }

    /**
     * The header returns false, so no dialog opens and the press is not consumed. Other rows set
     * the pin label from the current state and the title from the name, or from the square name
     * with a fallback. The row is stored as the title tag and the dialog is shown.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        if (position == 0) {
            return false;
        }
        NewlyContactsDto dto = contacts.get(position - 1);
        mTop.setText(dto.isTop() ? R.string.str_cancel_top : R.string.str_to_top);

        if (TextUtils.isEmpty(dto.getSquareId())) {
            title.setText(dto.getName());
        } else {
            String squareName = dto.getSquareName();
            if (TextUtils.isEmpty(squareName)) {
                squareName = "群聊";
            }
            title.setText(squareName);
        }
        // onClick reads the selected row back from this tag, so it must be set before the dialog
        // can be used.
        title.setTag(dto);
        builder.show();
        return true;
    }

    /**
     * The buttons exist only inside the dialog, and the dialog opens only after onItemLongClick
     * has set the tag, so dto refers to the row that was last long-pressed.
     */
    @Override
    public void onClick(View v) {
        NewlyContactsDto dto = (NewlyContactsDto) title.getTag();
        if (mTop == v) {
            // isTop holds the state before the toggle. It decides the stored square time and which
            // toast is shown.
            boolean isTop = dto.isTop();
            dto.setTopTime(new Date());
            dto.setTop(!isTop);
            if (!TextUtils.isEmpty(dto.getSquareId())) {
                // Example: pinning a square at time T stores T, and unpinning stores 0. showCache
                // and setOnlineSquareView treat values above 0 as pinned.
                long topTime = System.currentTimeMillis();
                if (isTop) {
                    topTime = 0;
                }
                setting.setSquareTopTime(ContextDTO.getCurrentUserId(), dto.getSquareId(), topTime);
            }
            // The list is refreshed before the settings and database writes below.
            notifyListView();
            //客服助手是否置顶以及置顶时间
            if (userCode == 2&& "8239b3e5-1875-e97d-718e-f148cb510b58".equals(dto.getSceneType())) {
                setting.setCSIsTop(ownerid, dto.isTop());
                setting.setCSTopTime(ownerid, DateUtils.dealDate2String(dto.getTopTime(), null));
            }
            // Advertisement rows save the pin by status: status 0 uses the AD keys and status 1
            // uses the ADCS keys.
            if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(dto.getSceneType())) {
                int userStatus = dto.getUserStatus();
                if (userStatus == 0) {//广告
                    setting.setADIsTop(ownerid, dto.isTop());
                    setting.setADTopTime(ownerid, DateUtils.dealDate2String(dto.getTopTime(), null));
                } else if (userStatus == 1) {//助手
                    setting.setADCSIsTop(ownerid, dto.isTop());
                    setting.setADCSTopTime(ownerid, DateUtils.dealDate2String(dto.getTopTime(), null));
                }
            }
            // The pin state of every kind of row is also written to the database.
            NewlyContactsHelper.getInstance().updateIsTop(dto);
            int strRsId = isTop ? R.string.str_has_cancel_top : R.string.str_has_top;
            builder.dismiss();
            showToast(strRsId);
        } else if (mDel == v) {
            // Advertisement rows clear both tables for the row's status. The CS helper row resets
            // its pin and runs a delete task. Square rows reset the pin time and delete square
            // data. Other rows skip to the shared steps below.
            if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(dto.getSceneType())) {//删除广告
                int userStatus = dto.getUserStatus();
                NewlyContactsHelper.getInstance().deleteAllAdData(ownerid, userStatus);
                ContactDetailHelper.getInstance().deleteAllAdData(ownerid, userStatus);

            } else if("8239b3e5-1875-e97d-718e-f148cb510b58".equals(dto.getSceneType())){
                setting.setCSIsTop(ownerid, false);
                deleteCSHelperData(ownerid, userCode);
            }else if (!TextUtils.isEmpty(dto.getSquareId())) {
                setting.setSquareTopTime(ContextDTO.getCurrentUserId(), dto.getSquareId(), 0);
                deleteSquareData(ownerid, dto.getSquareId());
            }

            // Every kind of row is removed from memory, and the contact service then deletes it as
            // well.
            contacts.remove(dto);
            notifyListView();

            updateDataBase(dto);

            builder.dismiss();
            showToast(R.string.str_has_delete);
        }
    }

    /**
     * Deletes the owner's rows for this square from both the recent-contacts and the detail store.
     */
    private void deleteSquareData(final String ownerid, final String squareId) {
        NewlyContactsHelper.getInstance().deleteSquareData(ownerid, squareId);
        ContactDetailHelper.getInstance().deleteSquareData(ownerid, squareId);
    }


    /**
     * Requires context to be a BaseCollectActivity, because the delete task runs through that
     * activity's excuteTask.
     */
    private void deleteCSHelperData(final String ownerid,final int userCode) {
        DeleteNewlyContactsTask task = new DeleteNewlyContactsTask(context,ownerid,userCode);
        ((BaseCollectActivity) context).excuteTask(task);
    }

    /**
     * Exceptions from the contact service are printed and swallowed, so the row stays removed from
     * the list even if the stored delete fails.
     */
    private void updateDataBase(final NewlyContactsDto contact) {
        final String fromid = contact.getOthersideuserid();
        try {
            ContactComponentService.getInstance().deleteContact(ContextDTO.getCurrentUserId(), contact.getUserAppId(), fromid, contact.getSceneType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only advertisement messages with userStatus 0, and a null dto is ignored. The
     * message becomes a named row whose pin state comes from settings. It replaces the matching
     * row or is put at the top, and a queued task then updates SceneDBHelper for that scene.
     */
    public void hasMessage(AdvertiseMessageDto dto) {
        if (dto != null && dto.getUserStatus() == 0) {
            NewlyContactsDto newlyDto = advertiseToNewlyContacts(dto);
            newlyDto.setName("红包");

            if (contacts != null) {
                int index = -1;
                setting.setSceneMsgHasRead(ContextDTO.getCurrentUserId(), "20e19515-81a9-4e43-9c62-5fb3dd4e3895", false);
                newlyDto.setTop(setting.getADIsTop(ownerid));
                // The pin time is stored as a string and parsed back here with the same null
                // format onClick uses when writing it.
                newlyDto.setTopTime(DateUtils.dealString2Date(setting.getADTopTime(ownerid), null));
                for (int i = 0; i < contacts.size(); i++) {
                    if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(contacts.get(i).getSceneType()) && contacts.get(i).getUserStatus() == newlyDto.getUserStatus()) {
                        index = i;
                        break;
                    }
                }
                // Unlike refreshSessionList, which appends, a new advertisement row is inserted at
                // index 0.
                if (index == -1) {
                    contacts.add(0, newlyDto);
                }else{
                    contacts.set(index, newlyDto);
                }
            }
            notifyListView();
            mExcutor.appendTask(new BaseTask() {
                @Override
                public void doTask() throws JHException {
                    SceneDBHelper.getInstance().updateRead("20e19515-81a9-4e43-9c62-5fb3dd4e3895", true);
                }

            });
        }
    }

    /**
     * Needs at least one entry in the message content, because only the first entry's image, url
     * and text are copied. type is always 2.
     */
    private NewlyContactsDto advertiseToNewlyContacts(AdvertiseMessageDto dto) {
        NewlyContactsDto mContactsDto = new NewlyContactsDto();
        mContactsDto.setOthersideuserid(dto.getFromid());
        mContactsDto.setName(dto.getUserName());
        mContactsDto.setHeadsculpture(dto.getIconPath());
        mContactsDto.setRead(false);
        AdvertiseMessageDto.MessageDetal detal = dto.getContent().get(0);
        mContactsDto.setImg(detal.getImg());
        mContactsDto.setUrl(detal.getUrl());
        mContactsDto.setMsgContent(detal.getText());
        mContactsDto.setDate(dto.getDate());
        mContactsDto.setMsgId(dto.getMsgid());
        mContactsDto.setSceneType(dto.getSceneType());
        mContactsDto.setType(2);
        mContactsDto.setMsgType(dto.getType());
        mContactsDto.setUserStatus(dto.getUserStatus());
        return mContactsDto;
    }



    private void showToast(int strRsId) {
        BaseToastV.getInstance(context).showToastShort(context.getResources().getString(strRsId));
    }

    /**
     * Passes the current list to the adapter and shows the empty-state layout when the list has no
     * rows. Callers run it after each change, on the main thread.
     */
    public void notifyListView() {
        adapter.notifyData(contacts);
        if (contacts.size() == 0) {//显示无消息界面
            mNoMessage.setVisibility(VISIBLE);
            mMessages.setVisibility(GONE);
        } else {
            mNoMessage.setVisibility(GONE);
            mMessages.setVisibility(VISIBLE);
        }
    }

    /**
     * Kept as fields so the same array and handler instances are both registered and later
     * removed.
     */
    private EventHandler.Event[] evts;
    private EventHandler handler;


    /**
     * Unregistering stops event updates while detached. The rows stay in memory, and showCache
     * reloads them on the next attach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventHandler.removeEventHandler(evts, handler);
    }

    /**
     * Each attach reloads the cache and registers for chat events. The events array and handler
     * are created only on the first attach and reused afterwards. Any exception during
     * registration is printed and registration stops.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showCache();
        try {
            if (evts == null) {
                evts = new EventHandler.Event[]{EventHandler.Event.onChatChanged, EventHandler.Event.onAdHomeChatChanged};
            }
            if (handler == null) {
                handler = new EventHandler() {
                    @Override
                    public void onChatChanged(Object... args) {
                        // A NewlyContactsDto refreshes one row, "clear_db" empties the list, and
                        // "no_cs_msg" removes the first CS helper row. Any other argument is
                        // ignored.
                        if (args != null && args.length > 0) {
                            if (args[0] instanceof NewlyContactsDto) {
                                NewlyContactsDto session = (NewlyContactsDto) args[0];
                                refreshSessionList(session);
                            } else if ("clear_db".equals(args[0])) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        contacts.clear();
                                        notifyListView();
                                    }
                                });

                            }else if("no_cs_msg".equals(args[0])){//删除客服助手界面
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < contacts.size(); i++) {
                                            if("8239b3e5-1875-e97d-718e-f148cb510b58".equals(contacts.get(i).getSceneType())){
                                                contacts.remove(contacts.get(i));
                                                break;
                                            }
                                        }
                                        notifyListView();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onAdHomeChatChanged(Object... args) {
                        // A NewlyContactsDto refreshes one row. "no_ad_msg" removes the first
                        // advertisement row with status 0, and "no_ad_cs_msg" removes the first
                        // one with status 1.
                        if (args[0] instanceof NewlyContactsDto) {
                            NewlyContactsDto session = (NewlyContactsDto) args[0];
                            refreshSessionList(session);
                        }else if ("no_ad_msg".equals(args[0])) {//删除广告界面
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < contacts.size(); i++) {
                                        NewlyContactsDto dto = contacts.get(i);
                                        if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(dto.getSceneType()) && dto.getUserStatus()== 0) {
                                            contacts.remove(contacts.get(i));
                                            break;
                                        }
                                    }
                                    notifyListView();
                                }
                            });
                        }else if ("no_ad_cs_msg".equals(args[0])) {//删除广告助手界面
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < contacts.size(); i++) {
                                        NewlyContactsDto dto = contacts.get(i);
                                        if ("20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(dto.getSceneType()) && 1 == dto.getUserStatus()) {
                                            contacts.remove(contacts.get(i));
                                            break;
                                        }
                                    }
                                    notifyListView();
                                }
                            });
                        }
                    }
                };
            }
            EventHandler.addEventHandler(evts, handler);
            notifyListView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //本地化线上群，添加群聊入口
    private void setOnlineSquareView(){
        // Builds the built-in group row that uses APP_ID as both square id and square app id. It
        // takes its pin state and read flag from settings, is appended only if no equal row
        // exists, and then the list is refreshed.
        NewlyContactsDto onlineSquare = new NewlyContactsDto();
        onlineSquare.setSquareAppId(APP_ID);
        onlineSquare.setSquareId(APP_ID);
        onlineSquare.setSquareName("群聊");
        onlineSquare.setLoginUserId(ContextDTO.getCurrentUserId());
        onlineSquare.setDate(new Date());
        long topTime = setting.getSquareTopTime(ContextDTO.getCurrentUserId(), APP_ID);
        // Pinned only when a stored top time above 0 exists, the same rule used for server topics.
        if (topTime > 0) {
            onlineSquare.setTop(true);
            onlineSquare.setTopTime(new Date(topTime));
        }
        onlineSquare.setWelcomeDes("欢迎加入群聊天");
        onlineSquare.setRead(setting.squareTopicIsRead(ContextDTO.getCurrentUserId(), APP_ID));

        if (!contacts.contains(onlineSquare)) {
            contacts.add(onlineSquare);
        }
        notifyListView();
    }


}
