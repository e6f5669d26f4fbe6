// Stand-in for Realm's io.realm.RealmQuery (the native Realm library does not load on this JVM)
package io.realm;

import io.realm.exceptions.RealmException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Filters and sort orders on one model class's stored objects, applied when findAll() runs. Fields are read by name. */
public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;
    private final String className;
    private Predicate<E> filter = e -> true;
    private Comparator<E> order = (e1, e2) -> 0;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.className = Realm.mediator.getSimpleClassName(clazz);
    }

    /** Sorts by field; a later call sorts within equal values of an earlier one. Nulls come first when ascending. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String field, Sort order) {
        Function<E, Object> getter = getter(field);
        Comparator<Object> natural = Comparator.nullsFirst((Comparator) Comparator.naturalOrder());
        Comparator<E> by = (e1, e2) -> natural.compare(getter.apply(e1), getter.apply(e2));
        this.order = this.order.thenComparing(order == Sort.DESCENDING ? by.reversed() : by);
        return this;
    }

    /** Keeps the objects whose (numeric) field equals value; a null value keeps those where it is null. */
    public RealmQuery<E> equalTo(String field, Long value) {
        Function<E, Object> getter = getter(field);
        filter = filter.and(e -> getter.apply(e) instanceof Number v ? value != null && v.longValue() == value : getter.apply(e) == value);
        return this;
    }

    /** Finds all matching objects: the stored (managed) ones. */
    public RealmResults<E> findAll() {
        return Realm.locked(() -> new RealmResults<>(realm, className, Realm.objectsOf(className).stream().map(clazz::cast).filter(filter).sorted(order)
                .collect(Collectors.toCollection(ArrayList::new))));
    }

    private Function<E, Object> getter(String field) {
        Field f;
        try {
            f = clazz.getDeclaredField(field);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid field '" + field + "' in " + className);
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
