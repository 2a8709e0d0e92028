/*
 * Builds a share panel that lists the installed apps able to receive an ACTION_SEND of image
 * content, plus one optional configured web target, and shares the current content to whichever
 * tile the user taps. During construction, initView loads the per-app share IDs, filters and
 * labels the resolved activities, and binds them to a grid whose tiles call shareToFriend. The
 * content is held in the ShareBaseUtil instance from getInstance, filled by the setShareContent
 * methods. Each share also posts a record to a remote service on a background task, then hands off
 * to the matching ShareBaseUtil method.
 */
package com.jh.common.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.activity.R;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.dto.ShareInfoDto;
import com.jh.common.share.Control.ShareAppIdController;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.publicshareinterface.callback.ShareContentEvent;
import com.jh.publicshareinterface.callback.cancleButton;
import com.jh.publicshareinterface.interfaces.IshareView;
import com.jh.publicshareinterface.model.Apptype;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareView extends RelativeLayout implements IshareView {
	private Context context;
	private GridView gridView;
	private LinearLayout shareview_addview;
	private LayoutInflater inflater;
	private Button button;
	private cancleButton cButton;
	private ShareBaseUtil shareBaseUtil;
	private View layout;
	private ShareContentEvent shareContentEvent;
	/**
	 * Computed once per instance at construction by appending a fixed service path to the base
	 * address configured under "IUSAddress".
	 */
	private final String SHARESERVICEADDRESS = AddressConfig.getInstance()
			.getAddress("IUSAddress")
			+ "/Jinher.AMP.IUS.SV.IUSAddDataSV.svc/AddPicFromUrl";

	private List<ShareInfo> shareInfos;
	private String wxAppId;
	private String sinaAppWBId;
	private String qqAppId;
	private String yxAppId;
	private String rrAppId;
	private String rrApiKey;
	private String rrSecretKey;
	private TextView shareListTitle;
	private TextView share_line_up;
	private TextView share_line_down;
	/**
	 * Starts at -1, meaning no tile has been tapped yet; shareContentToOthers refuses to share
	 * while it is still -1.
	 */
	private int currentSharePosition = -1;
	private shareResult sResult;
	/**
	 * Static, so it is shared by every ShareView; getShareAppInfos resets it to false before each
	 * scan, and the first matching entry in that scan sets it.
	 */
	private static boolean isFrist = false; // 来往
	private boolean isQQFirst;// QQ重复

	// 是否调用过shareContent相关的方法
	private boolean hasSetShareContent = false;

	public ShareView(Context context) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		initView();
	}

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		initView();
	}

	public ShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		initView();
	}
	
	public void setShareContentEvent(ShareContentEvent shareContentEvent) {
		this.shareContentEvent = shareContentEvent;
	}

	public void setCancleButton(cancleButton cButton) {
		this.cButton = cButton;
	}

	/**
	 * 设置分享类容
	 * 
	 * @param webPageUrl
	 *            分享内容的weburl
	 * @param title
	 *            分享时的内容，如title.
	 * @param description
	 *            分享时的内容，如description.
	 * @param imageUrl
	 *            分享时的内容，如imageurl.
	 * @param message
	 *            分享的消息
	 * @param shareAppName
	 *            应用名称
	 * @param sourceType
	 *            当前资讯的类型
	 */
	public void setShareContent(String webPageUrl, String title,
			String description, String imageUrl, String message,
			String shareAppName, int sourceType) {
		// Passes a null callback, so calling this overload clears any shareResult set by an
		// earlier call.
		this.setShareContent(webPageUrl, title, description, imageUrl,
				message, shareAppName, null, sourceType);
	}

	/**
	 * 设置分享类容
	 * 
	 * @param shareWebPageUrl
	 *            分享内容的weburl
	 * @param shareTitle
	 *            分享时的内容，如title.
	 * @param shareContent
	 *            分享时的内容，如description.
	 * @param shareImageUrl
	 *            分享时的内容，如imageurl.
	 * @param shareMessage
	 *            分享的消息
	 * @param shareAppName
	 *            应用名称
	 * @param result
	 *            分享的回调，可以根据不同的分享去处理你的后续业务
	 * @param sourceType
	 *            当前资讯的类型
	 */
	public void setShareContent(String shareWebPageUrl,
			String shareTitle, String shareContent, String shareImageUrl,
			String shareMessage, String shareAppName, shareResult result,
			int sourceType) {
		// Content goes into shareBaseUtil first; each app ID is then pushed only when non-empty,
		// so an unconfigured target keeps whatever ID shareBaseUtil already has.
		shareBaseUtil.setShareContent(shareWebPageUrl, shareTitle,
				shareContent, shareImageUrl, shareAppName, shareMessage,
				sourceType);
		if (!TextUtils.isEmpty(qqAppId)) {
			shareBaseUtil.setQQShareID(qqAppId);
		}
		if (!TextUtils.isEmpty(this.wxAppId)) {
			shareBaseUtil.setWeiXinShareID(wxAppId);
		}
		if (!TextUtils.isEmpty(yxAppId)) {
			shareBaseUtil.setYiXinShareID(yxAppId);
		}
		// The three-part ID is pushed only when all three values are present; if any one is empty,
		// none of them is set.
		if (!TextUtils.isEmpty(rrAppId) && !TextUtils.isEmpty(rrApiKey)
				&& !TextUtils.isEmpty(rrSecretKey)) {
			shareBaseUtil.setRenRenShareID(rrAppId, rrApiKey, rrSecretKey);
		}
		if (!TextUtils.isEmpty(sinaAppWBId)) {
			shareBaseUtil.setSinaWBShareID(sinaAppWBId);
		}
		// Setting this flag lets tile taps share immediately instead of asking shareContentEvent
		// for content.
		this.hasSetShareContent = true;
		sResult = result;
	}

	public void setShareContentMap(String shareWebPageUrl,
			String shareTitle, HashMap<Integer, String> content,
			String shareImageUrl, String shareMessage, String shareAppName,
			int sourceType) {
		// If the map is null or has no text under key 2004, the call does nothing: the flag and
		// callback stay as they were.
		if (content != null && !TextUtils.isEmpty(content.get(2004))) {
			shareBaseUtil.setShareContent(shareWebPageUrl, shareTitle,
					content.get(2004), shareImageUrl, shareAppName,
					shareMessage, sourceType);

			// Key 2004 is the general description; the per-target texts from keys 2000 to 2003 are
			// applied afterwards.
			setShareAppIdAndShareContent(content);
			this.hasSetShareContent = true;
		}
	}

	/**
	 * 设置分享内容
	 * 
	 * @param content
	 */
	private void setShareAppIdAndShareContent(HashMap<Integer, String> content) {
		// 设置分享内容
		shareContent(content);
		// 设置新浪，腾讯
		shareBaseUtil.setSinaWBShareContent(content.get(2002));
		// Both of these targets take the text under key 2002.
		shareBaseUtil.setTencentWBShareContent(content.get(2002));
		// 设置来往及默认分享内容
		shareBaseUtil.setLWShareContent(content.get(2003));
		// Key 2003 feeds both this target and the default content used by targets without their
		// own text.
		shareBaseUtil.setDefaluShareContent(content.get(2003));

	}

	/**
	 * 设置分享内容
	 * 
	 * @param content
	 */
	private void shareContent(HashMap<Integer, String> content) {
		// With no app ID the target gets the text under key 2000; with an ID it gets key 2001 and
		// the ID. For example, qqAppId "" uses content.get(2000), and qqAppId "123" uses
		// content.get(2001).
		if (TextUtils.isEmpty(qqAppId)) {
			shareBaseUtil.setQQShareContent(content.get(2000));
		} else {
			shareBaseUtil.setQQShareContent(content.get(2001));
			shareBaseUtil.setQQShareID(qqAppId);
		}

		if (TextUtils.isEmpty(wxAppId)) {
			shareBaseUtil.setWXShareContent(content.get(2000));
		} else {
			shareBaseUtil.setWXShareContent(content.get(2001));
			shareBaseUtil.setWeiXinShareID(wxAppId);
		}

		if (TextUtils.isEmpty(yxAppId)) {
			shareBaseUtil.setYXShareContent(content.get(2000));
		} else {
			shareBaseUtil.setYXShareContent(content.get(2001));
			shareBaseUtil.setYiXinShareID(yxAppId);
		}
		// This target gets text (key 2003) only when all three of its credentials are configured;
		// otherwise its content is left unchanged.
		if (!TextUtils.isEmpty(rrAppId) && !TextUtils.isEmpty(rrApiKey)
				&& !TextUtils.isEmpty(rrSecretKey)) {
			shareBaseUtil.setRRShareContent(content.get(2003));
			shareBaseUtil.setRenRenShareID(rrAppId, rrApiKey, rrSecretKey);
		}

		if (!TextUtils.isEmpty(sinaAppWBId)) {
			shareBaseUtil.setSinaWBShareID(sinaAppWBId);
		}
	}

	/**
	 * 检测是否支持分享
	 * 
	 * @return
	 */
	public boolean checkSupportShare() {
		// True only when the scan found at least one target, including the configured web target
		// appended at the end.
		if (shareInfos != null && shareInfos.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Appends a new grid to the container and keeps it in gridView; initView calls this once, and
	 * later calls would add more grids while only the newest stays reachable.
	 */
	public void addView(int type) {
		gridView = GridViewFactory.getGridView(context, type);

		if (gridView != null) {
			shareview_addview.addView(gridView);
			gridView.setNumColumns(4);
			gridView.setVerticalSpacing(5);
			gridView.setVerticalScrollBarEnabled(false);
		} else {
			// Fallback plain grid gets none of the column or spacing settings; setGridView can
			// apply them later.
			gridView = new GridView(context);
			shareview_addview.addView(gridView);
		}
	}

	/**
	 * Order matters: the share IDs must be loaded before getShareAppInfos, because which entries
	 * are listed and how they are labelled depends on those IDs.
	 */
	private void initView() {
		layout = inflater.inflate(R.layout.shareviewlayout, this, true);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		shareview_addview = (LinearLayout) layout
				.findViewById(R.id.shareview_addview);
		addView(GridViewFactory.TYPE_SHARE);
		button = (Button) layout.findViewById(R.id.shareview_cancel);
		setBackgroundResource(R.drawable.papernormal_white);
		// 分享的上下边线
		share_line_up = (TextView) findViewById(R.id.share_line_up);
		share_line_down = (TextView) findViewById(R.id.share_line_down);

		shareBaseUtil = ShareBaseUtil.getInstance(context);
		shareBaseUtil.setContext(context);

		getShareAppIds();

		// 获取分享列表
		shareInfos = getShareAppInfos();
		shareListTitle = (TextView) layout
				.findViewById(R.id.share_list_title);
		// With no targets the grid stays without an adapter, so no tap can reach shareToFriend
		// with an empty list.
		if (shareInfos != null && shareInfos.size() > 0) {
			final ShareAdapter adapter = new ShareAdapter(context, shareInfos);
			adapter.setButtonClick(new ShareAdapter.ImageButtonClick() {

				@Override
				public void click(int position) {
					// The position is stored before anything else so that shareContentToOthers can
					// still share to this tile after content arrives through shareContentEvent.
					setCurrentSharePosition(position);

					if (hasSetShareContent) {
						shareToFriend(position);
					} else {
						if (null != shareContentEvent) {
							shareContentEvent.getShareContent();
						} else {
							BaseToastV.getInstance(context).showToastLong(
									"分享失败");
						}
					}
				}
			});
			gridView.setAdapter(adapter);
		}
		// Cancel notifies both the cancel listener and the share callback; either may be null.
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cButton != null) {
					cButton.click();
				}
				if (sResult != null) {
					sResult.cancle();
				}

			}

		});
	}

	/**
	 * Runs the upload on a background task, so shareToFriend goes on without waiting for the
	 * result. The body wraps the DTO's JSON under one key, for example {"dto":{...}}.
	 */
	private void commitShareInfoToService(final ShareInfoDto dto) {
		BaseTask task = new BaseTask() {

			@Override
			public void doTask() throws JHException {
				JHHttpClient client = null;
				try {
					// If the web client was never initialised, the exception is only printed and
					// the request below is skipped; the task still completes normally.
					client = ContextDTO.getWebClient();
				} catch (ContextDTO.UnInitiateException e1) {
					e1.printStackTrace();
				}
				LogUtil.newInstance(context).info("JHShare",
						"{\"dto\":" + GsonUtil.format(dto) + "}");

				if (client != null) {
					// Timeouts are 30 000 ms to connect and 90 000 ms to read.
					client.setConnectTimeout(30 * 1000);
					client.setReadTimeout(90 * 1000);
					client.request(SHARESERVICEADDRESS, "{\"dto\":"
							+ GsonUtil.format(dto) + "}");
				}
			}

			@Override
			public void success() {
				LogUtil.newInstance(context).info("JHShare", "share  sucess");
				super.success();
			}

			@Override
			public void fail(String errorMessage) {
				LogUtil.newInstance(context).info("JHShare",
						"share error" + errorMessage);
				super.fail(errorMessage);
			}
		};
		ConcurrenceExcutor.getInstance().executeTaskIfNotExist(task);
	}

	/**
	 * 获取后台配置的各种分享ID
	 */
	private void getShareAppIds() {
		// 微信分享ID
		wxAppId =ShareAppIdController.getShareAppId(context,
				"wxAppId");
		// 新浪微博分享ID
		sinaAppWBId = ShareAppIdController.getShareAppId(context,
				"sinaWBAppId");

		// Each ID is read from the per-app configuration under its key; an unset ID becomes an
		// empty or null string, and TextUtils.isEmpty treats both the same elsewhere.
		qqAppId = ShareAppIdController.getShareAppId(context, "qqAppId");
		// 易信分享ID
		 yxAppId = ShareAppIdController.getShareAppId(context,
				"yxAppId");
		// 人人网的分享ID
		 rrAppId = ShareAppIdController.getShareAppId(context,
				"rrAppId");
		 rrApiKey = ShareAppIdController.getShareAppId(context,
				"rrApiKey");
		rrSecretKey = ShareAppIdController.getShareAppId(context,
				"rrSecretKey");

	}

	@Override
	public void shareContentToOthers() {
		// -1 means no tile was tapped, so there is nothing to resume.
		if (this.getCurrentSharePosition() == -1) {
			BaseToastV.getInstance(context).showToastShort("分享失败");
			return;
		}
		this.shareToFriend(this.getCurrentSharePosition());
	}

	public void setShareTitleVisibility(int visibility) {
		shareListTitle.setVisibility(visibility);
	}

	public void setShareUpLineVisibility(int visibility) {
		share_line_up.setVisibility(visibility);
	}

	public void setShareDownLineVisibility(int visibility) {
		share_line_down.setVisibility(visibility);
	}

	/**
	 * Records enterprise packages already listed so that a package with several share activities
	 * appears once. The field is never cleared, so it stays in effect for this instance.
	 */
	private HashSet<String> enterpriseSet = new HashSet<String>();
	/**
	 * 获得本地分享列表(已经过滤安装过的分享程序)
	 * 
	 * @return 分享应用列表
	 */
	private List<ShareInfo> getShareAppInfos() {
		// The one-entry flags are reset so each scan lists at most one entry for each of those two
		// packages.
		isFrist = false;// 来往
		isQQFirst = true;// QQ重复

		List<ShareInfo> shareInfos = new ArrayList<ShareInfo>();
		// 获得当前设备安装的可以分享的应用
		List<ResolveInfo> mApps = getLocalShareApps(context);
		if (mApps != null && mApps.size() > 0) {
			for (ResolveInfo info : mApps) {
				String pName = info.activityInfo.packageName;
				String aName = null;
				int resId = 0;
				Drawable resDrawable = null;
				// Matches package names like "com.jh.APPabc123.contact"; "com.jh.APP.contact"
				// fails because at least one letter or digit must follow "APP".
				Pattern p = Pattern
						.compile("^com\\.jh\\.APP[A-Za-z0-9]+\\.contact$");
				Matcher m = p.matcher(pName);
				LogUtil.newInstance(context).error("pName", "pName=" + pName);
				LogUtil.newInstance(context).error("info.activityInfo.name",
						"info.activityInfo.name=" + info.activityInfo.name);

				// 蓝牙不列入分享渠道
				if (pName.equals("com.android.bluetooth")) {

				} else if (pName.equals("com.android.mms")
						|| pName.equals("com.sonyericsson.conversations")) {
					aName = "信息";
					resId = R.drawable.share_platform_sms;
				} else if (pName.equals("com.sina.weibo")) {
					aName = "新浪微博";
					resId = R.drawable.share_platform_sina;
				} else if (pName.equals("com.tencent.mobileqq")) {
					// A package can resolve several send activities; only the first one found is
					// listed.
					if (isQQFirst) {
						isQQFirst = false;
						aName = "腾讯QQ";
						resId = R.drawable.share_platform_qq;
					}

				} else if (pName.equals("com.tencent.WBlog")) {
					aName = "腾讯微博";
					resId = R.drawable.share_platform_tencent;
				} else if (pName.equals("com.renren.mobile.android")) {
					// 人人网在列表末尾按后台配置单独添加
				} else if (pName.equals("com.alibaba.android.babylon")) {
					if (!isFrist) {
						isFrist = true;
						aName = "来往";
						resId = R.drawable.share_platform_laiwang;
					}

				} else if (pName.equals("com.tencent.mm")) {
					// Without an app ID only the ShareImgUI activity is listed, under a single
					// generic label. With an ID it becomes a friend entry and ShareToTimeLineUI
					// becomes a timeline entry. Other activities of the package are dropped in
					// both cases.
					if (TextUtils.isEmpty(wxAppId)) {
						if (info.activityInfo.name
								.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
							aName = "微信";
							resId = R.drawable.share_platform_wxfriend;
						}
					} else {
						if (info.activityInfo.name
								.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
							aName = "微信好友";
							resId = R.drawable.share_platform_wxfriend;
						} else if (info.activityInfo.name
								.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
							aName = "微信朋友圈";
							resId = R.drawable.share_platform_wxgroup;
						}
					}
				} else if (pName.equals("im.yixin")) {
					// Without an app ID only ShareToSnsActivity is listed. With an ID that
					// activity becomes the friend entry, and every other activity of the package
					// becomes a circle entry.
					if (TextUtils.isEmpty(yxAppId)) {
						if (info.activityInfo.name
								.equals("im.yixin.activity.share.ShareToSnsActivity")) {
							aName = "易信";
							resId = R.drawable.share_platform_yx;
						}
					} else {
						if (info.activityInfo.name
								.equals("im.yixin.activity.share.ShareToSnsActivity")) {
							aName = "易信好友";
							resId = R.drawable.share_platform_yx;
						} else {
							aName = "易信朋友圈";
							resId = R.drawable.share_platform_yxfriend;
						}
					}
				} else if (m.find()) {
					// Enterprise apps use their own label and icon from the package manager rather
					// than a bundled resource, so resId stays 0 and resDrawable carries the icon.
					if(!enterpriseSet.contains(info.activityInfo.packageName)){
						aName = info.activityInfo.applicationInfo.loadLabel(
								getContext().getPackageManager()).toString();
						resDrawable = info.activityInfo.applicationInfo
								.loadIcon(getContext().getPackageManager());
						enterpriseSet.add(info.activityInfo.packageName);
					}
				}
				// The host app's own package is never listed, even when it matches the enterprise
				// pattern.
				if (!TextUtils.isEmpty(aName)
						&& !pName.equalsIgnoreCase(getContext()
								.getPackageName())) {
					ShareInfo shareInfo = new ShareInfo();
					shareInfo.setAppName(aName);
					shareInfo.setPackageName(pName);
					shareInfo.setStartClass(info.activityInfo.name);
					shareInfo.setResId(resId);
					shareInfo.setResDrawable(resDrawable);
					shareInfos.add(shareInfo);
				}
			}
		}

		// 添加人人分享(从后台获取appid，和其他分享渠道一致)
		if (!TextUtils.isEmpty(rrAppId) && !TextUtils.isEmpty(rrApiKey)
				&& !TextUtils.isEmpty(rrSecretKey)) {
			ShareInfo shareInfo = new ShareInfo();
			shareInfo.setAppName("人人网");
			shareInfo.setPackageName("com.renren.mobile.android");
			shareInfo.setStartClass("");
			shareInfo.setResId(R.drawable.share_platform_renren);
			shareInfos.add(shareInfo);

		}
		return shareInfos;
	}

	// 方法获取到本地安装的所有可以接受分享图片内容的应用 。返回list
	private List<ResolveInfo> getLocalShareApps(Context context) {
		List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
		// Only activities that accept an ACTION_SEND of any image type in the default category are
		// returned.
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/*");
		PackageManager pManager = context.getPackageManager();
		mApps = pManager.queryIntentActivities(intent, 0);
		return mApps;
	}

	public void setCancleButtonVisibile(boolean isVisible) {
		if (isVisible) {
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}

	}

	/**
	 * Has no effect if no grid exists; the spacing value applies horizontally only.
	 */
	public void setGridView(int nmberCoulum, int pFaceing) {
		if (gridView != null) {
			gridView.setNumColumns(nmberCoulum);
			gridView.setHorizontalSpacing(pFaceing);
		}
	}

	private String squareUrl;

	/**
	 * A non-empty value replaces the page URL in the service record for the next completed share
	 * only, because shareToFriend clears it afterwards.
	 */
	public void setSquareShareUrl(String squareUrli) {
		squareUrl = squareUrli;
	}

	/**
	 * Expects a valid index into shareInfos; the grid supplies it directly, and
	 * shareContentToOthers reuses the index stored on the last tap.
	 */
	public void shareToFriend(int position) {
		ShareInfo shareInfo = shareInfos.get(position);

		ShareInfoDto dto = new ShareInfoDto();
		dto.setAppId(AppSystem.getInstance().getAppId());
		dto.setAppName(AppSystem.getInstance().getAPPName());

		dto.setAppType(Apptype.getApptype());

		dto.setContent(shareBaseUtil.getShareContent());

		dto.setIUSInfoId(GUID.getGUID());
		// The same image URL is used for both the full-size and small photo fields.
		dto.setPhotoUrl(shareBaseUtil.getShareImageUrl());

		if (!TextUtils.isEmpty(squareUrl)) {
			dto.setShareUrl(squareUrl);
		} else {
			dto.setShareUrl(shareBaseUtil.getShareWebPageUrl());
		}
		dto.setSmPhotoUrl(shareBaseUtil.getShareImageUrl());
		dto.setSource(shareBaseUtil.getSourceType());
		dto.setTitle(shareBaseUtil.getShareTitle());
		dto.setUserIcon("");
		dto.setUserId(ContextDTO
				.getCurrentUserId());
		dto.setUserName("");
		// With content set, the record is sent to the service and success is reported before the
		// actual share starts, so the callback fires even if the target app later fails.
		if (hasSetShareContent) {
			commitShareInfoToService(dto);
		}

		// The target is chosen by package name alone. Packages with several entries pass the
		// stored start class so the right activity opens.
		String packName = shareInfos.get(position).getPackageName();
		if (sResult != null) {
			if (hasSetShareContent) {
				sResult.success(packName);
			} else {
				sResult.faild();
			}
		}

		// Reached when shareContentToOthers is called while no content was set.
		if (!hasSetShareContent) {
			BaseToastV.getInstance(context).showToastLong("分享失败");
		} else {
			if (packName.equals("com.tencent.mm")) {
				shareBaseUtil.shareToWeiXin(shareInfos.get(position)
						.getStartClass());
			} else if (packName.equals("com.tencent.mobileqq")) {
				shareBaseUtil.shareToQQ();
			} else if (packName.equals("com.alibaba.android.babylon")) {
				shareBaseUtil.shareToLW();
			} else if (packName.equals("com.renren.mobile.android")) {
				shareBaseUtil.shareToRenRen();
			} else if (packName.equals("im.yixin")) {
				shareBaseUtil
						.shareToYiXin(shareInfos.get(position).getStartClass());
			} else if (packName.equals("com.sina.weibo")) {
				shareBaseUtil.shareToSinaWB();
			} else if (packName.equals("com.tencent.WBlog")) {
				shareBaseUtil.shareToTencentWB();
			} else {
				// Packages with no dedicated branch, such as the SMS entries and the enterprise
				// apps, go to the generic path by package name.
				shareBaseUtil.shareToOtherApps(packName);
			}

			// Clearing here, and only after a share with content, keeps a square URL from carrying
			// over to the next share.
			squareUrl = "";
		}
	}

	public int getCurrentSharePosition() {
		return currentSharePosition;
	}

	public void setCurrentSharePosition(int currentSharePosition) {
		this.currentSharePosition = currentSharePosition;
	}

	/**
	 * Callback for a share's outcome: success receives the target package name, cancle fires from
	 * the cancel button, and faild fires when a share is attempted with no content set.
	 */
	public interface shareResult {
		void success(String paceName);

		void cancle();

		void faild();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
