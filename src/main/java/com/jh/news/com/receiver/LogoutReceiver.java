/*
 * Reacts to login-state broadcasts keyed by the int extra "login_content". Value 1 is a login: it
 * records a timestamp, refreshes user info, sends a message and fetches the app's owner type in
 * the background into the "publishcontent" preferences. Value 2 is a logout: it cancels eight
 * notifications, clears those preferences and cancels pending uploads. Value 3 reloads user
 * preferences, and 4 logs in anonymously again before reloading them.
 */
package com.jh.news.com.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.sendmsgtoappowner.DefaultILoginSendMsgToAppOwnerInfo;
import com.jh.common.messagecenter.notification.NotifyManager;
import com.jh.common.upload.UpLoadService;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.disclose.model.db.RevelationDBHelper;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.org.AppIdOwnerIdTypeDTO;
import com.jh.news.start.preferences.LoadingHelper;
import com.jh.news.usercenter.model.GetUserInfoTask;
import com.jh.news.v4.newui.CustomShared;
import com.jh.util.GsonUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogoutReceiver extends BroadcastReceiver{

	// 线程处理任务准备
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * Created lazily on the first broadcast and then shared between the receiving thread and the
	 * pool thread of branch 1.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private JHHttpClient client;
	/**
	 * Context from the constructor, used only for sendMsg; the other calls use the context passed
	 * to onReceive.
	 */
	private Context context;

	public LogoutReceiver(Context context){
		this.context=context;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(sp==null){
			sp = context.getSharedPreferences("publishcontent",Context.MODE_PRIVATE);
			editor = sp.edit();
		}
         // A missing extra gives 0, which matches no branch, so the broadcast is ignored.
         int num=intent.getIntExtra("login_content", 0);
		
         if(num==1){
        	 try {
        		 // The same timestamp key is written on login and on logout.
        		 CustomShared.getIntance(context).saveLong("toastnewsdialog",System.currentTimeMillis());
        		 NewsContentActivity.loginFromNewsContent=1;
        		 new GetUserInfoTask(context,null).getInfo();
        		new DefaultILoginSendMsgToAppOwnerInfo().sendMsg(this.context, "我上线啦！");
        		// The owner-type request runs on the pool, so onReceive returns before the
        		// preferences are updated.
        		executorService.execute(new Runnable() {
        			@Override
        			public void run() {
        				try {
        					// Created on first use and then reused by later login broadcasts.
        					if(client==null){
        						client = ContextDTO.getWebClient();					
        					}
        					String appadress=AddressConfig.getInstance().getAPPAddress();
        					
        					// Builds the JSON body by concatenation, e.g. app id "abc" gives
        					// {"appId":"abc"}.
        					String data = "{\"appId\":\"" +  AppSystem.getInstance().getAppId() + "\"}";
        					String ownerreturnData = client.request(appadress + "/Jinher.AMP.App.SV.AppManagerSV.svc/GetAppOwnerType", data);
        				
        					if (!TextUtils.isEmpty(ownerreturnData)) {
        						
        						AppIdOwnerIdTypeDTO obj = GsonUtil.parseMessage(ownerreturnData,AppIdOwnerIdTypeDTO.class);
        						// Owner type 0 stores "Personal" with an empty owner id; any other
        						// value stores "Enterprise" with the returned owner id.
        						if(obj.getOwnerType()==0){
        							editor.putString("publishcontent", "Personal");
        							editor.putString("ownerid", "");
        							
        						}else{
        							editor.putString("publishcontent", "Enterprise");
        							editor.putString("ownerid", obj.getOwnerId());
        						}
        						editor.commit();
        					}else {
        						// An empty response jumps to the catch below, leaving the stored
        						// values unchanged.
        						throw new JHException("获取失败");
        					}

        				} catch (Exception e) {
        					// Only printed: on the pool thread nothing would catch a rethrow.
        					e.printStackTrace();
        				}
        			}
        		});	
        	 } catch (Exception e) {
        		 e.printStackTrace();
        	 }
			
         }
		// Logout clears both keys so later readers see no publisher type or owner.
		if(num==2){
			// 注销
			CustomShared.getIntance(context).saveLong("toastnewsdialog",System.currentTimeMillis());
			// Cancels eight fixed notification ids through NotifyManager.
			NotifyManager.getManager().cancelMessage(22131);
			NotifyManager.getManager().cancelMessage(33212);
			NotifyManager.getManager().cancelMessage(44131);
			NotifyManager.getManager().cancelMessage(55232);
			NotifyManager.getManager().cancelMessage(66131);
			NotifyManager.getManager().cancelMessage(77232);
			NotifyManager.getManager().cancelMessage(88191);
			NotifyManager.getManager().cancelMessage(99131);
			editor.putString("publishcontent", "");
			editor.putString("ownerid", "");
			editor.commit();
			try {
				// Uploads are cancelled before the resend mechanism is stopped, and only when
				// tasks are pending.
				if(UpLoadService.getInstance().getTaskSize()>0){
					//取消上传
					UpLoadService.getInstance().cancelAll();
					//停止重传机制
					RevelationDBHelper.getInstance().stopAndUpdate();
			
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(num==3){
			try {
				LoadingHelper.getUserPreferences(context);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if(num==4){//匿名登录
			try {
				// The anonymous login runs first, so the preferences then loaded belong to the new
				// session.
				ILoginService.getIntance().reAnonymousLogin(context);
				LoadingHelper.getUserPreferences(context);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
