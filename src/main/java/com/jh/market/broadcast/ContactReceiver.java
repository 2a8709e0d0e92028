/*
 * Singleton broadcast receiver for login broadcasts. Code 1 queues a user-status task, reloads
 * topics from the network and updates stored contact states. Codes 1 through 4 then call
 * ContactActivityManager.finishAll, while any other code returns before it.
 */
package com.jh.market.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.task.GetUserStatusTask;
import com.jh.contact.util.ContactActivityManager;
import com.jh.market.util.ContactInitTool;

public class ContactReceiver extends BroadcastReceiver {
	
	private static ContactReceiver instance = new ContactReceiver();
	private ContactReceiver() {
		
	}
	private ConcurrenceExcutor mExcutor = new ConcurrenceExcutor(5);
	
	public static ContactReceiver getInstance() {
		return instance;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if ("com.jh.CONTACT_BROADCAST_ACTION".equals(action)) {
			intent.getIntExtra("start_media", -1);
		} else if ("com.jh.login.broadcast".equals(action)) {
			final int loginType = intent.getIntExtra("login_content", -1);
			switch (loginType) {
			// Case 1 has no break, so it falls through to case 2's break and also reaches
			// finishAll.
			case 1:
				//登陆成功回调
				//登陆状态改变，重新获取用户信息
				mExcutor.appendTask(new GetUserStatusTask());
				ContactInitTool.getTopicFromNetWork(context);
				ContactDetailHelper.getInstance().updateAllState();
            case 2:
				
				break;
				
			case 3:
				
				break;
				
			case 4:
				
				break;
				
			default:
				return;
			}
			
			ContactActivityManager.finishAll();
		}
	}
}
