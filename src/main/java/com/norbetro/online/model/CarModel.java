/*
 * Holds one car model's data as a plain bean: the vehicle model's ids and names, its group, its
 * revisit settings and two UI flags. It adds only getters and setters to SortBase and is
 * Serializable, so every field value must also be serializable for Java serialization to succeed.
 */
package com.norbetro.online.model;

import java.io.Serializable;
import java.util.List;

/** A car model (vehicle trade). */
public class CarModel extends SortBase implements Serializable {
    /**
     * id and vehicleModelId are separate fields, and no setter keeps them in step.
     */
    private String id;
    private String vehicleModelId;
    private String vehicleModelName;
    private String carsName;
    private String modelNumber;
    private String groupGuid;
    private String groupName;
    /**
     * This is an Integer rather than an int, so a missing value stays null; getRevisitTime can
     * return null, and unboxing that into an int throws a NullPointerException.
     */
    private Integer revisitTime;
    private String revisitTimeUnit;
    private String revisitStatus;
    /**
     * The elements are typed only as Object, so any reader must cast them, and each element must
     * itself be Serializable for the model to serialize.
     */
    private List<Object> memberReturnVisitRecords;
    /**
     * isChecked and isSelect are independent flags, both false on a new object; setChecked and
     * setSelect each change only their own field.
     */
    private boolean isChecked;
    private boolean isSelect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVehicleModelId() {
        return vehicleModelId;
    }

    public void setVehicleModelId(String vehicleModelId) {
        this.vehicleModelId = vehicleModelId;
    }

    public String getVehicleModelName() {
        return vehicleModelName;
    }

    public void setVehicleModelName(String vehicleModelName) {
        this.vehicleModelName = vehicleModelName;
    }

    public String getCarsName() {
        return carsName;
    }

    public void setCarsName(String carsName) {
        this.carsName = carsName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getGroupGuid() {
        return groupGuid;
    }

    public void setGroupGuid(String groupGuid) {
        this.groupGuid = groupGuid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Integer getRevisitTime() {
        return revisitTime;
    }

    public void setRevisitTime(Integer revisitTime) {
        this.revisitTime = revisitTime;
    }

    public String getRevisitTimeUnit() {
        return revisitTimeUnit;
    }

    public void setRevisitTimeUnit(String revisitTimeUnit) {
        this.revisitTimeUnit = revisitTimeUnit;
    }

    public String getRevisitStatus() {
        return revisitStatus;
    }

    public void setRevisitStatus(String revisitStatus) {
        this.revisitStatus = revisitStatus;
    }

    public List<Object> getMemberReturnVisitRecords() {
        return memberReturnVisitRecords;
    }

    public void setMemberReturnVisitRecords(List<Object> memberReturnVisitRecords) {
        this.memberReturnVisitRecords = memberReturnVisitRecords;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
