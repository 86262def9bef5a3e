// Stand-in for Realm's query results (see Realm.java).
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        final Field field;
        try {
            field = clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid field name '" + fieldName + "' in " + clazz.getSimpleName(), e);
        }
        List<E> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, (a, b) -> {
            Comparable x = (Comparable) RealmQuery.valueOf(a, field);
            Comparable y = (Comparable) RealmQuery.valueOf(b, field);
            int order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
            return sortOrder == Sort.DESCENDING ? -order : order;
        });
        return new RealmResults<>(realm, clazz, sorted);
    }

    /** Removes these rows from the store; call it inside a transaction. */
    public boolean deleteAllFromRealm() {
        // Unlike Realm, which throws IllegalStateException outside a write transaction and whose
        // live results then empty out, this stub checks for no transaction and leaves these
        // results still holding the deleted rows.
        List<Object> table = realm.table(clazz);
        boolean removed = false;
        for (E row : rows) {
            for (int i = table.size() - 1; i >= 0; i--) {
                if (table.get(i) == row) {
                    table.remove(i);
                    removed = true;
                }
            }
        }
        return removed;
    }
}
