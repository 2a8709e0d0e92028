/*
 * Builds one conversation entry per square cached for the current user. Name, head and welcome
 * text come from SquareDBHelper, and read and pin state come from AdvertiseSetting. Nothing is
 * written back to any store.
 */
package com.jh.contact.task;

import android.content.Context;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.domain.SquareDTO;
import com.jh.contact.model.db.SquareDBHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 把本地缓存的、用户已加入的群（square_table）做成会话行。
 */
public class GetLocalGroupCharTask extends CallBackTask<List<NewlyContactsDto>> {


	public GetLocalGroupCharTask(Context context, ICallBack<List<NewlyContactsDto>> callBack) {
		super(callBack);
	}

	@Override
	public void doTask() throws JHException {
		AdvertiseSetting setting = AdvertiseSetting.getInstance();
		String userId = ContextDTO.getCurrentUserId();
		result = new ArrayList<NewlyContactsDto>();
		for (SquareDTO square : SquareDBHelper.getInstance().getAllSquare(userId)) {
			NewlyContactsDto dto = new NewlyContactsDto();
			dto.setLoginUserId(userId);
			dto.setSquareId(square.getSquareId());
			dto.setSquareAppId(square.getSquareAppId());
			dto.setSquareName(square.getSquareName());
			dto.setHeadsculpture(square.getHeadUrl());
			dto.setWelcomeDes(square.getWelcome());
			// Each entry is stamped with the current time rather than the time of any message.
			dto.setDate(new Date());
			// A square never marked counts as read, because the setting defaults to true.
			dto.setRead(setting.squareTopicIsRead(userId, square.getSquareId()));
			long topTime = setting.getSquareTopTime(userId, square.getSquareId());
			// A stored time of 0 means unpinned. For example, a stored 1500 gives top true and
			// topTime Date(1500), while 0 leaves both at the dto's defaults.
			if (topTime > 0) {
				dto.setTop(true);
				dto.setTopTime(new Date(topTime));
			}
			result.add(dto);
		}
	}
}
