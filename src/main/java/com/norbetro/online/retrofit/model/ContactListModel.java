package com.norbetro.online.retrofit.model;

import java.io.Serializable;
import java.util.List;

/** A user of the enterprise (contact list). */
public class ContactListModel implements Serializable {
    private String id;
    private String uuid;
    private String nickname;
    private String faviconUrl;
    private String departmentId;
    private List<String> departmentIds;
    private List<String> roleIds;
    private String sortLetters;
    private String sortKey;
    private boolean isSortFirst;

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFaviconUrl() {
        return faviconUrl;
    }

    public void setFaviconUrl(String faviconUrl) {
        this.faviconUrl = faviconUrl;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public List<String> getDepartmentIds() {
        return departmentIds;
    }

    public void setDepartmentIds(List<String> departmentIds) {
        this.departmentIds = departmentIds;
    }

    public List<String> getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(List<String> roleIds) {
        this.roleIds = roleIds;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public boolean isSortFirst() {
        return isSortFirst;
    }

    public void setSortFirst(boolean isSortFirst) {
        this.isSortFirst = isSortFirst;
    }
}
