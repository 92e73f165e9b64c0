/*
 * Holds one menu group of the home page configuration (id, type, name and its MenuBean list), each
 * field behind a plain getter and setter with no checks.
 */
package com.norbetro.online.retrofit.model.appowner;

import java.io.Serializable;
import java.util.List;

/** A menu group of the home page configuration. */
public class AppHomeConfigModel implements Serializable {
    private String id;
    private String type;
    private String name;
    private List<MenuBean> menus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it show up in this
     * group; null until setMenus is called.
     */
    public List<MenuBean> getMenus() {
        return menus;
    }

    public void setMenus(List<MenuBean> menus) {
        this.menus = menus;
    }
}
