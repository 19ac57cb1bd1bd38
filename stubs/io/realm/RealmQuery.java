// Stand-in for io.realm.RealmQuery (realm-android-library): conditions on a model's fields,
// matched against the rows held in memory. Conditions are joined by "and" until or() starts a new
// group. The members carry Realm's names, but for m (the rows sorted by a field), which the code
// calls under its shrunk name: Realm 10 has no single member of that shape (it sorts with
// sort, then findAll).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    final Realm realm;
    private final Class<E> clazz;
    private final List<List<Object[]>> groups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        groups.get(groups.size() - 1).add(new Object[]{field, value});
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, matches());
    }

    /** The rows, whose first results also reach the listeners on the next pass of this thread's looper. */
    public RealmResults<E> findAllAsync() {
        RealmResults<E> results = findAll();
        results.deliverFirstResults();
        return results;
    }

    public E findFirst() {
        List<E> rows = matches();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The first row, held by this query's Realm, whose change listeners are told once
     * it has loaded (on the looper of the thread that adds the first one), as an async query tells
     * its listeners.
     */
    public E findFirstAsync() {
        E row = findFirst();
        if (row instanceof RealmObject) {
            ((RealmObject) row).realm$owner = realm;
            ((RealmObject) row).loadPending = true;
        }
        return row;
    }

    public RealmResults<E> m(final String field, Sort sort) {
        List<E> rows = matches();
        Comparator<E> order = new Comparator<E>() {
            @Override
            public int compare(E left, E right) {
                return compareValues(value(left, field), value(right, field));
            }
        };
        Collections.sort(rows, sort == Sort.DESCENDING ? order.reversed() : order);
        return new RealmResults<>(this, rows);
    }

    public Number max(String field) {
        Number max = null;
        for (E row : matches()) {
            Object v = value(row, field);
            if (v instanceof Number && (max == null || compareValues(v, max) > 0)) {
                max = (Number) v;
            }
        }
        return max;
    }

    List<E> matches() {
        List<E> rows = new ArrayList<>();
        for (Object row : realm.rows(clazz)) {
            E candidate = clazz.cast(row);
            for (List<Object[]> group : groups) {
                if (matchesAll(candidate, group)) {
                    rows.add(candidate);
                    break;
                }
            }
        }
        return rows;
    }

    private boolean matchesAll(E row, List<Object[]> group) {
        for (Object[] condition : group) {
            Object v = value(row, (String) condition[0]);
            Object wanted = condition[1];
            boolean same = v instanceof Number && wanted instanceof Number
                    ? compareValues(v, wanted) == 0 : Objects.equals(v, wanted);
            if (!same) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object left, Object right) {
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : -1) : 1;
        }
        if (left instanceof Number && right instanceof Number) {
            return Double.compare(((Number) left).doubleValue(), ((Number) right).doubleValue());
        }
        return ((Comparable) left).compareTo(right);
    }

    private static Object value(Object row, String field) {
        for (Class<?> c = row.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(row);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + field + "' in " + row.getClass().getSimpleName());
    }
}
