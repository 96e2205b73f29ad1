/*
 * Plain data holder for one launcher category: an id, a name and the list of its apps, with no
 * checks in the setters; the list stays null until setApks is called.
 */
package com.melnofen.easytv.launcher.entity;

import java.util.List;

public class Category {
    private int id;
    private String name;
    
    private List<Apk> apks;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Apk> getApks() {
        return apks;
    }

    public void setApks(List<Apk> apks) {
        this.apks = apks;
    }
}
