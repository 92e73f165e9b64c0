/*
 * Holds one face snapshot as a plain Serializable bean: the record, store and customer ids, the
 * image and key fields, the sex type, two timestamps and two UI flags. Every member is a getter or
 * setter of its own field, with no checks and no derived values.
 */
package com.norbetro.online.model;

import java.io.Serializable;

/** A face snapshot of a customer. */
public class HeadModel implements Serializable {
    /**
     * id and uuid are separate strings, and nothing here keeps them in step.
     */
    private String id;
    private String uuid;
    private String storeId;
    private String customerId;
    private String faceImgUrl;
    private String faceKey;
    private String faceImgKey;
    private String iconKey;
    private String sexType;
    /**
     * time and preciseTime are Long boxes, so either can be null, and unboxing a null into a long
     * throws a NullPointerException.
     */
    private Long time;
    private Long preciseTime;
    /**
     * isChecked and isFav are independent flags, both false on a new object; setChecked and setFav
     * each change only their own flag.
     */
    private boolean isChecked;
    private boolean isFav;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getFaceImgUrl() {
        return faceImgUrl;
    }

    public void setFaceImgUrl(String faceImgUrl) {
        this.faceImgUrl = faceImgUrl;
    }

    public String getFaceKey() {
        return faceKey;
    }

    public void setFaceKey(String faceKey) {
        this.faceKey = faceKey;
    }

    public String getFaceImgKey() {
        return faceImgKey;
    }

    public void setFaceImgKey(String faceImgKey) {
        this.faceImgKey = faceImgKey;
    }

    public String getIconKey() {
        return iconKey;
    }

    public void setIconKey(String iconKey) {
        this.iconKey = iconKey;
    }

    public String getSexType() {
        return sexType;
    }

    public void setSexType(String sexType) {
        this.sexType = sexType;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getPreciseTime() {
        return preciseTime;
    }

    public void setPreciseTime(Long preciseTime) {
        this.preciseTime = preciseTime;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean isFav) {
        this.isFav = isFav;
    }
}
