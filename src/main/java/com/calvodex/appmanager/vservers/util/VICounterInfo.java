package com.calvodex.appmanager.vservers.util;

/** One vSphere performance counter: id, group.name.rollup name and roll-up type. */
public class VICounterInfo {

    public int id;
    public String name;
    public String rollupType;

    public VICounterInfo(int id, String name, String rollupType) {
        this.id = id;
        this.name = name;
        this.rollupType = rollupType;
    }
}
