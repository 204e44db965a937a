/* Stand-in for Realm, whose native core cannot load on the JVM: an in-memory database, one per Realm file path. */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T element);
}
