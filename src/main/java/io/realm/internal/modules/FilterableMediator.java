/*
 * Wraps one mediator and exposes only a chosen subset of its model classes. The constructor
 * intersects the requested classes with the delegate's own classes into an unmodifiable
 * allowedClasses set. Every per-class operation then calls checkSchemaHasClass before passing its
 * arguments unchanged to the delegate, and the schema map is filtered to the same set. Per-object
 * calls reduce proxies with Util.getOriginalModelClass first, since the set holds model classes.
 */
package io.realm.internal.modules;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.Util;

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
public class FilterableMediator extends RealmProxyMediator {

    /**
     * The wrapped mediator. It may be null.
     */
    private final RealmProxyMediator originalMediator;
    // The set of items taken from the original delegate mediator
    private final Set<Class<? extends RealmModel>> allowedClasses;

    /**
     * For example, a delegate knowing Dog and Cat, asked for Dog, Dog and Bird, yields the allowed
     * set {Dog}. A null allowedClasses throws NullPointerException in the loop when the mediator
     * is non-null.
     */
    public FilterableMediator(RealmProxyMediator mediator, Collection<Class<? extends RealmModel>> allowedClasses) {
        this.originalMediator = mediator;

        Set<Class<? extends RealmModel>> tempAllowedClasses = new HashSet<Class<? extends RealmModel>>();
        // A null mediator leaves the allowed set empty.
        if (mediator != null) {
            Set<Class<? extends RealmModel>> delegateModelClasses = originalMediator.getModelClasses();
            // Requested classes the delegate does not know are dropped without error, and
            // duplicates collapse.
            for (Class<? extends RealmModel> clazz : allowedClasses) {
                if (delegateModelClasses.contains(clazz)) {
                    tempAllowedClasses.add(clazz);
                }
            }
        }
        this.allowedClasses = Collections.unmodifiableSet(tempAllowedClasses);
    }

    /**
     * Runs before every delegation. An excluded class throws IllegalArgumentException, not the
     * RealmException thrown by CompositeMediator.
     */
    private void checkSchemaHasClass(Class<? extends RealmModel> originalClass) {
        // The lookup needs the exact model class, which is why the per-object methods reduce proxy
        // classes before calling this.
        if (!allowedClasses.contains(originalClass)) {
            throw new IllegalArgumentException(originalClass.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        checkSchemaHasClass(clazz);
        // Because the check comes first, a null delegate, whose allowed set is empty, makes
        // per-class calls throw IllegalArgumentException here instead of reaching the delegate.
        return originalMediator.createColumnInfo(clazz, schemaInfo);
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A managed object's proxy subclass is reduced to its model class so that it passes the
        // allowed-set check.
        Class<? extends RealmModel> originalClass = Util.getOriginalModelClass(obj.getClass());
        checkSchemaHasClass(originalClass);
        return originalMediator.copyOrUpdate(realm, obj, update, cache, flags);
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E obj, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        Class<? extends RealmModel> originalClass = Util.getOriginalModelClass(obj.getClass());
        checkSchemaHasClass(originalClass);
        return originalMediator.createDetachedCopy(obj, maxDepth, cache);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        checkSchemaHasClass(clazz);
        return originalMediator.newInstance(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // Builds a new map on each call, holding only the allowed classes' schemas.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> allowedSchemas = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>();
        // The delegate's map is fetched again on each call. If it holds Dog and Cat schemas and
        // only Dog is allowed, only Dog's entry is returned.
        for (Map.Entry<Class<? extends RealmModel>, OsObjectSchemaInfo> entry : originalMediator.getExpectedObjectSchemaInfoMap().entrySet()) {
            if (allowedClasses.contains(entry.getKey())) {
                allowedSchemas.put(entry.getKey(), entry.getValue());
            }
        }
        return allowedSchemas;
    }

    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        Class<? extends RealmModel> originalClass = Util.getOriginalModelClass(object.getClass());
        checkSchemaHasClass(originalClass);
        originalMediator.insert(realm, object, cache);
    }

    @Override
    protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkSchemaHasClass(clazz);
        // This calls the delegate's public getSimpleClassName, so the name comes from the same
        // method CompositeMediator uses to check for clashes.
        return originalMediator.getSimpleClassName(clazz);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // Returns the unmodifiable set built in the constructor.
        return allowedClasses;
    }

    @Override
    public boolean transformerApplied() {
        // Without a delegate mediator there is nothing to validate
        if (originalMediator == null) {
            return true;
        }
        // Validity comes from the whole delegate and is not limited to the allowed classes.
        return originalMediator.transformerApplied();
    }
}
