// Stand-in for Realm's io.realm.internal.RealmProxyMediator, the schema mediator (the native Realm library does not load on this JVM)
package io.realm.internal;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Tells a store its model classes and their names, and makes, copies in and copies out their objects. */
public abstract class RealmProxyMediator {
    /** Column info of clazz within schemaInfo. */
    public abstract ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo);

    /** Copies obj into realm (during a write) and returns the stored object. */
    public abstract <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags);

    /** A detached copy of obj. */
    public abstract <E extends RealmModel> E createDetachedCopy(E obj, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache);

    /** A new object of clazz. */
    public abstract <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields);

    /** The schema of each model class. */
    public abstract Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap();

    /** Inserts a copy of object into realm (during a write). */
    public abstract void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache);

    /** The internal name of a model class; throws if it is not in the schema. */
    protected abstract String getSimpleClassNameImpl(Class<? extends RealmModel> clazz);

    /** The model classes. */
    public abstract Set<Class<? extends RealmModel>> getModelClasses();

    /** Whether the mediator is usable. */
    public boolean transformerApplied() {
        return true;
    }

    /** The internal name of a model class or of its proxy. */
    public String getSimpleClassName(Class<? extends RealmModel> clazz) {
        return getSimpleClassNameImpl(Util.getOriginalModelClass(clazz));
    }
}
