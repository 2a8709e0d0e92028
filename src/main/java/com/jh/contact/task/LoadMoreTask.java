/*
 * Loads one page of older messages for the current user from a local store. The red-packet
 * constructor routes to AdvertisiterDBOperator with the advertiser id and user status. The
 * one-to-one constructor routes to ContactDetailHelper with the app id.
 */
package com.jh.contact.task;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.exception.JHException;
import com.jh.market.db.AdvertisiterDBOperator;

import java.util.Date;
import java.util.List;

/**
 * 从本地库取更早的一页消息（before 之前，null 为最新；旧的在前）：红包会话或单聊会话。
 */
public class LoadMoreTask extends CallBackTask<List<ChatMsgEntity>> {

	/**
	 * Set only by the red-packet constructor, and selects the store in doTask.
	 */
	private boolean ad;
	private String userAppId;
	private String otherUserId;
	private String toADUserId;
	private int userStatus;
	private String sceneType;
	private Date before;
	private int pageSize;

	/** 红包会话 */
	public LoadMoreTask(String subAppId, String otherSideId, String toADUserId, int userStatus, String sceneType,
			Date before, int pageSize, ICallBack<List<ChatMsgEntity>> callBack) {
		// Delegates to the one-to-one constructor with subAppId as userAppId, then turns on the
		// red-packet branch, which never reads userAppId.
		this(subAppId, otherSideId, sceneType, before, pageSize, callBack);
		this.ad = true;
		this.toADUserId = toADUserId;
		this.userStatus = userStatus;
	}

	/** 单聊会话 */
	public LoadMoreTask(String userAppId, String otherUserId, String sceneType, Date before, int pageSize,
			ICallBack<List<ChatMsgEntity>> callBack) {
		super(callBack);
		this.userAppId = userAppId;
		this.otherUserId = otherUserId;
		this.sceneType = sceneType;
		this.before = before;
		this.pageSize = pageSize;
	}

	@Override
	public void doTask() throws JHException {
		String userId = ContextDTO.getCurrentUserId();
		if (ad) {
			result = AdvertisiterDBOperator.getInstance().getAdviewsChatMsg(userId, otherUserId, toADUserId,
					userStatus, sceneType, before, pageSize);
		} else {
			result = ContactDetailHelper.getInstance().queryAdviewsChatMsg(userId, userAppId, otherUserId,
					sceneType, before, pageSize);
		}
		// Emoji for the loaded page are preloaded inside doTask, before result reaches the
		// callback.
		FaceConversionUtil.preLoadEmoji(AppSystem.getInstance().getContext(), result);
	}
}
