// Stand-in for Realm's io.realm.internal.RealmProxyMediator, the schema mediator (the native Realm library does not load on this JVM)
package io.realm.internal;

import io.realm.f_2;
import io.realm.n;
import io.realm.t;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Tells a store its model classes and their names, and makes, copies in and copies out their objects. */
public abstract class p {
    /** Column info of clazz within schemaInfo. */
    public abstract c_2 a(Class<? extends t> clazz, OsSchemaInfo schemaInfo);

    /** Copies obj into realm (during a write) and returns the stored object. */
    public abstract <E extends t> E a(n realm, E obj, boolean update, Map<t, o> cache, Set<f_2> flags);

    /** A detached copy of obj. */
    public abstract <E extends t> E a(E obj, int maxDepth, Map<t, o.a_2<t>> cache);

    /** A new object of clazz. */
    public abstract <E extends t> E a(Class<E> clazz, Object baseRealm, q row, c_2 columnInfo, boolean acceptDefaultValue, List<String> excludeFields);

    /** The schema of each model class. */
    public abstract Map<Class<? extends t>, OsObjectSchemaInfo> a();

    /** Inserts a copy of object into realm (during a write). */
    public abstract void a(n realm, t object, Map<t, Long> cache);

    /** The internal name of a model class; throws if it is not in the schema. */
    protected abstract String b(Class<? extends t> clazz);

    /** The model classes. */
    public abstract Set<Class<? extends t>> b();

    /** Whether the mediator is usable. */
    public boolean c() {
        return true;
    }

    /** The internal name of a model class or of its proxy. */
    public String a(Class<? extends t> clazz) {
        return b(Util.a(clazz));
    }
}
