package com.elnotor.coloring.model;

import io.realm.RealmObject;
import io.realm.RealmTopicRealmProxyInterface;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;

@RealmClass
public class RealmTopic extends RealmObject implements RealmTopicRealmProxyInterface
{
    // <editor-fold desc="Properties">

    @PrimaryKey
    private String id;
    private String title;
    private String image;
    private boolean premium;
    @Index
    private int copyright;
    /**
     * A plain string with no link constraint, so Realm does not check that it names an existing
     * topic id.
     */
    @Index
    private String parentId;
    @Index
    private long updatedAt;
    @Index
    private Date modifiedAt;

    // </editor-fold>

    // <editor-fold desc="Public Methods">

    public RealmTopic() {
    }

    public String getId() {
        return this.realmGet$id();
    }

    public void setId(String id) {
        this.realmSet$id(id);
    }

    public String getTitle() {
        return this.realmGet$title();
    }

    public void setTitle(String title) {
        this.realmSet$title(title);
    }

    public String getImage() {
        return this.realmGet$image();
    }

    public void setImage(String image) {
        this.realmSet$image(image);
    }

    public String getParentId() {
        return this.realmGet$parentId();
    }

    public void setParentId(String parentId) {
        this.realmSet$parentId(parentId);
    }

    public boolean isPremium() {
        return this.realmGet$premium();
    }

    public void setPremium(boolean premium) {
        this.realmSet$premium(premium);
    }

    public int getCopyright() {
        return this.realmGet$copyright();
    }

    public void setCopyright(int copyright) {
        this.realmSet$copyright(copyright);
    }

    public long getUpdatedAt() {
        return this.realmGet$updatedAt();
    }

    public void setUpdatedAt(long updatedAt) {
        this.realmSet$updatedAt(updatedAt);
    }

    public Date getModifiedAt() {
        return this.realmGet$modifiedAt();
    }

    public void setModifiedAt(Date modifiedAt) {
        this.realmSet$modifiedAt(modifiedAt);
    }

    /**
     * Field-level accessors that the getters above delegate to; a managed proxy overrides them, so
     * the getters must keep calling these rather than the fields.
     */
    public int realmGet$copyright() {
        return this.copyright;
    }

    public String realmGet$id() {
        return this.id;
    }

    public String realmGet$image() {
        return this.image;
    }

    public Date realmGet$modifiedAt() {
        return this.modifiedAt;
    }

    public String realmGet$parentId() {
        return this.parentId;
    }

    public boolean realmGet$premium() {
        return this.premium;
    }

    public String realmGet$title() {
        return this.title;
    }

    public long realmGet$updatedAt() {
        return this.updatedAt;
    }

    public void realmSet$copyright(int copyright) {
        this.copyright = copyright;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$image(String image) {
        this.image = image;
    }

    public void realmSet$modifiedAt(Date modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void realmSet$parentId(String parentId) {
        this.parentId = parentId;
    }

    public void realmSet$premium(boolean premium) {
        this.premium = premium;
    }

    public void realmSet$title(String title) {
        this.title = title;
    }

    public void realmSet$updatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    // </editor-fold>
}
