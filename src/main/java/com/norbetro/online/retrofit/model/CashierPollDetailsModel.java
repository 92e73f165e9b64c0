/*
 * Holds one inspected POS purchase as a Serializable Java bean: private fields, each read and
 * written through a getter and setter pair, plus the nested PaymentInfo. Each setter stores the
 * value it is given as it is, and each getter returns that same reference, so lists passed in or
 * out are shared with the caller rather than copied. Nothing here checks a field or derives one
 * field from another; amounts stay strings and the two booleans start false.
 */
package com.norbetro.online.retrofit.model;

import java.io.Serializable;
import java.util.List;

/** A POS purchase checked by the cashier inspection. */
public class CashierPollDetailsModel implements Serializable {
    private String uuid;
    private String reportId;
    private String storeId;
    private String storeName;
    private String deviceId;
    private String channelNo;
    /**
     * Boxed Long, so an absent time stays null; unboxing it straight into a long would throw
     * NullPointerException.
     */
    private Long purchaseTime;
    private String memberCardNo;
    private String cashier;
    private String seller;
    /**
     * Primitive, so it is false until set, and a missing value cannot be told apart from false.
     */
    private boolean status;
    private String ticketImageUrl;
    /**
     * Kept alongside ticketImageUrl; neither setter touches the other field.
     */
    private List<String> ticketImageUrls;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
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

    public Long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Accepts null, which clears the time.
     */
    public void setPurchaseTime(Long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getMemberCardNo() {
        return memberCardNo;
    }

    public void setMemberCardNo(String memberCardNo) {
        this.memberCardNo = memberCardNo;
    }

    public String getCashier() {
        return cashier;
    }

    public void setCashier(String cashier) {
        this.cashier = cashier;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getTicketImageUrl() {
        return ticketImageUrl;
    }

    public void setTicketImageUrl(String ticketImageUrl) {
        this.ticketImageUrl = ticketImageUrl;
    }

    /**
     * Gives back the stored list itself, so changes the caller makes to it show up in this model.
     */
    public List<String> getTicketImageUrls() {
        return ticketImageUrls;
    }

    public void setTicketImageUrls(List<String> ticketImageUrls) {
        this.ticketImageUrls = ticketImageUrls;
    }
    /**
     * Primitive like status: false unless a value is set.
     */
    private boolean tagStatus;
    private String ticketNo;
    private List<PosAbnormalInfo> abnormalInfo;
    private List<PaymentInfo> paymentInfo;
    private String description;
    private List<GoodsRecordModel> goodsRecords;
    /**
     * amount, posDiscount and actualAmount are strings; nothing here computes actualAmount from
     * the other two, so any arithmetic needs parsing elsewhere.
     */
    private String amount;
    private String posDiscount;
    private String actualAmount;

    public boolean getTagStatus() {
        return tagStatus;
    }

    public void setTagStatus(boolean tagStatus) {
        this.tagStatus = tagStatus;
    }

    public String getTicketNo() {
        return ticketNo;
    }

    public void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }

    /**
     * Returns the held list or null, so callers iterating it must check for null first.
     */
    public List<PosAbnormalInfo> getAbnormalInfo() {
        return abnormalInfo;
    }

    public void setAbnormalInfo(List<PosAbnormalInfo> abnormalInfo) {
        this.abnormalInfo = abnormalInfo;
    }

    public List<PaymentInfo> getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(List<PaymentInfo> paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<GoodsRecordModel> getGoodsRecords() {
        return goodsRecords;
    }

    /**
     * Stores the caller's list reference, not a copy.
     */
    public void setGoodsRecords(List<GoodsRecordModel> goodsRecords) {
        this.goodsRecords = goodsRecords;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPosDiscount() {
        return posDiscount;
    }

    public void setPosDiscount(String posDiscount) {
        this.posDiscount = posDiscount;
    }

    public String getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(String actualAmount) {
        this.actualAmount = actualAmount;
    }

    /** One payment of the purchase; paymentType is the code PaymentHelper names. */
    public static class PaymentInfo implements Serializable {
        /**
         * PaymentInfo is Serializable too, which lets it be serialized as part of the enclosing
         * model's paymentInfo list.
         */
        private String paymentType;

        public String getPaymentType() {
            return paymentType;
        }

        public void setPaymentType(String paymentType) {
            this.paymentType = paymentType;
        }
    }
}
