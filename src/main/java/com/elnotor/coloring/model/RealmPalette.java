/*
 * Realm model for a named color palette. Its colors are stored as one comma-separated string of
 * color codes, alongside premium and enabled flags and an update time, with enabled indexed for
 * queries. getColorList parses that string into ARGB ints and caches the result in a field Realm
 * does not persist. Public accessors go through the realmGet$/realmSet$ pair of the proxy
 * interface, which a managed object's proxy overrides.
 */
package com.elnotor.coloring.model;

import android.graphics.Color;

import io.realm.RealmObject;
import io.realm.RealmPaletteRealmProxyInterface;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.ArrayList;
import java.util.List;

@RealmClass
public class RealmPalette extends RealmObject implements RealmPaletteRealmProxyInterface
{
    // <editor-fold desc="Properties">

    @PrimaryKey
    private String id;
    private String title;
    /**
     * Comma-separated color strings such as "#112233,#445566", each later parsed by
     * Color.parseColor.
     */
    private String colors;
    private boolean premium;
    @Index
    private boolean enabled;
    private long updatedAt;
    @Ignore
    private List<Integer> colorList;

    // </editor-fold>

    // <editor-fold desc="Public Methods">

    public RealmPalette() {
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

    public String getColors() {
        return this.realmGet$colors();
    }

    public void setColors(String colors) {
        this.realmSet$colors(colors);
        // Clearing the cache makes the next getColorList parse the new string.
        this.colorList = null;
    }

    public boolean isPremium() {
        return this.realmGet$premium();
    }

    public void setPremium(boolean premium) {
        this.realmSet$premium(premium);
    }

    public boolean isEnabled() {
        return this.realmGet$enabled();
    }

    public void setEnabled(boolean enabled) {
        this.realmSet$enabled(enabled);
    }

    public long getUpdatedAt() {
        return this.realmGet$updatedAt();
    }

    public void setUpdatedAt(long updatedAt) {
        this.realmSet$updatedAt(updatedAt);
    }

    /**
     * Returns null when colors is null. Otherwise the comma list is parsed once, and that cached
     * list is returned on later calls until setColors.
     */
    public List<Integer> getColorList() {
        if (this.getColors() == null)
        {
            return null;
        }
        else
        {
            if (colorList == null)
            {
                // split keeps surrounding spaces, so an entry like " #445566" reaches parseColor
                // unchanged and makes it throw IllegalArgumentException; "#112233,#445566" yields
                // a list of two ints.
                String[] colorStringArray = this.getColors().split(",");
                colorList = new ArrayList<>(colorStringArray.length);
                for (String colorString : colorStringArray) {
                    colorList.add(Color.parseColor(colorString));
                }
            }
        }

        return colorList;
    }

    public String realmGet$colors() {
        return this.colors;
    }

    public boolean realmGet$enabled() {
        return this.enabled;
    }

    public String realmGet$id() {
        return this.id;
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

    /**
     * Writing here directly does not clear colorList; only setColors does.
     */
    public void realmSet$colors(String colors) {
        this.colors = colors;
    }

    public void realmSet$enabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void realmSet$id(String id) {
        this.id = id;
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
