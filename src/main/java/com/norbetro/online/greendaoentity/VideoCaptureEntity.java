package com.norbetro.online.greendaoentity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 视频截图记录 (database yd_main, table VIDEO_CAPTURE_ENTITY): a snapshot taken from live video,
 * with its file and the store/device it came from.
 */
@Entity
public class VideoCaptureEntity {
    @Id(autoincrement = true)
    private Long id;
    private String userId;
    private long dateLong;
    private String deviceName;
    private String storeId;
    private String storeName;
    private String filePath;

    @Generated(hash = 2012946318)
    public VideoCaptureEntity(Long id, String userId, long dateLong, String deviceName,
            String storeId, String storeName, String filePath) {
        this.id = id;
        this.userId = userId;
        this.dateLong = dateLong;
        this.deviceName = deviceName;
        this.storeId = storeId;
        this.storeName = storeName;
        this.filePath = filePath;
    }

    @Generated(hash = 1191914233)
    public VideoCaptureEntity() {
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

    public long getDateLong() {
        return this.dateLong;
    }

    public void setDateLong(long dateLong) {
        this.dateLong = dateLong;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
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

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
