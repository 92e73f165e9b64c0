/*
 * Holds one contact as a Serializable bean that extends SortBase, so it can go wherever a SortBase
 * is taken; every field is a private value behind a plain getter and setter.
 */
package com.norbetro.online.retrofit.model;

import com.norbetro.online.model.SortBase;

import java.io.Serializable;
import java.util.List;

/** A user of the enterprise (contact list). */
public class ContactListModel extends SortBase implements Serializable {
    /**
     * id and uuid are two separate identifiers, and this class keeps no link between them.
     */
    private String id;
    private String uuid;
    private String nickname;
    private String faviconUrl;
    /**
     * A single departmentId and the departmentIds list are kept side by side; neither setter
     * updates the other, so they can disagree.
     */
    private String departmentId;
    private List<String> departmentIds;
    private List<String> roleIds;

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

    /**
     * Keeps the list reference passed in rather than a copy.
     */
    public void setRoleIds(List<String> roleIds) {
        this.roleIds = roleIds;
    }
}
