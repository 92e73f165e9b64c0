/*
 * Carries the details of one logistics record as private fields behind plain getters and setters,
 * plus getFormattedOperationTime, which turns the nullable operationTime into display text. The
 * setters store values as given and the list getters return the stored lists themselves, so edits
 * by callers change this record. Quantity and amount stay strings, unparsed.
 */
package com.norbetro.online.retrofit.model.registics;

import com.norbetro.online.retrofit.model.GoodsRecordModel;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.List;

/** The details of a logistics record. */
public class LogisticsDetailBean implements Serializable {
    private String id;
    private String storeId;
    private String storeName;
    private String deviceId;
    private String channelNo;
    private String logisticsNo;
    /**
     * Boxed Long, so an unset time is null; getFormattedOperationTime tests for that before
     * building a Date.
     */
    private Long operationTime;
    /**
     * Primitive boolean, so an unset tagStatus is false, not null.
     */
    private boolean tagStatus;
    private String eventType;
    private String operator;
    private String quantity;
    private String amount;
    /**
     * Holds all image urls of the record, while LogisticsItem keeps a single logisticsImageUrl.
     */
    private List<String> logisticsImageUrls;
    /**
     * May be null until set, so callers check before iterating.
     */
    private List<GoodsRecordModel> goodsRecords;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getLogisticsNo() {
        return logisticsNo;
    }

    public void setLogisticsNo(String logisticsNo) {
        this.logisticsNo = logisticsNo;
    }

    public Long getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(Long operationTime) {
        this.operationTime = operationTime;
    }

    public boolean getTagStatus() {
        return tagStatus;
    }

    public void setTagStatus(boolean tagStatus) {
        this.tagStatus = tagStatus;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public List<String> getLogisticsImageUrls() {
        return logisticsImageUrls;
    }

    public void setLogisticsImageUrls(List<String> logisticsImageUrls) {
        this.logisticsImageUrls = logisticsImageUrls;
    }

    public List<GoodsRecordModel> getGoodsRecords() {
        return goodsRecords;
    }

    public void setGoodsRecords(List<GoodsRecordModel> goodsRecords) {
        this.goodsRecords = goodsRecords;
    }

    /** operationTime as "yyyy-MM-dd HH:mm:ss" (as the list shows it), or "" without one. */
    public String getFormattedOperationTime() {
        // Without this check, new Date(operationTime) would unbox null and throw a
        // NullPointerException.
        if (operationTime == null) {
            return "";
        }
        // A fresh SimpleDateFormat per call means no formatter is shared between threads; the text
        // uses the default locale and time zone, so 0L reads 1970-01-01 08:00:00 in a UTC+8 zone
        // and 1970-01-01 00:00:00 in UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(operationTime));
    }
}
