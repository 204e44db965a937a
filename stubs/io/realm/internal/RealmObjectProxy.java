/* Stand-in for Realm, whose native core cannot load on the JVM: an in-memory database, one per Realm file path. */
package io.realm.internal;

import io.realm.RealmModel;

/**
 * Marks a managed object: a proxy subclass of its model whose fields are the stored row.
 */
public interface RealmObjectProxy {
    class CacheData<E extends RealmModel> {
    }
}
