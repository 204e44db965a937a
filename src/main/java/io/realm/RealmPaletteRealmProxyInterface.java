/*
 * Declares paired getters and setters for six RealmPalette fields: String id, title and colors,
 * boolean enabled and premium, and a long updatedAt, each named with a realmGet$ or realmSet$
 * prefix.
 */
package io.realm;

/**
 * Field accessors for com.elnotor.coloring.model.RealmPalette.
 */
public interface RealmPaletteRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$colors();
    public void realmSet$colors(String value);
    public boolean realmGet$enabled();
    public void realmSet$enabled(boolean value);
    public boolean realmGet$premium();
    public void realmSet$premium(boolean value);
    public long realmGet$updatedAt();
    public void realmSet$updatedAt(long value);
}
