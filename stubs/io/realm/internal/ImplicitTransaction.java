/* Stand-in for Realm, whose native core cannot load on the JVM: an in-memory database, one per Realm file path. */
package io.realm.internal;

import io.realm.RealmModel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The shared state of one Realm file: its tables, made through the module's mediator when the
 * file is first opened, and the callbacks that live results leave to hear of each commit. Every
 * Realm instance of the file, on any thread, reads and writes it under its lock.
 */
public class ImplicitTransaction {
    private static final Map<String, ImplicitTransaction> transactions = new HashMap<>();

    private final Map<Class<?>, Table> tables = new HashMap<>();
    private final List<WeakReference<Runnable>> commitListeners = new CopyOnWriteArrayList<>();

    public static synchronized ImplicitTransaction open(String path, RealmProxyMediator mediator) {
        ImplicitTransaction transaction = transactions.get(path);
        if (transaction == null) {
            transaction = new ImplicitTransaction();
            for (Class<? extends RealmModel> clazz : mediator.getModelClasses()) {
                transaction.tables.put(clazz, mediator.createTable(clazz, transaction));
            }
            transactions.put(path, transaction);
        }
        return transaction;
    }

    public Table getTable(Class<?> clazz) {
        Table table = tables.get(clazz);
        if (table == null) {
            throw new IllegalArgumentException(clazz + " is not part of the schema for this Realm.");
        }
        return table;
    }

    /**
     * The listener is held weakly: its owner keeps it for as long as it wants to hear.
     */
    public void addCommitListener(Runnable listener) {
        commitListeners.add(new WeakReference<>(listener));
    }

    public void notifyCommit() {
        for (WeakReference<Runnable> reference : commitListeners) {
            Runnable listener = reference.get();
            if (listener == null) {
                commitListeners.remove(reference);
            } else {
                listener.run();
            }
        }
    }
}
