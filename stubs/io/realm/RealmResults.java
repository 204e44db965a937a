/* Stand-in for Realm, whose native core cannot load on the JVM: an in-memory database, one per Realm file path. */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Live results: made on a thread with a looper, they take the query's new matches on that thread
 * after every commit, on any thread, and then call their change listeners there.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private volatile List<E> objects;
    // Held here, since the store holds it weakly: it lives as long as these results.
    private Runnable commitListener;

    RealmResults(final RealmQuery<E> query, final String[] sortFields, final Sort[] sortOrders) {
        objects = query.find(sortFields, sortOrders);
        Looper looper = Looper.myLooper();
        if (looper != null) {
            final Handler handler = new Handler(looper);
            final Runnable refresh = new Runnable() {
                @Override
                public void run() {
                    objects = query.find(sortFields, sortOrders);
                    for (RealmChangeListener<RealmResults<E>> listener : listeners) {
                        listener.onChange(RealmResults.this);
                    }
                }
            };
            commitListener = new Runnable() {
                @Override
                public void run() {
                    handler.post(refresh);
                }
            };
            query.getTransaction().addCommitListener(commitListener);
        }
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
    }
}
