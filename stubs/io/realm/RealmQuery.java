/* Stand-in for Realm, whose native core cannot load on the JVM: an in-memory database, one per Realm file path. */
package io.realm;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Conditions on fields named as in the model; all of them must hold. Sorting puts null first.
 */
public class RealmQuery<E extends RealmModel> {
    private interface Condition {
        boolean matches(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object fieldValue) {
                return fieldValue == null;
            }
        });
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object fieldValue) {
                return fieldValue != null;
            }
        });
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, final int value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object fieldValue) {
                return fieldValue != null && ((Number) fieldValue).longValue() >= value;
            }
        });
    }

    public RealmQuery<E> contains(String fieldName, final String value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object fieldValue) {
                return fieldValue != null && ((String) fieldValue).contains(value);
            }
        });
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        final List<String> valueList = Arrays.asList(values);
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object fieldValue) {
                return valueList.contains(fieldValue);
            }
        });
    }

    public long count() {
        return find(new String[0], new Sort[0]).size();
    }

    /**
     * The largest value of a numeric field, as a Long, or null when no object matches.
     */
    public Number max(String fieldName) {
        Long max = null;
        Table table = realm.getTransaction().getTable(clazz);
        for (E object : find(new String[0], new Sort[0])) {
            Number value = (Number) table.get(object, fieldName);
            if (value != null && (max == null || value.longValue() > max)) {
                max = value.longValue();
            }
        }
        return max;
    }

    public E findFirst() {
        List<E> objects = find(new String[0], new Sort[0]);
        return objects.isEmpty() ? null : objects.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, new String[0], new Sort[0]);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return new RealmResults<>(this, new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    public RealmResults<E> findAllSorted(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return new RealmResults<>(this, new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    ImplicitTransaction getTransaction() {
        return realm.getTransaction();
    }

    /**
     * The objects that match now, sorted by the fields in turn.
     */
    List<E> find(final String[] sortFields, final Sort[] sortOrders) {
        ImplicitTransaction transaction = realm.getTransaction();
        final Table table = transaction.getTable(clazz);
        List<E> objects = new ArrayList<>();
        synchronized (transaction) {
            rows:
            for (Object row : table.getRows()) {
                for (int i = 0; i < conditions.size(); i++) {
                    if (!conditions.get(i).matches(table.get(row, fieldNames.get(i)))) {
                        continue rows;
                    }
                }
                objects.add(clazz.cast(row));
            }
        }
        Collections.sort(objects, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E left, E right) {
                for (int i = 0; i < sortFields.length; i++) {
                    Comparable<Object> leftValue = (Comparable<Object>) table.get(left, sortFields[i]);
                    Object rightValue = table.get(right, sortFields[i]);
                    int result = leftValue == null ? (rightValue == null ? 0 : -1)
                            : (rightValue == null ? 1 : leftValue.compareTo(rightValue));
                    if (result != 0) {
                        return sortOrders[i] == Sort.DESCENDING ? -result : result;
                    }
                }
                return 0;
            }
        });
        return objects;
    }

    private RealmQuery<E> equal(String fieldName, final Object value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object fieldValue) {
                // Realm rejects a value whose type does not fit the field when the query is built;
                // here such a value simply never matches.
                return value == null ? fieldValue == null : value.equals(fieldValue);
            }
        });
    }

    /**
     * Realm checks that the field exists when a condition is added; this stub only records the
     * name, so an unknown field throws IllegalArgumentException from Table.get once the query
     * runs, and only if the table has rows to test.
     */
    private RealmQuery<E> add(String fieldName, Condition condition) {
        fieldNames.add(fieldName);
        conditions.add(condition);
        return this;
    }
}
