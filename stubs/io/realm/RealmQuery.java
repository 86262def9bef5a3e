// Stand-in for Realm's query (see Realm.java): equality conditions on a model's fields.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value);
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            fields.add(field);
            values.add(value);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid field name '" + fieldName + "' in " + clazz.getSimpleName(), e);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        // The result holds the stored rows themselves as of this call, while Realm's results are
        // live.
        List<E> matches = new ArrayList<>();
        synchronized (Realm.class) {
            for (Object row : realm.table(clazz)) {
                boolean match = true;
                for (int i = 0; i < fields.size() && match; i++) {
                    Object value = valueOf(row, fields.get(i));
                    // A value of a different type from the field gives no match here, while Realm
                    // throws.
                    match = values.get(i) == null ? value == null : values.get(i).equals(value);
                }
                if (match) {
                    matches.add((E) row);
                }
            }
        }
        return new RealmResults<>(realm, clazz, matches);
    }

    static Object valueOf(Object row, Field field) {
        try {
            field.setAccessible(true);
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
