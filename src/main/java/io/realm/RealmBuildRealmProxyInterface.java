package io.realm;

/**
 * Field accessors for com.elnotor.coloring.model.RealmBuild.
 */
public interface RealmBuildRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public int realmGet$versionCode();
    public void realmSet$versionCode(int value);
    public String realmGet$os();
    public void realmSet$os(String value);
    public int realmGet$copyright();
    public void realmSet$copyright(int value);
}
