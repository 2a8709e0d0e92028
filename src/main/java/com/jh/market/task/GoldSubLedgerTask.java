/*
 * Background task that posts the request to GoldSubLedger and reads the answer as an integer gold
 * amount. It then marks the message read, saves that status and reports the amount to the
 * callback.
 */
package com.jh.market.task;

import com.jh.app.util.BaseTask;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.task.BackendCall;
import com.jh.contact.task.ICallBack;
import com.jh.exception.JHException;
import com.jh.market.db.AdvertisiterDBOperator;
import com.jh.market.entity.GoldSubLedgerReqDTO;

/**
 * 金币分账：为收到的未读红包向后台领取金币，领取后该消息记为已读。
 */
public class GoldSubLedgerTask extends BaseTask {

	private GoldSubLedgerReqDTO reqDTO;
	private ICallBack<Integer> callBack;
	private ChatMsgEntity entity;
	private int gold;

	public GoldSubLedgerTask(GoldSubLedgerReqDTO reqDTO, ICallBack<Integer> callBack, ChatMsgEntity entity) {
		this.reqDTO = reqDTO;
		this.callBack = callBack;
		this.entity = entity;
	}

	@Override
	public void doTask() throws JHException {
		// The whole answer, after trimming, must be an integer; anything else throws
		// NumberFormatException, and the entity is then not marked read.
		gold = Integer.parseInt(BackendCall.post("MarketAddress", "/MarketSV.svc/GoldSubLedger", reqDTO).trim());
		entity.setRead(true);
		AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(entity);
	}

	@Override
	public void success() {
		callBack.success(gold);
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		// A failure reports 0 gold to the callback.
		callBack.fail(0);
	}
}
