/*
 * Processes pushed message packets. Each message whose JSON content has Code AdJQYX, in any case,
 * is decoded into an AdvertiseMessageDto. The sender's head URL and name are then stored under the
 * session Id, the date is taken from the packet's sendtime, and the DTO is passed to
 * MessageManager.hasMessage. Each visited message is removed from the packet's list once
 * processed, whatever its content. Only the MessagePacket overload does work.
 */
package com.jh.market.callback;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.CCCommonUtils;
import com.jh.exception.JHException;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageProcessor implements IMessageHandler {
    /**
     * 自单例，使用前先调用方法getInstance()
     */
    private static PushMessageProcessor instance = new PushMessageProcessor();
    private AdvertiseSetting setting = AdvertiseSetting.getInstance();
    private ConcurrenceExcutor mExcutor = new ConcurrenceExcutor(5);

    public static PushMessageProcessor getInstance() {
        return instance;
    }

    @Override
    public void handleMessage(MessagePacket message) {

        if (message == null || message.getMessages() == null
                || message.getMessages().size() <= 0) {
            return;
        }
        long packId = message.getPacketId();

        List<JHMessage> messages = message.getMessages();
        JSONObject object = null;
        Iterator<JHMessage> iterator = messages.iterator();
        while (iterator.hasNext()) {
            JHMessage messageItem = iterator.next();

            if (!TextUtils.isEmpty(messageItem.getContent())) {
                try {
                    object = new JSONObject(messageItem.getContent());
                    // Content without Code, or with another Code, is skipped but still removed
                    // below.
                    if (object.has("Code")) {
                        String code = object.getString("Code");

                        if (!TextUtils.isEmpty(code) && code.equalsIgnoreCase("AdJQYX")) {
                            // While no anonymous id is stored and nobody is logged in, the current
                            // user id becomes the anonymous id; once stored, it is not replaced
                            // here.
                            String anonymousUserId = setting.getAnonymousUserId();
                            if (TextUtils.isEmpty(anonymousUserId)
                                    && !ILoginService.getIntance().isUserLogin()) {
                                setting.setAnonymousUserId(ContextDTO.getCurrentUserId());
                            }

                            // getString throws JSONException when Content or Id is missing, and
                            // the catch then skips this message.
                            String content = object.getString("Content");
                            String sessionId = object.getString("Id");

                            if (!TextUtils.isEmpty(content)) {
                                AdvertiseMessageDto adMsgDto = GsonUtil.parseMessage(
                                        content, AdvertiseMessageDto.class);

                                if (adMsgDto != null) {
                                    // These per-user, per-session values are what
                                    // PrecisionMessageHandler reads for source-0 bodies.
                                    setting.setAdHeadUrl(ContextDTO.getCurrentUserId(),
                                            sessionId, adMsgDto.getIconPath());
                                    setting.setAdUserName(ContextDTO.getCurrentUserId(),
                                            sessionId, adMsgDto.getUserName());

                                    String sendtime = jni_socket_api.GetCommand(packId,
                                            "sendtime");// 发送时间
                                    adMsgDto.setDate(CCCommonUtils.parseDate(sendtime));
                                    adMsgDto.setType(-1);
                                    // A userStatus other than 1 clears the stored read flag for
                                    // the fixed scene type at once and queues the same change in
                                    // the database; status 1 skips both. The adapter reads this
                                    // flag for status-0 entries of that scene type.
                                    if (adMsgDto.getUserStatus() != 1) {
                                        setting.setSceneMsgHasRead(
                                                ContextDTO.getCurrentUserId(),
                                                "20e19515-81a9-4e43-9c62-5fb3dd4e3895",
                                                false);
                                        mExcutor.appendTask(new BaseTask() {

                                            @Override
                                            public void doTask() throws JHException {
                                                SceneDBHelper.getInstance().updateRead(
                                                        "20e19515-81a9-4e43-9c62-5fb3dd4e3895",
                                                        false);
                                            }
                                        });
                                    }
                                    // Marked unread, with fromid set to the session Id, before
                                    // being handed on.
                                    adMsgDto.setRead(false);
                                    adMsgDto.setFromid(sessionId);
                                    MessageManager.getInstance().hasMessage(adMsgDto);
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached for each message, whether skipped, parsed or failed with JSONException, so
            // the packet's list is emptied.
            iterator.remove();
        }
    }

    @Override
    public void handleMessage(long packId) {
    }
}
