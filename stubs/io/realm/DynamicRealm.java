/* Stand-in for Realm, whose native core cannot load on the JVM: an in-memory database, one per Realm file path. */
package io.realm;

/**
 * Handed to migrations. The in-memory store starts empty on every run, so no migration runs.
 */
public class DynamicRealm {
}
