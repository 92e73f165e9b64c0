/*
 * Keeps two independent sets of fields in one class: the option group (title, id and option list)
 * and the chosen filter values (time range, area, group, store, keyword and status strings). No
 * method links the two sets; each getter returns its field as set, and each field is null on a new
 * object.
 */
package com.norbetro.online.model;

import java.util.List;

/**
 * The choices of a report or capture filter drawer: the groups of options it shows (titleName,
 * id, contentModels) and the filter it hands to its listener.
 */
public class FilterModel {
    private String titleName;
    /**
     * This is an Integer, so an unset id reads as null. Comparing two ids with == compares the
     * boxes, so equals is needed for values outside the cached range of -128 to 127.
     */
    private Integer id;
    private List<ContentModel> contentModels;

    /**
     * startTime and endTime are Long boxes, so null means no bound; the class keeps them as given,
     * with no check that start comes before end.
     */
    private Long startTime;
    private Long endTime;
    private String areaId;
    private String groupId;
    private String storeId;
    private String keyword;
    private String subType;
    private String status;
    private String patrolType;
    private String inspectStatus;

    public String getTitleName() { return titleName; }
    public void setTitleName(String titleName) { this.titleName = titleName; }
    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    /**
     * Returns the stored list itself rather than a copy, so any change a caller makes to it shows
     * in this model.
     */
    public List<ContentModel> getContentModels() { return contentModels; }
    public void setContentModels(List<ContentModel> contentModels) { this.contentModels = contentModels; }
    public Long getStartTime() { return startTime; }
    public void setStartTime(Long startTime) { this.startTime = startTime; }
    public Long getEndTime() { return endTime; }
    public void setEndTime(Long endTime) { this.endTime = endTime; }
    public String getAreaId() { return areaId; }
    public void setAreaId(String areaId) { this.areaId = areaId; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getStoreId() { return storeId; }
    public void setStoreId(String storeId) { this.storeId = storeId; }
    public String getKeyword() { return keyword; }
    public void setKeyword(String keyword) { this.keyword = keyword; }
    public String getSubType() { return subType; }
    public void setSubType(String subType) { this.subType = subType; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getPatrolType() { return patrolType; }
    public void setPatrolType(String patrolType) { this.patrolType = patrolType; }
    public String getInspectStatus() { return inspectStatus; }
    public void setInspectStatus(String inspectStatus) { this.inspectStatus = inspectStatus; }

    /** One option of a group: its text, the group id, and whether it is checked. */
    public static class ContentModel {
        private String contentName;
        private Integer id;
        /**
         * iselect starts false for each new option, because the constructor sets only the text and
         * the id.
         */
        private boolean iselect;

        /**
         * Both arguments are kept as given, and a null text or id is accepted.
         */
        public ContentModel(String contentName, Integer id) {
            this.contentName = contentName;
            this.id = id;
        }

        public String getContentName() { return contentName; }
        public void setContentName(String contentName) { this.contentName = contentName; }
        public Integer getId() { return id; }
        public void setId(Integer id) { this.id = id; }
        public boolean getIselect() { return iselect; }
        public void setIselect(boolean iselect) { this.iselect = iselect; }
    }
}
