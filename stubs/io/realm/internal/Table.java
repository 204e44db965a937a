/* Stand-in for Realm, whose native core cannot load on the JVM: an in-memory database, one per Realm file path. */
package io.realm.internal;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of one model class, in insertion order, keyed by the @PrimaryKey field. Each row is a
 * managed object; its persisted fields are the model's non-static fields without @Ignore.
 */
public class Table {
    private final Map<String, Field> fields = new LinkedHashMap<>();
    private final List<Field> ignoredFields = new ArrayList<>();
    private final Map<Object, Object> rows = new LinkedHashMap<>();
    private Field primaryKey;

    public Table(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            if (field.isAnnotationPresent(Ignore.class)) {
                ignoredFields.add(field);
            } else {
                fields.put(field.getName(), field);
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    primaryKey = field;
                }
            }
        }
    }

    public List<String> getFieldNames() {
        return new ArrayList<>(fields.keySet());
    }

    public Collection<Object> getRows() {
        return rows.values();
    }

    public Object get(Object row, String fieldName) {
        Field field = fields.get(fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
        }
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public Object findByPrimaryKey(Object object) {
        return primaryKey != null ? rows.get(get(object, primaryKey.getName())) : null;
    }

    public void add(Object row) {
        rows.put(primaryKey != null ? get(row, primaryKey.getName()) : new Object(), row);
    }

    /**
     * Copies the persisted fields; ignored fields of the target go back to their defaults, since
     * they cache what the persisted ones held.
     */
    public void copy(Object from, Object to) {
        try {
            for (Field field : fields.values()) {
                field.set(to, field.get(from));
            }
            for (Field field : ignoredFields) {
                if (!field.getType().isPrimitive()) {
                    field.set(to, null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
