/*
 * Holds one chat message: its text or media data, who sent it, its scene, its delivery status and
 * its read or play flags. It is Serializable and Cloneable. Equality and hashing are keyed on
 * msgid, and in one fixed scene the message date is compared as well, so the object can be used in
 * hash-based collections and in list lookups by equals.
 */
package com.jh.contact.domain;

import android.graphics.Bitmap;
import android.text.SpannableString;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Date;

public class ChatMsgEntity implements Serializable, Cloneable {
    private static final long serialVersionUID = 944509779525267452L;
    /**
     * Values for messageType, distinguishing common and ad messages.
     */
    public static final int TYPE_COMMON = 1;
    public static final int TYPE_AD = 2;
    /**
     * Values for type; they are not in numeric order.
     */
    public static final int CHAT_MSG_TYPE_TEXT = 1;
    public static final int CHAT_MSG_TYPE_VEDIO = 6;
    public static final int CHAT_MSG_TYPE_CARD = 5;
    public static final int CHAT_MSG_TYPE_AUDIO = 2;
    public static final int CHAT_MSG_TYPE_PIC = 3;
    public static final int CHAT_MSG_TYPE_INITDATA = 4;
    public static final int CHAT_MSG_TYPE_JOIN_QUIT = 10;
    /**
     * Values for status and comMeg, read together with messageType.
     */
    public static final int SUCCESS = 1;
    public static final int FAIL = 2;
    public static final int UPLOADING = 0;

    /**
     * Contact tied to this message, held by reference; clone shares it with the copy.
     */
    private ContactDTO contactDTO;
    private String message;
    private String img;
    /**
     * Defaults to 1 and messageType to 1 (common) until set.
     */
    private int isComMeg = 1;
    private int messageType = 1;
    // friend message & own message
    private boolean isOurSelf = false;

    /**
     * Starts as an empty string, which is not the special scene identifier, so equals compares
     * msgid alone until a scene is set.
     */
    private String sceneType = "";

    /**
     * Length of an audio message as stored by the caller; the class does no unit conversion.
     */
    private int soundTime;

    private String msgid;
    private boolean isRead = false;
    private boolean isPlay = false;
    /**
     * The bitmap may be freed by the garbage collector when memory is short, so get() on this
     * reference can return null even after it was set.
     */
    private SoftReference<Bitmap> messageImage;
    private Date date;
    private String dateChar;
    private SpannableString spannableString;

    private String url;

    /**
     * 消息类型
     */
    private int type;

    /**
     * 与自己关联的userid
     */
    private String userid;

    /**
     * 监听状态
     */
    private int userStatus;

    /**
     * 消息的状态 成功/失败/发送中 和 messageType联合起来判断消息状态
     */
    private int status;

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * 语音消息本地路径
     */
    private String localPath;

    /**
     * 语音消息上传的guid
     */
    private String uploadGuid;

    /**
     * 服务号id
     */
    private String squareId;

    /**
     * 服务号对应应用id
     */
    private String squareAppId;

    /**
     * 服务号名称
     */
    private String squareName;

    public String getUploadGuid() {
        return uploadGuid;
    }

    public void setUploadGuid(String uploadGuid) {
        this.uploadGuid = uploadGuid;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the isComMeg field, whose value is read together with messageType.
     */
    public int getComMeg() {
        return isComMeg;
    }

    public ContactDTO getContactDTO() {
        return contactDTO;
    }

    public void setContactDTO(ContactDTO contactDTO) {
        this.contactDTO = contactDTO;
    }

    public void setComMeg(int isComMeg) {
        this.isComMeg = isComMeg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSoundTime() {
        return soundTime;
    }

    public void setSoundTime(int soundTime) {
        this.soundTime = soundTime;
    }

    public boolean isOurSelf() {
        return isOurSelf;
    }

    public void setOurSelf(boolean isOurSelf) {
        this.isOurSelf = isOurSelf;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    public SoftReference<Bitmap> getMessageImage() {
        return messageImage;
    }

    public void setMessageImage(SoftReference<Bitmap> messageImage) {
        this.messageImage = messageImage;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDateChar() {
        return dateChar;
    }

    public void setDateChar(String dateChar) {
        this.dateChar = dateChar;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public SpannableString getSpannableString() {
        return spannableString;
    }

    public void setSpannableString(SpannableString spannableString) {
        this.spannableString = spannableString;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getSceneType() {
        return sceneType;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public String getSquareId() {
        return squareId;
    }

    public void setSquareId(String squareId) {
        this.squareId = squareId;
    }

    public String getSquareAppId() {
        return squareAppId;
    }

    public void setSquareAppId(String squareAppId) {
        this.squareAppId = squareAppId;
    }

    public String getSquareName() {
        return squareName;
    }

    public void setSquareName(String squareName) {
        this.squareName = squareName;
    }

    /**
     * A shallow copy made by Object.clone: the primitive fields are duplicated, but the Date,
     * ContactDTO, SoftReference and strings are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * If neither message carries the fixed scene identifier, two messages are equal when msgid is
     * non-null and matches. If either carries it, both dates must also be non-null and hold the
     * same instant. Example: two messages with msgid "a" at 10:00 and 10:05 are equal outside that
     * scene but not inside it. A null msgid never equals anything, not even itself.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChatMsgEntity)) {
            return false;
        }
        ChatMsgEntity chatEntity = (ChatMsgEntity) o;
        if (!"20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(chatEntity.getSceneType())
                && !"20e19515-81a9-4e43-9c62-5fb3dd4e3895".equals(sceneType)) {
            if (msgid != null && msgid.equals(chatEntity.msgid)) {
                return true;
            }
            return false;
        } else {
            // 该场景下msgid可能重复，需同时比较时间
            if (msgid != null && msgid.equals(chatEntity.getMsgid())
                    && date != null && chatEntity.date != null
                    && date.compareTo(chatEntity.date) == 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Uses msgid only, so two messages that equals accepts always share a hash. A null msgid
     * hashes to 0.
     */
    @Override
    public int hashCode() {
        return msgid == null ? 0 : msgid.hashCode();
    }
}
