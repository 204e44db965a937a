/* Stand-in for Realm, whose native core cannot load on the JVM: an in-memory database, one per Realm file path. */
package io.realm;

import android.util.JsonReader;

import com.elnotor.coloring.model.RealmBuild;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The managed RealmBuild: a stored row is an instance of this class, so its fields are the row.
 */
public class RealmBuildRealmProxy extends RealmBuild implements RealmObjectProxy {

    /**
     * The column info is ignored, where Realm's generated proxy uses it to find its columns in the
     * native row.
     */
    RealmBuildRealmProxy(ColumnInfo columnInfo) {
    }

    static Table initTable(ImplicitTransaction transaction) {
        return new Table(RealmBuild.class);
    }

    static ColumnInfo validateTable(ImplicitTransaction transaction) {
        transaction.getTable(RealmBuild.class);
        return new ColumnInfo();
    }

    static List<String> getFieldNames() {
        return new Table(RealmBuild.class).getFieldNames();
    }

    static String getTableName() {
        return "class_RealmBuild";
    }

    static RealmBuild copyOrUpdate(Realm realm, RealmBuild object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return realm.copyOrUpdate(RealmBuild.class, object, update);
    }

    static void insert(Realm realm, RealmBuild object, Map<RealmModel, Long> cache) {
        realm.copyOrUpdate(RealmBuild.class, object, false);
    }

    static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        while (objects.hasNext()) {
            insert(realm, (RealmBuild) objects.next(), cache);
        }
    }

    static void insertOrUpdate(Realm realm, RealmBuild object, Map<RealmModel, Long> cache) {
        realm.copyOrUpdate(RealmBuild.class, object, true);
    }

    static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        while (objects.hasNext()) {
            insertOrUpdate(realm, (RealmBuild) objects.next(), cache);
        }
    }

    /**
     * The app imports its JSON itself, so this form is not offered.
     */
    static RealmBuild createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) {
        throw new UnsupportedOperationException("Not offered by the in-memory Realm.");
    }

    static RealmBuild createUsingJsonStream(Realm realm, JsonReader reader) {
        throw new UnsupportedOperationException("Not offered by the in-memory Realm.");
    }

    static RealmBuild createDetachedCopy(RealmBuild object, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // maxDepth and the cache are ignored, though Realm uses them to bound and share copies of
        // linked objects.
        RealmBuild copy = new RealmBuild();
        new Table(RealmBuild.class).copy(object, copy);
        return copy;
    }
}
