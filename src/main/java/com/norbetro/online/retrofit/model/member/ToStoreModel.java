/*
 * Carries one customer arrival of the arrivals list as private fields behind plain getters and
 * setters that store and return values as given, with no checks or copies. Besides the arrival's
 * own face, sex, age and type data, it holds a visit summary: count, last arrival time and store,
 * and an exclude type id of the face uuid. Every field starts as null, including the boxed count
 * and lastArrivedTime.
 */
package com.norbetro.online.retrofit.model.member;

import java.io.Serializable;
import java.util.HashMap;

/** A customer arrival of the arrivals list. */
public class ToStoreModel implements Serializable {
    private String id;
    private String uuid;
    private String customerId;
    private String memberId;
    private String storeId;
    /**
     * sexType is free text; nothing here limits it to fixed values.
     */
    private String sexType;
    /**
     * age is kept as a String, so any text passes unparsed.
     */
    private String age;
    private String customerType;
    private String filterType;
    /**
     * excludeTypeId is the arrival's own field; uuidExcludeTypeId below is a separate one tied to
     * the face uuid, and nothing here keeps the two equal.
     */
    private String excludeTypeId;
    private String faceImgUrl;
    private String faceKey;
    private String faceImgKey;
    /**
     * Declared as a HashMap, not a Map, so setNameMap accepts only a HashMap or a subclass of it.
     */
    private HashMap<String, String> nameMap;
    private CustomerMemberModel customerMemberDetails;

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

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getSexType() {
        return sexType;
    }

    public void setSexType(String sexType) {
        this.sexType = sexType;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public String getExcludeTypeId() {
        return excludeTypeId;
    }

    public void setExcludeTypeId(String excludeTypeId) {
        this.excludeTypeId = excludeTypeId;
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

    /**
     * Returns the stored map itself, so a caller's edits change this arrival's map.
     */
    public HashMap<String, String> getNameMap() {
        return nameMap;
    }

    public void setNameMap(HashMap<String, String> nameMap) {
        this.nameMap = nameMap;
    }

    /**
     * Returns the member object itself, not a copy, so changes to it reach this arrival.
     */
    public CustomerMemberModel getCustomerMemberDetails() {
        return customerMemberDetails;
    }

    public void setCustomerMemberDetails(CustomerMemberModel customerMemberDetails) {
        this.customerMemberDetails = customerMemberDetails;
    }
    /**
     * Boxed, so a missing count stays null; unboxing getCount's result into an int throws a
     * NullPointerException on null.
     */
    private Integer count;
    private Long lastArrivedTime;
    private String lastArrivedStoreId;
    private String uuidExcludeTypeId;

    /** Number of arrivals. */
    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Long getLastArrivedTime() {
        return lastArrivedTime;
    }

    public void setLastArrivedTime(Long lastArrivedTime) {
        this.lastArrivedTime = lastArrivedTime;
    }

    public String getLastArrivedStoreId() {
        return lastArrivedStoreId;
    }

    public void setLastArrivedStoreId(String lastArrivedStoreId) {
        this.lastArrivedStoreId = lastArrivedStoreId;
    }

    /** The special (exclude) type id of the arrival's face uuid. */
    public String getUuidExcludeTypeId() {
        return uuidExcludeTypeId;
    }

    public void setUuidExcludeTypeId(String uuidExcludeTypeId) {
        this.uuidExcludeTypeId = uuidExcludeTypeId;
    }
}
