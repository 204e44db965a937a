/*
 * Routes each Realm schema and object operation to the proxy class of one of four models
 * (RealmTopic, RealmPalette, RealmPicture and RealmBuild) by comparing the model class against
 * each in turn. Table setup goes through createTable or validateTable, object writes through
 * copyOrUpdate, insert and insertOrUpdate, and JSON reads or detached copies through the create
 * methods. For an object argument the class is taken from the object itself, stepping up to the
 * superclass when the object is a RealmObjectProxy. Any class outside the four ends in the
 * exception from getMissingProxyClassException.
 */
package io.realm;

import android.util.JsonReader;

import com.elnotor.coloring.model.RealmBuild;
import com.elnotor.coloring.model.RealmPalette;
import com.elnotor.coloring.model.RealmPicture;
import com.elnotor.coloring.model.RealmTopic;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation marks this mediator as a Realm module; getModelClasses reports exactly the four
 * models that every branch chain below handles.
 */
@RealmModule
class ColoringRealmModuleMediator extends RealmProxyMediator {

    /**
     * Built once in the static block and wrapped unmodifiable, so every caller of getModelClasses
     * shares this one set and cannot add or remove models through it.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>();
        modelClasses.add(RealmTopic.class);
        modelClasses.add(RealmPalette.class);
        modelClasses.add(RealmPicture.class);
        modelClasses.add(RealmBuild.class);
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Creates the table for one model class inside the given transaction by delegating to that
     * model's proxy initTable. The comparisons use equals, so only the exact class matches; a
     * subclass of a model falls through to the thrown exception.
     */
    @Override
    public Table createTable(Class<? extends RealmModel> clazz, ImplicitTransaction transaction) {
        checkClass(clazz);

        if (clazz.equals(RealmTopic.class)) {
            return RealmTopicRealmProxy.initTable(transaction);
        } else if (clazz.equals(RealmPalette.class)) {
            return RealmPaletteRealmProxy.initTable(transaction);
        } else if (clazz.equals(RealmPicture.class)) {
            return RealmPictureRealmProxy.initTable(transaction);
        } else if (clazz.equals(RealmBuild.class)) {
            return RealmBuildRealmProxy.initTable(transaction);
        } else {
            // Reached for any class other than the four; no table is returned in that case, the
            // exception is thrown instead.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Delegates to the proxy's validateTable for the same transaction and returns its ColumnInfo,
     * the same type newInstance takes when it builds a proxy object.
     */
    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, ImplicitTransaction transaction) {
        checkClass(clazz);

        if (clazz.equals(RealmTopic.class)) {
            return RealmTopicRealmProxy.validateTable(transaction);
        } else if (clazz.equals(RealmPalette.class)) {
            return RealmPaletteRealmProxy.validateTable(transaction);
        } else if (clazz.equals(RealmPicture.class)) {
            return RealmPictureRealmProxy.validateTable(transaction);
        } else if (clazz.equals(RealmBuild.class)) {
            return RealmBuildRealmProxy.validateTable(transaction);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Field names and the table name come from static methods on each proxy class, so these two
     * lookups need no transaction and no object.
     */
    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(RealmTopic.class)) {
            return RealmTopicRealmProxy.getFieldNames();
        } else if (clazz.equals(RealmPalette.class)) {
            return RealmPaletteRealmProxy.getFieldNames();
        } else if (clazz.equals(RealmPicture.class)) {
            return RealmPictureRealmProxy.getFieldNames();
        } else if (clazz.equals(RealmBuild.class)) {
            return RealmBuildRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Same four-way dispatch as getFieldNames, returning the proxy's table name; an unknown class
     * throws rather than returning null.
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(RealmTopic.class)) {
            return RealmTopicRealmProxy.getTableName();
        } else if (clazz.equals(RealmPalette.class)) {
            return RealmPaletteRealmProxy.getTableName();
        } else if (clazz.equals(RealmPicture.class)) {
            return RealmPictureRealmProxy.getTableName();
        } else if (clazz.equals(RealmBuild.class)) {
            return RealmBuildRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds a proxy object bound to the given ColumnInfo and returns it through clazz.cast, which
     * throws ClassCastException unless the proxy is an instance of E, so each proxy has to be a
     * subtype of its model.
     */
    @Override
     public <E extends RealmModel> E newInstance(Class<E> clazz, ColumnInfo columnInfo) {
        checkClass(clazz);

        if (clazz.equals(RealmTopic.class)) {
            return clazz.cast(new RealmTopicRealmProxy(columnInfo));
        } else if (clazz.equals(RealmPalette.class)) {
            return clazz.cast(new RealmPaletteRealmProxy(columnInfo));
        } else if (clazz.equals(RealmPicture.class)) {
            return clazz.cast(new RealmPictureRealmProxy(columnInfo));
        } else if (clazz.equals(RealmBuild.class)) {
            return clazz.cast(new RealmBuildRealmProxy(columnInfo));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the shared unmodifiable set itself, not a copy, so repeated calls give the same
     * instance.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Skips checkClass and takes the class from obj instead. Example: a RealmTopicRealmProxy
     * resolves to its superclass RealmTopic, while a plain new RealmTopic() resolves to RealmTopic
     * directly, so both reach the first branch. The update flag and cache go to the proxy's
     * copyOrUpdate unchanged.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (obj instanceof RealmObjectProxy)
            ? (Class<E>) obj.getClass().getSuperclass()
            : (Class<E>) obj.getClass();

        if (clazz.equals(RealmTopic.class)) {
            return clazz.cast(RealmTopicRealmProxy.copyOrUpdate(realm, (RealmTopic) obj, update, cache));
        } else if (clazz.equals(RealmPalette.class)) {
            return clazz.cast(RealmPaletteRealmProxy.copyOrUpdate(realm, (RealmPalette) obj, update, cache));
        } else if (clazz.equals(RealmPicture.class)) {
            return clazz.cast(RealmPictureRealmProxy.copyOrUpdate(realm, (RealmPicture) obj, update, cache));
        } else if (clazz.equals(RealmBuild.class)) {
            return clazz.cast(RealmBuildRealmProxy.copyOrUpdate(realm, (RealmBuild) obj, update, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a single object, resolving its class the same way as copyOrUpdate; the caller's
     * cache is passed through to the proxy unchanged.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
         @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy)
            ? object.getClass().getSuperclass()
            : object.getClass());

        if (clazz.equals(RealmTopic.class)) {
            RealmTopicRealmProxy.insert(realm, (RealmTopic) object, cache);
        } else if (clazz.equals(RealmPalette.class)) {
            RealmPaletteRealmProxy.insert(realm, (RealmPalette) object, cache);
        } else if (clazz.equals(RealmPicture.class)) {
            RealmPictureRealmProxy.insert(realm, (RealmPicture) object, cache);
        } else if (clazz.equals(RealmBuild.class)) {
            RealmBuildRealmProxy.insert(realm, (RealmBuild) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a batch whose class is decided by its first element alone. The first object goes
     * through the single-object proxy insert and the rest through the proxy's iterator overload,
     * both with one shared cache. For an empty collection neither block runs and nothing is
     * inserted.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
         Iterator<? extends RealmModel> iterator = objects.iterator();
         Class<RealmModel> clazz = null;
         // IdentityHashMap keys by reference, not equals, so two distinct objects that compare
         // equal still get separate entries; the initial capacity is the batch size.
         Map<RealmModel, Long> cache = new IdentityHashMap<RealmModel, Long>(objects.size());

         if (iterator.hasNext()) {
             RealmModel object = iterator.next();
             clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy)
                ? object.getClass().getSuperclass()
                : object.getClass());

             if (clazz.equals(RealmTopic.class)) {
                 RealmTopicRealmProxy.insert(realm, (RealmTopic) object, cache);
             } else if (clazz.equals(RealmPalette.class)) {
                 RealmPaletteRealmProxy.insert(realm, (RealmPalette) object, cache);
             } else if (clazz.equals(RealmPicture.class)) {
                 RealmPictureRealmProxy.insert(realm, (RealmPicture) object, cache);
             } else if (clazz.equals(RealmBuild.class)) {
                 RealmBuildRealmProxy.insert(realm, (RealmBuild) object, cache);
             } else {
                 throw getMissingProxyClassException(clazz);
             }
         }
         // Runs only after the first block, so clazz is already set here; with a single element
         // the iterator is exhausted and this block is skipped.
         if (iterator.hasNext()) {
             if (clazz.equals(RealmTopic.class)) {
                 RealmTopicRealmProxy.insert(realm, iterator, cache);
             } else if (clazz.equals(RealmPalette.class)) {
                 RealmPaletteRealmProxy.insert(realm, iterator, cache);
             } else if (clazz.equals(RealmPicture.class)) {
                 RealmPictureRealmProxy.insert(realm, iterator, cache);
             } else if (clazz.equals(RealmBuild.class)) {
                 RealmBuildRealmProxy.insert(realm, iterator, cache);
             } else {
                 throw getMissingProxyClassException(clazz);
             }
         }
     }

    /**
     * Single-object counterpart of insert that calls the proxy's insertOrUpdate; class resolution
     * and cache handling match insert.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
         @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy)
            ? obj.getClass().getSuperclass()
            : obj.getClass());

        if (clazz.equals(RealmTopic.class)) {
            RealmTopicRealmProxy.insertOrUpdate(realm, (RealmTopic) obj, cache);
        } else if (clazz.equals(RealmPalette.class)) {
            RealmPaletteRealmProxy.insertOrUpdate(realm, (RealmPalette) obj, cache);
        } else if (clazz.equals(RealmPicture.class)) {
            RealmPictureRealmProxy.insertOrUpdate(realm, (RealmPicture) obj, cache);
        } else if (clazz.equals(RealmBuild.class)) {
            RealmBuildRealmProxy.insertOrUpdate(realm, (RealmBuild) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Batch form with the same first-element rule as the batch insert: one object through the
     * single call, the remainder through the proxy's iterator overload, sharing one identity-keyed
     * cache.
     */
    @Override
     public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
         Iterator<? extends RealmModel> iterator = objects.iterator();
         Class<RealmModel> clazz = null;
         Map<RealmModel, Long> cache = new IdentityHashMap<RealmModel, Long>(objects.size());

         if (iterator.hasNext()) {
             RealmModel object = iterator.next();
             clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy)
                ? object.getClass().getSuperclass()
                : object.getClass());

             if (clazz.equals(RealmTopic.class)) {
                 RealmTopicRealmProxy.insertOrUpdate(realm, (RealmTopic) object, cache);
             } else if (clazz.equals(RealmPalette.class)) {
                 RealmPaletteRealmProxy.insertOrUpdate(realm, (RealmPalette) object, cache);
             } else if (clazz.equals(RealmPicture.class)) {
                 RealmPictureRealmProxy.insertOrUpdate(realm, (RealmPicture) object, cache);
             } else if (clazz.equals(RealmBuild.class)) {
                 RealmBuildRealmProxy.insertOrUpdate(realm, (RealmBuild) object, cache);
             } else {
                 throw getMissingProxyClassException(clazz);
             }
         }
         // Example: a list of three RealmPalette objects sends the first to insertOrUpdate(realm,
         // object, cache) and the other two through insertOrUpdate(realm, iterator, cache).
         if (iterator.hasNext()) {
             if (clazz.equals(RealmTopic.class)) {
                 RealmTopicRealmProxy.insertOrUpdate(realm, iterator, cache);
             } else if (clazz.equals(RealmPalette.class)) {
                 RealmPaletteRealmProxy.insertOrUpdate(realm, iterator, cache);
             } else if (clazz.equals(RealmPicture.class)) {
                 RealmPictureRealmProxy.insertOrUpdate(realm, iterator, cache);
             } else if (clazz.equals(RealmBuild.class)) {
                 RealmBuildRealmProxy.insertOrUpdate(realm, iterator, cache);
             } else {
                 throw getMissingProxyClassException(clazz);
             }
         }
     }

    /**
     * Builds or updates an object of the requested class from a JSONObject; unlike the object
     * methods, the class comes from the clazz argument, and a JSONException from the proxy
     * propagates to the caller.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        checkClass(clazz);

        if (clazz.equals(RealmTopic.class)) {
            return clazz.cast(RealmTopicRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(RealmPalette.class)) {
            return clazz.cast(RealmPaletteRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(RealmPicture.class)) {
            return clazz.cast(RealmPictureRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(RealmBuild.class)) {
            return clazz.cast(RealmBuildRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reads one object from an android.util.JsonReader through the model's proxy; an IOException
     * raised while reading propagates, and no update flag is passed to the proxy.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        checkClass(clazz);

        if (clazz.equals(RealmTopic.class)) {
            return clazz.cast(RealmTopicRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(RealmPalette.class)) {
            return clazz.cast(RealmPaletteRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(RealmPicture.class)) {
            return clazz.cast(RealmPictureRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(RealmBuild.class)) {
            return clazz.cast(RealmBuildRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Always takes the superclass, so realmObject is expected to be a proxy instance; a
     * RealmPictureRealmProxy argument resolves to RealmPicture. The copy starts at depth 0 with
     * maxDepth as its limit, and the cache is handed to the proxy as given.
     */
    @Override
     public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(RealmTopic.class)) {
            return clazz.cast(RealmTopicRealmProxy.createDetachedCopy((RealmTopic) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(RealmPalette.class)) {
            return clazz.cast(RealmPaletteRealmProxy.createDetachedCopy((RealmPalette) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(RealmPicture.class)) {
            return clazz.cast(RealmPictureRealmProxy.createDetachedCopy((RealmPicture) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(RealmBuild.class)) {
            return clazz.cast(RealmBuildRealmProxy.createDetachedCopy((RealmBuild) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
     }

    /**
     * Constant true; no state in this class affects it.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }

}
