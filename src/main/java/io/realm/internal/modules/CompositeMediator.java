/*
 * Routes each Realm proxy operation to the mediator that owns the model class involved. The
 * constructor walks every given mediator's model classes once, rejects two different classes that
 * share an internal name, and builds a class-to-mediator map that is not changed afterwards.
 * Per-object calls first reduce the object to its model class with Util.getOriginalModelClass,
 * then delegate through getMediator. Whole-schema calls, getExpectedObjectSchemaInfoMap and
 * transformerApplied, walk the map's values instead.
 */
package io.realm.internal.modules;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A {@link RealmProxyMediator} that is composed of several other mediators. Each mediator will
 * handle a subset of the classes inside a given Realm model.
 */
public class CompositeMediator extends RealmProxyMediator {

    /**
     * Maps each internal name to its model class. It is filled only in the constructor, to detect
     * name clashes.
     */
    private final Map<String, Class<? extends RealmModel>> internalClassNames = new HashMap<String, Class<? extends RealmModel>>();
    /**
     * Maps each model class to the mediator that owns it. It is unmodifiable after construction.
     */
    private final Map<Class<? extends RealmModel>, RealmProxyMediator> mediators;

    /**
     * Construct a composite Realm model mediator from several other Realm model mediators.
     * {@link IllegalStateException} will be thrown if two different model classes share the
     * same internal name.
     */
    public CompositeMediator(RealmProxyMediator... mediators) {
        // The map is filled locally and only wrapped as unmodifiable at the end, so no half-built
        // state is ever visible.
        Map<Class<? extends RealmModel>, RealmProxyMediator> mediatorsByClass = new HashMap<Class<? extends RealmModel>, RealmProxyMediator>();
        // A null array gives an empty mediator; every per-class call then throws RealmException.
        if (mediators != null) {
            // A null element in the array throws NullPointerException at getModelClasses. The same
            // class offered by two mediators is not an error: the later put wins, so with A owning
            // Dog and B owning Dog, Dog is routed to B.
            for (RealmProxyMediator mediator : mediators) {
                Set<Class<? extends RealmModel>> modelClasses = mediator.getModelClasses();
                for (Class<? extends RealmModel> modelClass : modelClasses) {
                    String internalClassName = mediator.getSimpleClassName(modelClass);
                    Class<? extends RealmModel> collidingClass = internalClassNames.get(internalClassName);

                    // Report coordinates to all those that clash
                    if (collidingClass != null && !collidingClass.equals(modelClass)) {
                        // For example, two classes from different packages that both map to the
                        // internal name "Dog" throw here. The message names both classes, the
                        // mediator recorded first for the earlier class, the current mediator, and
                        // "Dog".
                        throw new IllegalStateException(String.format(
                                "It is not allowed for two different model classes to share the same internal name in Realm. The classes %s and %s are being included from the modules '%s' and '%s' and they share the same internal name '%s'.",
                                collidingClass, modelClass,
                                mediatorsByClass.get(collidingClass), mediator,
                                internalClassName));
                    }
                    mediatorsByClass.put(modelClass, mediator);
                    // This runs only after the clash check. For an allowed repeat it rewrites the
                    // same class, so each name keeps pointing to its one class.
                    internalClassNames.put(internalClassName, modelClass);
                }
            }
        }
        // Only this view of the local map is kept, so the routing cannot change after
        // construction.
        this.mediators = Collections.unmodifiableMap(mediatorsByClass);
    }

    /**
     * Every per-class call routes through here. A class with no owner throws RealmException.
     */
    private RealmProxyMediator getMediator(Class<? extends RealmModel> clazz) {
        RealmProxyMediator mediator = mediators.get(clazz);
        if (mediator == null) {
            throw new RealmException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return mediator;
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        return getMediator(clazz).createColumnInfo(clazz, schemaInfo);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A managed object's class is a generated proxy subclass; getOriginalModelClass reduces it
        // to the model class the map is keyed by, which a lookup on obj.getClass() would miss.
        Class<? extends RealmModel> clazz = Util.getOriginalModelClass(obj.getClass());
        return getMediator(clazz).copyOrUpdate(realm, obj, update, cache, flags);
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E obj, int currentDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        Class<? extends RealmModel> clazz = Util.getOriginalModelClass(obj.getClass());
        return getMediator(clazz).createDetachedCopy(obj, currentDepth, cache);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // newInstance is given the class directly, so no reduction is needed.
        return getMediator(clazz).newInstance(clazz, baseRealm, row, columnInfo,acceptDefaultValue, excludeFields);
    }

    /**
     * Merges every mediator's schemas. A class reported by two mediators keeps whichever entry is
     * put last.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> objectSchemaInfoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>();
        // values() holds one entry per class, so a mediator owning three classes is asked three
        // times; repeating putAll with the same entries changes nothing.
        for (RealmProxyMediator mediator : mediators.values()) {
            objectSchemaInfoMap.putAll(mediator.getExpectedObjectSchemaInfoMap());
        }
        return objectSchemaInfoMap;
    }

    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        Class<? extends RealmModel> clazz = Util.getOriginalModelClass(object.getClass());
        getMediator(clazz).insert(realm, object, cache);
    }

    @Override
    protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // Delegates to the owning mediator's getSimpleClassName(clazz), the call that supplied the
        // names checked in the constructor.
        return getMediator(clazz).getSimpleClassName(clazz);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // The key set of an unmodifiable map is unmodifiable as well, so callers cannot add
        // classes through it.
        return mediators.keySet();
    }

    /**
     * Valid only if every mediator is. With no mediators the loop is skipped and it returns true.
     */
    @Override
    public boolean transformerApplied() {
        // Check that all mediators have a valid state.
        for (Map.Entry<Class<? extends RealmModel>, RealmProxyMediator> entry : mediators.entrySet()) {
            // A mediator is asked once for each class it owns, and the first false ends the loop.
            if (!entry.getValue().transformerApplied()) {
                return false;
            }
        }
        return true;
    }
}
