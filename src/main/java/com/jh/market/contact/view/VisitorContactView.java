/*
 * Shows the current user's contacts, sorted with a distance comparator, below one or two header
 * rows for group chat and customer service. Construction inflates the layout and adds the headers,
 * then fills the headers and the list from local database caches. Each cache load also starts a
 * network refresh, and loadingData repeats only the network part. Contacts come from a location
 * fix: a listener is registered, and either the fix, which sends a nearby-user request, or a
 * 10-second timeout ends the wait. Three finished flags, one per request kind, are shared by all
 * callbacks, and the host context is cast to HomePagerActivity and BaseActivity.
 */
package com.jh.market.contact.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.location.JHLocationListener;
import com.jh.common.location.LocationInfo;
import com.jh.common.location.LocationService;
import com.jh.common.org.AppIdOwnerIdTypeDTO;
import com.jh.common.org.GetOrgAndCreator;
import com.jh.common.org.GetOrgAndCreatorCallBack;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.CustomerServiceListActivity;
import com.jh.contact.CustomerServiceSceneActivity;
import com.jh.contact.SquareListActivity;
import com.jh.contact.ccp.util.PinYinUtils;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.GetNearUUserDTO;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.domain.SquareDTO;
import com.jh.contact.model.db.ContactDBHelper;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.model.db.SquareDBHelper;
import com.jh.contact.task.GetAllSqareTask;
import com.jh.contact.task.GetNearUUserTask;
import com.jh.contact.task.GetSceneTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.ContactComparatorByDistance;
import com.jh.contact.util.NetUtils;
import com.jh.contact.view.HeaderView;
import com.jh.contact.view.SideBarView;
import com.jh.market.R;
import com.jh.market.contact.activity.HomePagerActivity;
import com.jh.market.contact.adapter.VisitorAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class VisitorContactView extends RelativeLayout {

    /**
     * Per-user settings singleton. An empty getUserSceneType for the current user is the one
     * condition under which the customer-service header and scene loading are used.
     */
    private AdvertiseSetting setting = AdvertiseSetting.getInstance();
    private Context mContext;                 // 上下文环境

    private VisitorAdapter mAdapter;

    private View mView;
    public SideBarView mSideBar;                // 右部的字母视图
    private TextView mDialog;                 // 显示用户按下字母
    private ListView mSortListView;             // 联系人列表
    private ProgressBar mProgressBar;
    /**
     * Sorted copy of the shown contacts; the scroll listener indexes into it by adapter position,
     * and its contents are copied into the adapter after each sort.
     */
    private List<ContactDTO> mUserList = new ArrayList<ContactDTO>(); // 联系人集合
    /**
     * Posts list updates, the location registration and the location timeout on the thread that
     * constructed the view.
     */
    private Handler mHandler = new Handler();

    private LinearLayout mFrameLayout;        //顶部悬浮栏
    private TextView mFrameTextView;          //顶部TextView


    private View mSquareView = null;
    private View mServeView = null;

    /**
     * Header text and click target for the group row; setSquareView rewrites both, and these
     * defaults match the no-groups case.
     */
    private String squareName = "群聊";
    private Class<?> squareClazz = ContactDetailActivity.class;

    /**
     * Orders mUserList before it is copied into the adapter, both for cached and for network
     * contacts.
     */
    private ContactComparatorByDistance distanceComparator;

    /**
     * Built lazily in getNearUserFromNetWork and set back to null on unregister, so each fetch
     * after an unregister creates a fresh listener.
     */
    private JHLocationListener locationListener = null;

    /**
     * Own executor, used only for the nearby-user task; the scene task goes through the shared
     * ConcurrenceExcutor.getInstance().
     */
    private ConcurrenceExcutor excutor;

    /**
     * Set only when exactly one scene exists; the service header's click reads scene and
     * sceneClazz at click time, so later updates take effect without a new listener.
     */
    private SceneDTO scene = null;
    private Class<?> sceneClazz = CustomerServiceListActivity.class;
    private String sceneName = "客服";

    private TextView tvSquareName;
    /**
     * Stays null when addServeHeadView returned early, which happens when there is no user id or
     * the user has a scene type.
     */
    private TextView tvSceneName;

    /**
     * Completion flags for the three network requests; setRefreshBtnVisible waits for all three,
     * then clears them for the next round.
     */
    private boolean getSquareFinished;
    private boolean getSceneFinished;
    private boolean getNearUserFinished;
    /**
     * Set by loadingData; the first fetch that finds no network clears it and restores the host
     * menu, so the menu is restored once per round.
     */
    private boolean loading;

    public VisitorContactView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public VisitorContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VisitorContactView(Context context) {
        this(context, null);
    }

    /**
     * Headers are added before initData sets the adapter, because on older Android versions
     * addHeaderView after setAdapter throws. The list starts invisible with the progress bar shown
     * until showSomeView runs.
     */
    private void initView(Context context) {
        mContext = context;
        excutor = new ConcurrenceExcutor(10);
        distanceComparator = new ContactComparatorByDistance();
        mView = View.inflate(mContext, R.layout.cc_view_visitor_layout, null);
        mSortListView = (ListView) mView.findViewById(R.id.list_view);
        mSortListView.setVisibility(View.INVISIBLE);
        mSideBar = (SideBarView) mView.findViewById(R.id.sidebar);
        mSideBar.addTopIcon();
        mDialog = (TextView) mView.findViewById(R.id.dialog);
        mFrameLayout = (LinearLayout) mView.findViewById(R.id.frame_tag);
        mFrameTextView = (TextView) mView.findViewById(R.id.frame_tv_tag);
        mSideBar.setTextView(mDialog);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);

        mSideBar.setOnTouchingLetterChangedListener(new onTouchingLetterChangedListen());
        mSortListView.setOnItemClickListener(new onItemClickListen());
        mSortListView.setOnScrollListener(new LvScrollEvent());

        addSquareHeadView();
        addServeHeadView();

        // Cache loading inside initData also starts the network requests, so constructing the view
        // already issues them; the inflated tree is attached to this layout last.
        initData();
        this.addView(mView);
    }

    /**
     * 添加headview View
     */
    private void addSquareHeadView() {
        // The group row is always the first header, so header count 1 means only this row and 2
        // means the service row is present too.
        mSquareView = LayoutInflater.from(mContext).inflate(R.layout.cc_view_header_contacts, null);

        HeaderView hvHeader = (HeaderView) mSquareView.findViewById(R.id.header_view);
        tvSquareName = (TextView) mSquareView.findViewById(R.id.tv_user_name);

        hvHeader.setImageResId(R.drawable.cc_ic_chat_square);

        mSquareView.findViewById(R.id.line).setVisibility(View.GONE);
        hvHeader.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        tvSquareName.setText("群聊");

        // Provisional listener; setSquareView replaces it once cached or fetched group data is
        // known.
        mSquareView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SquareListActivity.class);
                mContext.startActivity(intent);
            }
        });

        mSortListView.addHeaderView(mSquareView);
    }

    /**
     * 添加headview View
     */
    private void addServeHeadView() {
        // Adds the service row only for a logged-in user with an empty scene type, which is the
        // same condition initData and loadingData use for scene loading.
        String userId = ContextDTO.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String userSceneType = setting.getUserSceneType(userId);
        if (!TextUtils.isEmpty(userSceneType)) {
            return;
        }
        mServeView = LayoutInflater.from(mContext).inflate(R.layout.cc_view_header_contacts, null);

        HeaderView hvHeader = (HeaderView) mServeView.findViewById(R.id.header_view);
        tvSceneName = (TextView) mServeView.findViewById(R.id.tv_user_name);

        mServeView.findViewById(R.id.line).setVisibility(View.GONE);
        hvHeader.setImageResId(R.drawable.cc_ic_npc_list);
        hvHeader.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        tvSceneName.setText("客服");

        mServeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CustomerServiceListActivity.class);
                mContext.startActivity(intent);
            }
        });

        mSortListView.addHeaderView(mServeView);
    }

    /**
     * The adapter is created and attached after the headers exist. Then come the group cache, the
     * scene cache under the service-header condition, and finally the contacts, each followed by
     * its network fetch.
     */
    private void initData() {
        hideSomeView();
        mAdapter = new VisitorAdapter(mContext, "YOUR_APP_ID");
        mSortListView.setAdapter(mAdapter);
        getSquareListFromCache();

        String userId = ContextDTO.getCurrentUserId();
        if (!TextUtils.isEmpty(userId)) {
            String userSceneType = setting.getUserSceneType(userId);
            if (TextUtils.isEmpty(userSceneType)) {
                getSceneListFromCache();
            }
        }

        loadUserInfoData();
    }

    /**
     * With no user id nothing starts and the flags stay unchanged. A user with a scene type gets
     * no scene request, so that flag is set here so the menu can still be restored.
     */
    public void loadingData() {
        loading = true;
        String userId = ContextDTO.getCurrentUserId();
        if (!TextUtils.isEmpty(userId)) {
            String userSceneType = setting.getUserSceneType(userId);
            if (TextUtils.isEmpty(userSceneType)) {
                getSceneListFromNetWork();
            }else {
                getSceneFinished = true;
            }
            getSquareListFromNetWork();
            getNearUserFromNetWork();
        }
    }

    private void getSceneListFromNetWork() {
        // Each of the three fetch methods runs this same check. Each one shows the toast, but only
        // the first one clears loading and restores the menu.
        if (!NetUtils.isNetworkConnected(mContext)) {
            if (loading) {
                loading = false;
                ((HomePagerActivity) mContext).setMenuVisible();
            }
            BaseToastV.getInstance(mContext).showToastShort(mContext.getResources().getString(R.string.str_no_network));
            return;
        }
        GetOrgAndCreatorCallBack getOrgAndCreatorCallBack = new GetOrgAndCreatorCallBack() {

            @Override
            public void success(AppIdOwnerIdTypeDTO commoduleDTO, String appMasterId, boolean fromLocal) {
                // Owner resolution: an owner type of 0 uses the DTO's owner id, and any other type
                // uses appMasterId. A null result becomes an empty string before the scene task is
                // built.
                String appMaster = null;
                if (commoduleDTO.getOwnerType() == 0) {
                    appMaster = commoduleDTO.getOwnerId();
                } else {
                    appMaster = appMasterId;
                }
                if (appMaster == null) {
                    appMaster = "";
                }
                ConcurrenceExcutor.getInstance().appendTask(
                        new GetSceneTask(AppSystem.getInstance().getAppId(), appMaster,
                                new ICallBack<List<SceneDTO>>() {
                                    @Override
                                    public void success(List<SceneDTO> result) {
                                        // The fetched scenes replace the cached table before the
                                        // header is updated, so the next cache load shows the same
                                        // state.
                                        SceneDBHelper.getInstance().insertAllAndClearDB(result);
                                        getSceneFinished = true;
                                        setRefreshBtnVisible();
                                        setServiceView(result);
                                    }

                                    @Override
                                    public void fail(List<SceneDTO> result) {
                                        // On failure only the flag is set; the header keeps
                                        // whatever the cache produced.
                                        getSceneFinished = true;
                                        setRefreshBtnVisible();
                                    }
                                }));
            }

            @Override
            public void fail() {
                // Failing to resolve the owner also counts as finished, so the menu is not held
                // back by this request.
                getSceneFinished = true;
                setRefreshBtnVisible();
            }
        };

        GetOrgAndCreator getOrgAndCreator = new GetOrgAndCreator(getOrgAndCreatorCallBack);
        getOrgAndCreator.start();
    }

    /**
     * 为列表数据设置排序字母
     *
     * @param list
     */
    private void setListDataSortLetters(List<ContactDTO> list) {
        // Null entries are skipped and keep no sort letter.
        for (int i = 0; i < list.size(); i++) {
            ContactDTO userInfo = list.get(i);
            if (userInfo != null) {
                setSingleSortLetters(userInfo);
            }

        }
    }

    /**
     * The sort letter is the upper-cased first pinyin letter: "zhang" gives "Z", and a pinyin
     * starting with a digit or symbol gives "#". A blank name or empty pinyin leaves the letter
     * unchanged.
     */
    public void setSingleSortLetters(ContactDTO userInfo) {
        if (!TextUtils.isEmpty(userInfo.getName().trim())) {
            String pinyin = PinYinUtils.getPingYin(userInfo.getName());
            if (!TextUtils.isEmpty(pinyin)) {
                String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINA);
                if (sortString.matches("[A-Z]")) {
                    userInfo.setSortLetters(sortString);
                } else {
                    userInfo.setSortLetters("#");
                }
            }
        }
    }

    /**
     * Cached scenes set the header at once; the network result then replaces them.
     */
    private void getSceneListFromCache() {
        List<SceneDTO> list = SceneDBHelper.getInstance().getAllScenes();
        setServiceView(list);
        getSceneListFromNetWork();
    }

    /**
     * A non-empty list adds the service row if only the group row exists, and an empty or null
     * list removes it when two headers exist. With one scene, its name (or "客服" if null) is shown
     * and the click opens the list activity with scene_type and scene_name extras. With several
     * scenes the click opens the scene chooser without extras.
     */
    private void setServiceView(List<SceneDTO> list) {
        if (list != null && list.size() > 0) {
            if (mSortListView.getHeaderViewsCount() == 1) {
                addServeHeadView();
                mAdapter.notifyDataSetChanged();
            }
            if (list.size() == 1) {
                scene = list.get(0);
                sceneName = scene.getSceneName();
                sceneName = sceneName == null ? "客服" : sceneName;
                sceneClazz = CustomerServiceListActivity.class;
            } else {
                sceneClazz = CustomerServiceSceneActivity.class;
                sceneName = "客服";
                scene = null;
            }
            // The header text and listener are changed inside a posted runnable because network
            // callbacks may call this method off the view's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tvSceneName.setText(sceneName);
                    mServeView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            if (scene != null){
                                String sceneType = scene.getSceneType();
                                intent.putExtra("scene_type", sceneType);
                                intent.putExtra("scene_name", scene.getSceneName());
                            }
                            intent.setClass(mContext, sceneClazz);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(intent);
                        }
                    });
                }
            });
        } else {
            if (mSortListView.getHeaderViewsCount() == 2) {
                mSortListView.removeHeaderView(mServeView);
                // Cleared so later code sees that the service row is gone.
                mServeView = null;
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Groups are cached per user, so nothing is read without a user id; cached groups set the
     * header first, then the network result replaces them.
     */
    public void getSquareListFromCache() {
        String userId = ContextDTO.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        List<SquareDTO> list = SquareDBHelper.getInstance().getAllSquare(userId);

        setSquareView(list);
        getSquareListFromNetWork();
    }

    private void getSquareListFromNetWork() {
        if (!NetUtils.isNetworkConnected(mContext)) {
            if (loading) {
                loading = false;
                ((HomePagerActivity) mContext).setMenuVisible();
            }
            BaseToastV.getInstance(mContext).showToastShort(mContext.getResources().getString(R.string.str_no_network));
            return;
        }

        // Returning here leaves the group flag unset, so the menu waits until a later round.
        final String userId = ContextDTO.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        ((BaseActivity) mContext).excuteTask(
                new GetAllSqareTask(AppSystem.getInstance().getAppId(), userId, new ICallBack<List<SquareDTO>>() {
                    @Override
                    public void success(List<SquareDTO> result) {
                        getSquareFinished = true;
                        setRefreshBtnVisible();
                        if (result != null && result.size() > 0) {
                            // Each group is stamped with the user id before saving so the cached
                            // rows stay tied to this user. An empty or null result deletes that
                            // user's cached groups instead.
                            for (SquareDTO squareDTO : result) {
                                squareDTO.setUserId(userId);
                            }
                            SquareDBHelper.getInstance().addAllSquare(result);
                        } else {
                            SquareDBHelper.getInstance().delAll(userId);
                        }
                        setSquareView(result);
                    }

                    @Override
                    public void fail(List<SquareDTO> result) {
                        getSquareFinished = true;
                        setRefreshBtnVisible();
                    }
                })
        );
    }

    /**
     * Field initializers, including this handler and delayCallBack, run before the constructor
     * body calls initView, so they exist when cache loading posts to them. Message 0 refreshes the
     * adapter, message 2 reloads the home summaries, and other values are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:  //刷新适配器
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2: //刷新主页消息
                    ((HomePagerActivity) mContext).reLoadSummarys();
                    break;
            }
        }
    };

    /**
     * A non-empty list labels the row "群组" and opens SquareListActivity. An empty or null list
     * labels it "群聊" and opens the contact detail screen through its static starter with the app
     * id, that name and true.
     */
    private void setSquareView(List<SquareDTO> list) {
        if (list != null && list.size() > 0) {
            squareName = "群组";
            squareClazz = SquareListActivity.class;
        } else {
            squareClazz = ContactDetailActivity.class;
            squareName = "群聊";
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                tvSquareName.setText(squareName);
                mSquareView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (squareClazz == ContactDetailActivity.class) {
                            ContactDetailActivity.startActivity(mContext, AppSystem.getInstance().getAppId(), squareName, true);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(mContext, squareClazz);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * The top entry jumps to list position 0, the first header. Any other entry uses its first
     * character to find the adapter's section start; -1 means no contact has that letter and
     * nothing moves. Otherwise the header count is added: with 2 headers and 'B' starting at
     * adapter index 3, the selection is 5.
     */
    class onTouchingLetterChangedListen implements SideBarView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String s) {
            String strTop = mContext.getResources().getString(R.string.str_top_contact);
            if (s.equals(strTop)) {
                mSortListView.setSelection(0);
            } else {
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    int headCount = mSortListView.getHeaderViewsCount();
                    mSortListView.setSelection(headCount + position);
                }
            }
        }
    }

    class onItemClickListen implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView positions include headers, so the count is subtracted: with 2 headers,
            // position 4 is adapter item 2.
            int headCount = mSortListView.getHeaderViewsCount();
            int index = position - headCount;

            ContactDTO user = (ContactDTO) mAdapter.getItem(index);
            if (user != null) {
                Intent intent = new Intent(mContext, ContactDetailActivity.class);
                // The selected contact and its scene type go to the detail screen as extras.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ContactDTO", user);
                intent.putExtra("scene_type", user.getSceneType());
                mContext.startActivity(intent);
            }

        }
    }

    class LvScrollEvent implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Maps the first visible row to an index in mUserList. A negative index means a header
            // is at the top, and an index past the end means no contact. Both branches hide the
            // floating bar, and the in-range branch also sets its text to that contact's sort
            // letter.
            int headCount = mSortListView.getHeaderViewsCount();
            int position = firstVisibleItem - headCount;
            if (position < 0 || position >= mUserList.size()) {
                mFrameLayout.setVisibility(View.GONE);
            } else {
                mFrameLayout.setVisibility(View.GONE);
                String sortStr = mUserList.get(position).getSortLetters();
                mFrameTextView.setText(sortStr);
            }
        }
    }

    private void loadUserInfoData() {
        // Cached contacts are shown right away when present; otherwise the progress bar stays
        // until the network or the timeout shows the list. The network fetch starts in either
        // case.
        final List<ContactDTO> cons = ContactDBHelper.getInstance().getListInfo(ContextDTO.getCurrentUserId(), "YOUR_APP_ID", 0, 1000);
        if (cons != null && cons.size() > 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showSomeView();
                    setEmptyView();
                    setListDataSortLetters(cons);
                    mUserList.clear();
                    mUserList.addAll(cons);
                    Collections.sort(mUserList, distanceComparator);
                    mAdapter.getContacts().clear();
                    mAdapter.getContacts().addAll(mUserList);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
        getNearUserFromNetWork();

    }

    private void getNearUserFromNetWork() {
        if (!NetUtils.isNetworkConnected(mContext)) {
            if (loading) {
                loading = false;
                ((HomePagerActivity) mContext).setMenuVisible();
            }
            BaseToastV.getInstance(mContext).showToastShort(mContext.getResources().getString(R.string.str_no_network));
            return;
        }

        // This is a 10 s timeout for getting a location. If no fix arrives in time, delayCallBack
        // unregisters the listener and ends the load without touching the list. onLocationChanged
        // removes this timeout first.
        mHandler.postDelayed(delayCallBack, 10 * 1000);
        // The listener is created only when none exists, so a fetch started while a listener is
        // still registered reuses it.
        if (locationListener == null) {
            locationListener = new JHLocationListener() {
                @Override
                public void onLocationChanged(LocationInfo location) {
                    // The fix cancels the timeout and unregisters at once, so one fix sends one
                    // nearby-user request.
                    mHandler.removeCallbacks(delayCallBack);
                    unregisterLocationListener();
                    GetNearUUserDTO reqDTO = new GetNearUUserDTO();
                    reqDTO.setAppId(AppSystem.getInstance().getAppId());
                    // Longitude goes into lx and latitude into ly.
                    reqDTO.setLx(location.getLongitude());
                    reqDTO.setLy(location.getLatitude());
                    reqDTO.setuId(ContextDTO.getCurrentUserId());
                    ICallBack<List<ContactDTO>> callBack = new ICallBack<List<ContactDTO>>() {
                        @Override
                        public void success(List<ContactDTO> t) {
                            getNearUserFinished = true;
                            setRefreshBtnVisible();
                            // A null result becomes an empty list, which still clears the stored
                            // contacts and empties the list, whereas a failure keeps them.
                            if (t == null) {
                                t = new ArrayList<ContactDTO>();
                            }
                            showSomeView();
                            refreshContactList(filterSelf(t));
                        }

                        @Override
                        public void fail(List<ContactDTO> t) {
                            getNearUserFinished = true;
                            setRefreshBtnVisible();
                            refreshContactList(null);
                        }
                    };
                    GetNearUUserTask task = new GetNearUUserTask(reqDTO, callBack);
                    excutor.appendTask(task);
                }
            };
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Registration is posted to mHandler rather than done inline.
                LocationService.getInstance().registerListener(mContext, null, 0, 0, locationListener);
            }
        });
    }

    /**
     * Nulling the field makes a second call do nothing and lets the next fetch build a new
     * listener.
     */
    private void unregisterLocationListener() {
        if (locationListener != null) {
            LocationService.getInstance().unregisterListener(locationListener);
            locationListener = null;
        }
    }

    /**
     * Removes the current user's own entry in place and returns the same list. With no current
     * user id, nothing is removed.
     */
    private List<ContactDTO> filterSelf(List<ContactDTO> t) {
        for (Iterator<ContactDTO> iterator = t.iterator(); iterator.hasNext(); ) {
            ContactDTO contactDTO = iterator.next();
            String currentUserId = ContextDTO.getCurrentUserId();
            if (currentUserId != null && currentUserId.equals(contactDTO.getUserid())) {
                iterator.remove();
            }
        }
        return t;
    }

    /**
     * Example: when the scene and group requests are done but the nearby request is pending,
     * nothing happens. When its callback or the timeout sets the last flag, the menu is shown and
     * all three flags are cleared for the next loadingData round.
     */
    private void setRefreshBtnVisible() {
        if (getSceneFinished && getSquareFinished && getNearUserFinished){
            ((HomePagerActivity) mContext).setMenuVisible();
            getSquareFinished = false;
            getSceneFinished = false;
            getNearUserFinished = false;
        }
    }

    /**
     * The timeout shows the list but passes null, so contacts already shown or cached stay as they
     * are.
     */
    private Runnable delayCallBack = new Runnable() {
        @Override
        public void run() {
            unregisterLocationListener();
            getNearUserFinished = true;
            setRefreshBtnVisible();
            showSomeView();
            refreshContactList(null);
        }
    };

    /**
     * 刷新联系人列表
     */
    private void refreshContactList(List<ContactDTO> t) {
        // Null keeps the database and list unchanged. Otherwise the stored contacts for this user
        // and app are replaced, sort letters are computed, and the sorted copy replaces the
        // adapter's contents.
        if (t != null) {
            ContactDBHelper.getInstance().clearDB(ContextDTO.getCurrentUserId(), "YOUR_APP_ID");
            ContactDBHelper.getInstance().insertAll(ContextDTO.getCurrentUserId(), t);

            setListDataSortLetters(t);
            mUserList.clear();
            mUserList.addAll(t);
            Collections.sort(mUserList, distanceComparator);
            mAdapter.getContacts().clear();
            mAdapter.getContacts().addAll(mUserList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setEmptyView() {

    }

    /**
     * Loading state, with the spinner shown and the list hidden; showSomeView reverses it.
     */
    private void hideSomeView() {
        mProgressBar.setVisibility(View.VISIBLE);
        mSortListView.setVisibility(View.INVISIBLE);
    }


    private void showSomeView() {
        mProgressBar.setVisibility(View.GONE);
        mSortListView.setVisibility(View.VISIBLE);
    }

}
