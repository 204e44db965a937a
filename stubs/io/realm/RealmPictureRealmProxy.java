/* Stand-in for Realm, whose native core cannot load on the JVM: an in-memory database, one per Realm file path. */
package io.realm;

import android.util.JsonReader;

import com.elnotor.coloring.model.RealmPicture;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The managed RealmPicture: a stored row is an instance of this class, so its fields are the row.
 */
public class RealmPictureRealmProxy extends RealmPicture implements RealmObjectProxy {

    RealmPictureRealmProxy(ColumnInfo columnInfo) {
    }

    static Table initTable(ImplicitTransaction transaction) {
        return new Table(RealmPicture.class);
    }

    /**
     * Realm checks the stored schema against the model here and can demand a migration; this stub
     * only checks that the class has a table, then returns an empty ColumnInfo.
     */
    static ColumnInfo validateTable(ImplicitTransaction transaction) {
        transaction.getTable(RealmPicture.class);
        return new ColumnInfo();
    }

    static List<String> getFieldNames() {
        return new Table(RealmPicture.class).getFieldNames();
    }

    static String getTableName() {
        return "class_RealmPicture";
    }

    static RealmPicture copyOrUpdate(Realm realm, RealmPicture object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return realm.copyOrUpdate(RealmPicture.class, object, update);
    }

    static void insert(Realm realm, RealmPicture object, Map<RealmModel, Long> cache) {
        realm.copyOrUpdate(RealmPicture.class, object, false);
    }

    static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        while (objects.hasNext()) {
            insert(realm, (RealmPicture) objects.next(), cache);
        }
    }

    static void insertOrUpdate(Realm realm, RealmPicture object, Map<RealmModel, Long> cache) {
        realm.copyOrUpdate(RealmPicture.class, object, true);
    }

    static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        while (objects.hasNext()) {
            insertOrUpdate(realm, (RealmPicture) objects.next(), cache);
        }
    }

    /**
     * The app imports its JSON itself, so this form is not offered.
     */
    static RealmPicture createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) {
        // Realm's own proxy builds and stores an object from the JSON here; this stub always
        // throws UnsupportedOperationException instead.
        throw new UnsupportedOperationException("Not offered by the in-memory Realm.");
    }

    static RealmPicture createUsingJsonStream(Realm realm, JsonReader reader) {
        throw new UnsupportedOperationException("Not offered by the in-memory Realm.");
    }

    static RealmPicture createDetachedCopy(RealmPicture object, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        RealmPicture copy = new RealmPicture();
        new Table(RealmPicture.class).copy(object, copy);
        return copy;
    }
}
