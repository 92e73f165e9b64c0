/*
 * Holds one device alarm message as a Serializable Java bean with a getter and setter for each
 * field. Writing the public read field directly and calling setRead change the same value.
 * isChecked is private and is reached through isChecked and setChecked. Both flags are primitive
 * and start false.
 */
package com.norbetro.online.retrofit.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/** A device alarm message. */
public class DeviceAlarmModel implements Serializable {
    private String id;
    private String alarmId;
    private String noticeId;
    private String groupId;
    private String customerId;
    private String storeId;
    private String snapImageId;
    /**
     * Boxed Long, so the time may be null; unboxing it into a long without a check throws
     * NullPointerException.
     */
    private Long purchaseTime;
    private String ver;
    /**
     * getAlarmImage returns this stored list itself, not a copy.
     */
    private List<String> alarmImage;
    private String alarmType;
    private String alarmContent;
    private String deviceName;
    /**
     * formatTime is a separate string; nothing here derives it from purchaseTime, so the two can
     * differ.
     */
    private String formatTime;
    /**
     * Declared as a concrete HashMap, so the setter takes only a HashMap, not any Map.
     */
    private HashMap<String, String> nameMap;
    // Set after the message is signed read; public so that both read and isRead reach it.
    public boolean read;
    /**
     * Primitive and private, so it is false until setChecked is called or a value is supplied.
     */
    private boolean isChecked;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getAlarmId() { return alarmId; }
    public void setAlarmId(String alarmId) { this.alarmId = alarmId; }
    public String getNoticeId() { return noticeId; }
    public void setNoticeId(String noticeId) { this.noticeId = noticeId; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getCustomerId() { return customerId; }
    public void setCustomerId(String customerId) { this.customerId = customerId; }
    public String getStoreId() { return storeId; }
    public void setStoreId(String storeId) { this.storeId = storeId; }
    public String getSnapImageId() { return snapImageId; }
    public void setSnapImageId(String snapImageId) { this.snapImageId = snapImageId; }
    public Long getPurchaseTime() { return purchaseTime; }
    public void setPurchaseTime(Long purchaseTime) { this.purchaseTime = purchaseTime; }
    public String getVer() { return ver; }
    public void setVer(String ver) { this.ver = ver; }
    public List<String> getAlarmImage() { return alarmImage; }
    public void setAlarmImage(List<String> alarmImage) { this.alarmImage = alarmImage; }
    public String getAlarmType() { return alarmType; }
    public void setAlarmType(String alarmType) { this.alarmType = alarmType; }
    public String getAlarmContent() { return alarmContent; }
    public void setAlarmContent(String alarmContent) { this.alarmContent = alarmContent; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getFormatTime() { return formatTime; }
    public void setFormatTime(String formatTime) { this.formatTime = formatTime; }
    public HashMap<String, String> getNameMap() { return nameMap; }
    public void setNameMap(HashMap<String, String> nameMap) { this.nameMap = nameMap; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
    public boolean isChecked() { return isChecked; }
    public void setChecked(boolean checked) { this.isChecked = checked; }
}
