package io.realm.internal.u;

import io.realm.f_2;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Util;
import io.realm.internal.c_2;
import io.realm.internal.o;
import io.realm.internal.p;
import io.realm.internal.q;
import io.realm.n;
import io.realm.t;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class that adapt another Realm model mediator, removing access to any other Realm model class
 * than those specified in the constructor.
 */
public class b_2 extends p {

    /**
     * The wrapped mediator. It may be null.
     */
    private final p a;
    // The set of items taken from the original delegate mediator
    private final Set<Class<? extends t>> b;

    public b_2(p mediator, Collection<Class<? extends t>> allowedClasses) {
        this.a = mediator;

        Set<Class<? extends t>> tempAllowedClasses = new HashSet<Class<? extends t>>();
        // A null mediator leaves the allowed set empty.
        if (mediator != null) {
            Set<Class<? extends t>> delegateModelClasses = a.b();
            // Requested classes the delegate does not know are dropped without error, and
            // duplicates collapse.
            for (Class<? extends t> clazz : allowedClasses) {
                if (delegateModelClasses.contains(clazz)) {
                    tempAllowedClasses.add(clazz);
                }
            }
        }
        this.b = Collections.unmodifiableSet(tempAllowedClasses);
    }

    /**
     * Runs before every delegation. An excluded class throws IllegalArgumentException, not the
     * RealmException thrown by a_2.
     */
    private void e(Class<? extends t> originalClass) {
        if (!b.contains(originalClass)) {
            throw new IllegalArgumentException(originalClass.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public c_2 a(Class<? extends t> clazz, OsSchemaInfo schemaInfo) {
        e(clazz);
        return a.a(clazz, schemaInfo);
    }

    @Override
    public <E extends t> E a(n realm, E obj, boolean update, Map<t, o> cache, Set<f_2> flags) {
        Class<? extends t> originalClass = Util.a(obj.getClass());
        e(originalClass);
        return a.a(realm, obj, update, cache, flags);
    }

    @Override
    public <E extends t> E a(E obj, int maxDepth, Map<t, o.a_2<t>> cache) {
        Class<? extends t> originalClass = Util.a(obj.getClass());
        e(originalClass);
        return a.a(obj, maxDepth, cache);
    }

    @Override
    public <E extends t> E a(Class<E> clazz, Object baseRealm, q row, c_2 columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        e(clazz);
        return a.a(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public Map<Class<? extends t>, OsObjectSchemaInfo> a() {
        // Builds a new map on each call, holding only the allowed classes' schemas.
        Map<Class<? extends t>, OsObjectSchemaInfo> allowedSchemas = new HashMap<Class<? extends t>, OsObjectSchemaInfo>();
        for (Map.Entry<Class<? extends t>, OsObjectSchemaInfo> entry : a.a().entrySet()) {
            if (b.contains(entry.getKey())) {
                allowedSchemas.put(entry.getKey(), entry.getValue());
            }
        }
        return allowedSchemas;
    }

    @Override
    public void a(n realm, t object, Map<t, Long> cache) {
        Class<? extends t> originalClass = Util.a(object.getClass());
        e(originalClass);
        a.a(realm, object, cache);
    }

    @Override
    protected String b(Class<? extends t> clazz) {
        e(clazz);
        return a.a(clazz);
    }

    @Override
    public Set<Class<? extends t>> b() {
        // Returns the unmodifiable set built in the constructor.
        return b;
    }

    @Override
    public boolean c() {
        // Without a delegate mediator there is nothing to validate
        if (a == null) {
            return true;
        }
        return a.c();
    }
}
