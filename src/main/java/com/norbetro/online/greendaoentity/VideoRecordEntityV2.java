package com.norbetro.online.greendaoentity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 本地录像记录 (database yd_main, table VIDEO_RECORD_ENTITY_V2). One row per recording: who made
 * it, when, from which store/device/channel, and the file it was written to.
 */
@Entity
public class VideoRecordEntityV2 {
    @Id(autoincrement = true)
    private Long id;
    private String userId;
    private long timeLong;
    private String dateStr;
    private String sn;
    private int channel;
    private String deviceName;
    private String videoName;
    private String videoPath;
    private String storeId;
    private String storeName;

    @Generated(hash = 1371578935)
    public VideoRecordEntityV2(Long id, String userId, long timeLong, String dateStr, String sn,
            int channel, String deviceName, String videoName, String videoPath, String storeId,
            String storeName) {
        this.id = id;
        this.userId = userId;
        this.timeLong = timeLong;
        this.dateStr = dateStr;
        this.sn = sn;
        this.channel = channel;
        this.deviceName = deviceName;
        this.videoName = videoName;
        this.videoPath = videoPath;
        this.storeId = storeId;
        this.storeName = storeName;
    }

    @Generated(hash = 1730403151)
    public VideoRecordEntityV2() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTimeLong() {
        return this.timeLong;
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    public String getDateStr() {
        return this.dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public String getSn() {
        return this.sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getChannel() {
        return this.channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getVideoName() {
        return this.videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getStoreId() {
        return this.storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}
