/*
 * Reads every stored session of the current user and adjusts or drops rows before handing the list
 * to the callback. Square rows get pin state from their per-square top time. For red-packet rows
 * of status 0, red-packet rows of status 1 and rows of the user's own customer-service scene, only
 * the first row of each group is kept. Each kept row takes its pin state from AdvertiseSetting,
 * and later rows of the same group are skipped. All other rows pass through unchanged.
 */
package com.jh.contact.task;

import android.content.Context;
import android.text.TextUtils;

import com.jh.common.bean.ContextDTO;
import com.jh.common.utils.DateUtils;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 读本地缓存的会话列表（新的在前）。红包会话按用户状态各并成一行；客服账号（userCode 2）
 * 自己场景的会话并成一行"客服助手"。置顶状态取自设置。
 */
public class GetLocalVisitorMessageTask extends CallBackTask<List<NewlyContactsDto>> {

	/**
	 * AD_SCENE is compared with stored scene types. CS_SCENE is written onto the merged assistant
	 * row in place of the user's own scene type.
	 */
	private static final String AD_SCENE = "20e19515-81a9-4e43-9c62-5fb3dd4e3895";
	private static final String CS_SCENE = "8239b3e5-1875-e97d-718e-f148cb510b58";

	private int userCode;

	public GetLocalVisitorMessageTask(Context context, ICallBack<List<NewlyContactsDto>> callBack, int userCode) {
		super(callBack);
		this.userCode = userCode;
	}

	@Override
	public void doTask() throws JHException {
		AdvertiseSetting setting = AdvertiseSetting.getInstance();
		String userId = ContextDTO.getCurrentUserId();
		// Only userCode 2 looks up a scene. Everyone else gets "", which the isEmpty check below
		// treats as having no assistant group.
		String csScene = userCode == 2 ? setting.getUserSceneType(userId) : "";
		result = new ArrayList<NewlyContactsDto>();
		// Each flag records that its group already has a kept row. Because getSessions returns
		// newest first, the kept row of each group is its latest.
		boolean hasAd = false, hasAdCS = false, hasCS = false;
		for (NewlyContactsDto dto : NewlyContactsHelper.getInstance().getSessions(userId, null)) {
			// The square check comes first, so a square row is never folded into a red-packet or
			// assistant group whatever its scene type.
			if (!TextUtils.isEmpty(dto.getSquareId())) {
				long topTime = setting.getSquareTopTime(userId, dto.getSquareId());
				dto.setTop(topTime > 0);
				dto.setTopTime(topTime > 0 ? new Date(topTime) : null);
			} else if (AD_SCENE.equals(dto.getSceneType()) && dto.getUserStatus() == 0) {
				if (hasAd) {
					continue;
				}
				hasAd = true;
				dto.setTop(setting.getADIsTop(userId));
				// The stored time string is parsed by DateUtils, with null passed as the second
				// argument.
				dto.setTopTime(DateUtils.dealString2Date(setting.getADTopTime(userId), null));
			} else if (AD_SCENE.equals(dto.getSceneType()) && dto.getUserStatus() == 1) {
				if (hasAdCS) {
					continue;
				}
				hasAdCS = true;
				dto.setTop(setting.getADCSIsTop(userId));
				dto.setTopTime(DateUtils.dealString2Date(setting.getADCSTopTime(userId), null));
			} else if (!TextUtils.isEmpty(csScene) && csScene.equals(dto.getSceneType())) {
				if (hasCS) {
					continue;
				}
				hasCS = true;
				// The merged row is relabelled with a fixed name, CS_SCENE and an empty head, so
				// the list shows one assistant entry instead of the underlying conversations.
				dto.setName("客服助手");
				dto.setSceneType(CS_SCENE);
				dto.setHeadsculpture("");
				dto.setTop(setting.getCSIsTop(userId));
				dto.setTopTime(DateUtils.dealString2Date(setting.getCSTopTime(userId), null));
			}
			result.add(dto);
		}
	}
}
