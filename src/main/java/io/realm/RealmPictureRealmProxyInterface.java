/*
 * Declares paired get and set accessors, one pair per stored field of a picture record, covering
 * text fields, an int, a boolean flag and two timestamps; callers read and write each field only
 * through these pairs.
 */
package io.realm;

import java.util.Date;

public interface RealmPictureRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$image();
    public void realmSet$image(String value);
    public String realmGet$topics();
    public void realmSet$topics(String value);
    public int realmGet$copyright();
    public void realmSet$copyright(int value);
    public boolean realmGet$premium();
    public void realmSet$premium(boolean value);
    /**
     * The timestamps differ in type: updatedAt is a primitive long that cannot be null, while
     * modifiedAt below is a Date reference that can hold null.
     */
    public long realmGet$updatedAt();
    public void realmSet$updatedAt(long value);
    public Date realmGet$modifiedAt();
    public void realmSet$modifiedAt(Date value);
}
