/* Stand-in for Realm, whose native core cannot load on the JVM: an in-memory database, one per Realm file path. */
package io.realm.internal;

/**
 * What a managed object knows of its table's columns. Fields are read by name here, so it holds
 * nothing.
 */
public class ColumnInfo {
}
