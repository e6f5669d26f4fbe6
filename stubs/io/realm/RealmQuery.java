// Stand-in for Realm's io.realm.RealmQuery (the native Realm library does not load on this JVM)
package io.realm;

import io.realm.exceptions.RealmException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Filters and sort orders on one model class's stored objects, applied when a() runs. Fields are read by name. */
public class RealmQuery<E extends t> {
    private final n r;
    private final Class<E> c;
    private final String k;
    private Predicate<E> p = e -> true;
    private Comparator<E> s = (e1, e2) -> 0;

    RealmQuery(n r, Class<E> c) {
        this.r = r;
        this.c = c;
        this.k = n.M.a(c);
    }

    /** Sorts by field; a later call sorts within equal values of an earlier one. Nulls come first when ascending. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> a(String field, a0 order) {
        Function<E, Object> g = g(field);
        Comparator<Object> natural = Comparator.nullsFirst((Comparator) Comparator.naturalOrder());
        Comparator<E> by = (e1, e2) -> natural.compare(g.apply(e1), g.apply(e2));
        s = s.thenComparing(order == a0.DESCENDING ? by.reversed() : by);
        return this;
    }

    /** Keeps the objects whose (numeric) field equals value; a null value keeps those where it is null. */
    public RealmQuery<E> a(String field, Long value) {
        Function<E, Object> g = g(field);
        p = p.and(e -> g.apply(e) instanceof Number v ? value != null && v.longValue() == value : g.apply(e) == value);
        return this;
    }

    /** Finds all matching objects: the stored (managed) ones. */
    public x<E> a() {
        return n.k(() -> new x<>(r, k, n.d(k).stream().map(c::cast).filter(p).sorted(s)
                .collect(Collectors.toCollection(ArrayList::new))));
    }

    private Function<E, Object> g(String field) {
        Field f;
        try {
            f = c.getDeclaredField(field);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid field '" + field + "' in " + k);
        }
        f.setAccessible(true);
        return e -> {
            try {
                return f.get(e);
            } catch (IllegalAccessException ex) {
                throw new RealmException(field, ex);
            }
        };
    }
}
