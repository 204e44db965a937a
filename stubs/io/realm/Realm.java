/* Stand-in for Realm, whose native core cannot load on the JVM: an in-memory database, one per Realm file path. */
package io.realm;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One open instance of a Realm file. Every instance of the same file shares its store; a commit on
 * any thread makes the live results of every thread refresh and call their listeners.
 */
public class Realm {
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final ImplicitTransaction transaction;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.transaction = ImplicitTransaction.open(configuration.getPath(), configuration.getMediator());
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration() first.");
        }
        return new Realm(defaultConfiguration);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Runs the transaction under the store's lock, then tells the live results of the commit.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (this.transaction) {
            transaction.execute(this);
        }
        this.transaction.notifyCommit();
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return configuration.getMediator().copyOrUpdate(this, object, true, new HashMap<RealmModel, RealmObjectProxy>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(copyToRealmOrUpdate(object));
        }
        return managed;
    }

    /**
     * Nothing is held open: the store lives on for the other instances of the file.
     */
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    ImplicitTransaction getTransaction() {
        return transaction;
    }

    /**
     * Called by the proxies: the row with the object's primary key takes its values, or a new
     * managed object made through the mediator does.
     */
    <E extends RealmModel> E copyOrUpdate(Class<E> clazz, E object, boolean update) {
        synchronized (transaction) {
            Table table = transaction.getTable(clazz);
            E managed = clazz.cast(table.findByPrimaryKey(object));
            if (managed == null) {
                RealmProxyMediator mediator = configuration.getMediator();
                managed = mediator.newInstance(clazz, mediator.validateTable(clazz, transaction));
                table.copy(object, managed);
                table.add(managed);
            } else if (!update) {
                throw new IllegalArgumentException("Primary key value already exists: " + clazz.getSimpleName());
            } else {
                table.copy(object, managed);
            }
            return managed;
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
