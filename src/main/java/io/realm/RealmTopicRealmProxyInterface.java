/*
 * Declares paired get and set accessors for each stored field of a topic record; it matches the
 * picture interface but drops topics and adds parentId.
 */
package io.realm;

import java.util.Date;

public interface RealmTopicRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    /**
     * parentId is a second String key beside id.
     */
    public String realmGet$parentId();
    public void realmSet$parentId(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$image();
    public void realmSet$image(String value);
    public int realmGet$copyright();
    public void realmSet$copyright(int value);
    public boolean realmGet$premium();
    public void realmSet$premium(boolean value);
    public long realmGet$updatedAt();
    public void realmSet$updatedAt(long value);
    public Date realmGet$modifiedAt();
    public void realmSet$modifiedAt(Date value);
}
