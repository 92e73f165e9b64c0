/*
 * Serializable holder for one enterprise tag: five string fields with plain getters and setters.
 * Nothing is checked or derived, so any field stays null until it is set.
 */
package com.norbetro.online.entity;

import java.io.Serializable;

/** A tag of the enterprise, with its key and value. */
public class SelfTagModel implements Serializable {
    private String id;
    private String uuid;
    private String name;
    /**
     * key and value are stored exactly as given, and no setter touches another field.
     */
    private String key;
    private String value;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
