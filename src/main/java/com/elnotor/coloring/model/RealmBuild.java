package com.elnotor.coloring.model;

import io.realm.RealmBuildRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class RealmBuild extends RealmObject implements RealmBuildRealmProxyInterface
{
    // <editor-fold desc="Properties">

    @PrimaryKey
    private String id;
    private String os;
    private int versionCode;
    private int copyright;

    // </editor-fold>

    // <editor-fold desc="Public Methods">

    public RealmBuild() {
    }

    public String getId() {
        return this.realmGet$id();
    }

    public void setId(String id) {
        this.realmSet$id(id);
    }

    public String getOs() {
        return this.realmGet$os();
    }

    public void setOs(String os) {
        this.realmSet$os(os);
    }

    public int getVersionCode() {
        return this.realmGet$versionCode();
    }

    public void setVersionCode(int versionCode) {
        this.realmSet$versionCode(versionCode);
    }

    public int getCopyright() {
        return this.realmGet$copyright();
    }

    public void setCopyright(int copyright) {
        this.realmSet$copyright(copyright);
    }

    /**
     * The public getters above call these rather than the fields, so a managed proxy's overrides
     * are the ones used.
     */
    public int realmGet$copyright() {
        return this.copyright;
    }

    public String realmGet$id() {
        return this.id;
    }

    public String realmGet$os() {
        return this.os;
    }

    public int realmGet$versionCode() {
        return this.versionCode;
    }

    public void realmSet$copyright(int copyright) {
        this.copyright = copyright;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$os(String os) {
        this.os = os;
    }

    public void realmSet$versionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    // </editor-fold>
}
