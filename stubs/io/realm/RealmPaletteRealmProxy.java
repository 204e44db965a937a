/* Stand-in for Realm, whose native core cannot load on the JVM: an in-memory database, one per Realm file path. */
package io.realm;

import android.util.JsonReader;

import com.elnotor.coloring.model.RealmPalette;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The managed RealmPalette: a stored row is an instance of this class, so its fields are the row.
 */
public class RealmPaletteRealmProxy extends RealmPalette implements RealmObjectProxy {

    RealmPaletteRealmProxy(ColumnInfo columnInfo) {
    }

    static Table initTable(ImplicitTransaction transaction) {
        return new Table(RealmPalette.class);
    }

    /**
     * Realm checks the stored schema against the model here and can demand a migration; this stub
     * only checks that the class has a table, then returns an empty ColumnInfo.
     */
    static ColumnInfo validateTable(ImplicitTransaction transaction) {
        transaction.getTable(RealmPalette.class);
        return new ColumnInfo();
    }

    static List<String> getFieldNames() {
        return new Table(RealmPalette.class).getFieldNames();
    }

    static String getTableName() {
        return "class_RealmPalette";
    }

    static RealmPalette copyOrUpdate(Realm realm, RealmPalette object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return realm.copyOrUpdate(RealmPalette.class, object, update);
    }

    static void insert(Realm realm, RealmPalette object, Map<RealmModel, Long> cache) {
        realm.copyOrUpdate(RealmPalette.class, object, false);
    }

    static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        while (objects.hasNext()) {
            insert(realm, (RealmPalette) objects.next(), cache);
        }
    }

    static void insertOrUpdate(Realm realm, RealmPalette object, Map<RealmModel, Long> cache) {
        realm.copyOrUpdate(RealmPalette.class, object, true);
    }

    static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        while (objects.hasNext()) {
            insertOrUpdate(realm, (RealmPalette) objects.next(), cache);
        }
    }

    /**
     * The app imports its JSON itself, so this form is not offered.
     */
    static RealmPalette createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) {
        // Realm's own proxy builds and stores an object from the JSON here; this stub always
        // throws UnsupportedOperationException instead.
        throw new UnsupportedOperationException("Not offered by the in-memory Realm.");
    }

    static RealmPalette createUsingJsonStream(Realm realm, JsonReader reader) {
        throw new UnsupportedOperationException("Not offered by the in-memory Realm.");
    }

    static RealmPalette createDetachedCopy(RealmPalette object, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        RealmPalette copy = new RealmPalette();
        new Table(RealmPalette.class).copy(object, copy);
        return copy;
    }
}
