package io.realm.internal.u;

import io.realm.exceptions.RealmException;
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

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A {@link p} that is composed of several other mediators. Each mediator will handle a subset
 * of the classes inside a given Realm model.
 */
public class a_2 extends p {

    /**
     * Maps each internal name to its model class. It is filled only in the constructor, to detect
     * name clashes.
     */
    private final Map<String, Class<? extends t>> b = new HashMap<String, Class<? extends t>>();
    /**
     * Maps each model class to the mediator that owns it. It is unmodifiable after construction.
     */
    private final Map<Class<? extends t>, p> a;

    /**
     * Construct a composite Realm model mediator from several other Realm model mediators.
     * {@link IllegalStateException} will be thrown if two different model classes share the
     * same internal name.
     */
    public a_2(p... mediators) {
        Map<Class<? extends t>, p> mediatorsByClass = new HashMap<Class<? extends t>, p>();
        // A null array gives an empty mediator; every per-class call then throws RealmException.
        if (mediators != null) {
            for (p mediator : mediators) {
                Set<Class<? extends t>> modelClasses = mediator.b();
                for (Class<? extends t> modelClass : modelClasses) {
                    String internalClassName = mediator.a(modelClass);
                    Class<? extends t> collidingClass = b.get(internalClassName);

                    // Report coordinates to all those that clash
                    if (collidingClass != null && !collidingClass.equals(modelClass)) {
                        throw new IllegalStateException(String.format(
                                "It is not allowed for two different model classes to share the same internal name in Realm. The classes %s and %s are being included from the modules '%s' and '%s' and they share the same internal name '%s'.",
                                collidingClass, modelClass,
                                mediatorsByClass.get(collidingClass), mediator,
                                internalClassName));
                    }
                    mediatorsByClass.put(modelClass, mediator);
                    b.put(internalClassName, modelClass);
                }
            }
        }
        this.a = Collections.unmodifiableMap(mediatorsByClass);
    }

    /**
     * Every per-class call routes through here. A class with no owner throws RealmException.
     */
    private p e(Class<? extends t> clazz) {
        p mediator = a.get(clazz);
        if (mediator == null) {
            throw new RealmException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return mediator;
    }

    @Override
    public c_2 a(Class<? extends t> clazz, OsSchemaInfo schemaInfo) {
        return e(clazz).a(clazz, schemaInfo);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends t> E a(n realm, E obj, boolean update, Map<t, o> cache, Set<f_2> flags) {
        Class<? extends t> clazz = Util.a(obj.getClass());
        return e(clazz).a(realm, obj, update, cache, flags);
    }

    @Override
    public <E extends t> E a(E obj, int currentDepth, Map<t, o.a_2<t>> cache) {
        Class<? extends t> clazz = Util.a(obj.getClass());
        return e(clazz).a(obj, currentDepth, cache);
    }

    @Override
    public <E extends t> E a(Class<E> clazz, Object baseRealm, q row, c_2 columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        return e(clazz).a(clazz, baseRealm, row, columnInfo,acceptDefaultValue, excludeFields);
    }

    /**
     * Merges every mediator's schemas. A class reported by two mediators keeps whichever entry is
     * put last.
     */
    @Override
    public Map<Class<? extends t>, OsObjectSchemaInfo> a() {
        Map<Class<? extends t>, OsObjectSchemaInfo> objectSchemaInfoMap = new HashMap<Class<? extends t>, OsObjectSchemaInfo>();
        for (p mediator : a.values()) {
            objectSchemaInfoMap.putAll(mediator.a());
        }
        return objectSchemaInfoMap;
    }

    @Override
    public void a(n realm, t object, Map<t, Long> cache) {
        Class<? extends t> clazz = Util.a(object.getClass());
        e(clazz).a(realm, object, cache);
    }

    @Override
    protected String b(Class<? extends t> clazz) {
        // Delegates to the owning mediator's a(clazz), the call that supplied the names checked in
        // the constructor.
        return e(clazz).a(clazz);
    }

    @Override
    public Set<Class<? extends t>> b() {
        return a.keySet();
    }

    /**
     * Valid only if every mediator is. With no mediators the loop is skipped and it returns true.
     */
    @Override
    public boolean c() {
        // Check that all mediators have a valid state.
        for (Map.Entry<Class<? extends t>, p> entry : a.entrySet()) {
            if (!entry.getValue().c()) {
                return false;
            }
        }
        return true;
    }
}
