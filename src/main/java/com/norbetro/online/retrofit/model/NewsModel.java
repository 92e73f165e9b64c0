/*
 * Holds one message row as a Serializable Java bean with a getter and setter per field. Many of
 * its fields match those in DeviceAlarmModel. The read flag follows the same pattern: a public
 * field that the accessors also use. content and extras are raw strings, held as given and not
 * parsed here. Both boolean flags are primitive and start false.
 */
package com.norbetro.online.retrofit.model;

import java.io.Serializable;
import java.util.HashMap;

/** A message of the message lists; content is JSON of NewsContentModel. */
public class NewsModel implements Serializable {
    /**
     * id, msgId, objectId and uuid are separate fields, and this class keeps no link between them.
     */
    private String id;
    private String msgId;
    private String objectId;
    private String objectCategory;
    /**
     * noticeType is a string separate from objectCategory; nothing here maps one to the other.
     */
    private String noticeType;
    private String storeId;
    private String customerId;
    private String groupId;
    private String alarmId;
    private String noticeId;
    private String snapImageId;
    /**
     * Boxed Long that may be null, so unbox it only after a null check.
     */
    private Long purchaseTime;
    private String ver;
    private String title;
    private String alert;
    /**
     * content and extras stay raw strings; decoding them is left to the caller, so a malformed
     * value only fails there.
     */
    private String content;
    private String extras;
    private String formatTime;
    /**
     * taskStartTime and taskEndTime are boxed Longs; either may be null, and nothing here checks
     * that start comes before end.
     */
    private Long taskStartTime;
    private Long taskEndTime;
    /**
     * A concrete HashMap, as in DeviceAlarmModel, so setNameMap accepts only a HashMap.
     */
    private HashMap<String, String> nameMap;
    // Set after the message is signed read; public so that both read and isRead reach it.
    public boolean read;
    /**
     * Private and primitive, so it is false until setChecked is called or a value is supplied.
     */
    private boolean isChecked;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getMsgId() { return msgId; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public String getObjectId() { return objectId; }
    public void setObjectId(String objectId) { this.objectId = objectId; }
    public String getObjectCategory() { return objectCategory; }
    public void setObjectCategory(String objectCategory) { this.objectCategory = objectCategory; }
    public String getNoticeType() { return noticeType; }
    public void setNoticeType(String noticeType) { this.noticeType = noticeType; }
    public String getStoreId() { return storeId; }
    public void setStoreId(String storeId) { this.storeId = storeId; }
    public String getCustomerId() { return customerId; }
    public void setCustomerId(String customerId) { this.customerId = customerId; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getAlarmId() { return alarmId; }
    public void setAlarmId(String alarmId) { this.alarmId = alarmId; }
    public String getNoticeId() { return noticeId; }
    public void setNoticeId(String noticeId) { this.noticeId = noticeId; }
    public String getSnapImageId() { return snapImageId; }
    public void setSnapImageId(String snapImageId) { this.snapImageId = snapImageId; }
    public Long getPurchaseTime() { return purchaseTime; }
    public void setPurchaseTime(Long purchaseTime) { this.purchaseTime = purchaseTime; }
    public String getVer() { return ver; }
    public void setVer(String ver) { this.ver = ver; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAlert() { return alert; }
    public void setAlert(String alert) { this.alert = alert; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getExtras() { return extras; }
    public void setExtras(String extras) { this.extras = extras; }
    public String getFormatTime() { return formatTime; }
    public void setFormatTime(String formatTime) { this.formatTime = formatTime; }
    public Long getTaskStartTime() { return taskStartTime; }
    public void setTaskStartTime(Long taskStartTime) { this.taskStartTime = taskStartTime; }
    public Long getTaskEndTime() { return taskEndTime; }
    public void setTaskEndTime(Long taskEndTime) { this.taskEndTime = taskEndTime; }
    public HashMap<String, String> getNameMap() { return nameMap; }
    public void setNameMap(HashMap<String, String> nameMap) { this.nameMap = nameMap; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
    public boolean isChecked() { return isChecked; }
    public void setChecked(boolean checked) { this.isChecked = checked; }

    // The message's own id, which the delete call takes.
    private String uuid;
    /**
     * Returns the stored uuid, or null if it was never set.
     */
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
}
