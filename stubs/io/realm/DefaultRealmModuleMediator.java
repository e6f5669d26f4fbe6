// Stand-in for the module mediator Realm's annotation processor generates for the app's models (the native Realm library does not load on this JVM)
package io.realm;

import hu.quavitec.dh4djii.landing.FlightEvent;
import hu.quavitec.dh4djii.landing.SavedLanding;
import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.Util;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Written by hand for FlightEvent and SavedLanding; copies go through their generated accessor interfaces. */
public class DefaultRealmModuleMediator extends RealmProxyMediator {
    private static final Map<Class<? extends RealmModel>, OsObjectSchemaInfo> SCHEMA_INFO = Map.of(
            FlightEvent.class, new OsObjectSchemaInfo("FlightEvent"),
            SavedLanding.class, new OsObjectSchemaInfo("SavedLanding"));

    private static <C extends Class<? extends RealmModel>> C checkClass(C clazz) {
        if (!SCHEMA_INFO.containsKey(clazz)) {
            throw new RealmException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return clazz;
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        return new ColumnInfo(schemaInfo.getObjectSchemaInfo(getSimpleClassNameImpl(clazz)));
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // The update, cache and flags arguments are ignored, and an unmanaged copy handed to
        // realm.addStored is returned, whereas the generated mediator returns a managed object
        // backed by the Realm's table.
        E stored = createDetachedCopy(obj, 0, null);
        realm.addStored(stored);
        return stored;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends RealmModel> E createDetachedCopy(E obj, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // The maxDepth and cache arguments are ignored here, unlike generated code, which limits
        // copying to maxDepth and reuses copies found in the cache.
        E copy = (E) newInstance(checkClass(Util.getOriginalModelClass(obj.getClass())), null, null, null, false, null);
        if (obj instanceof hu_quavitec_dh4djii_landing_FlightEventRealmProxyInterface s) {
            hu_quavitec_dh4djii_landing_FlightEventRealmProxyInterface d = (hu_quavitec_dh4djii_landing_FlightEventRealmProxyInterface) copy;
            d.realmSet$id(s.realmGet$id());
            d.realmSet$dateTime(s.realmGet$dateTime());
            d.realmSet$status(s.realmGet$status());
            d.realmSet$message(s.realmGet$message());
        } else {
            hu_quavitec_dh4djii_landing_SavedLandingRealmProxyInterface s = (hu_quavitec_dh4djii_landing_SavedLandingRealmProxyInterface) obj,
                    d = (hu_quavitec_dh4djii_landing_SavedLandingRealmProxyInterface) copy;
            d.realmSet$id(s.realmGet$id());
            d.realmSet$flightId(s.realmGet$flightId());
            d.realmSet$location(s.realmGet$location());
            d.realmSet$outcome(s.realmGet$outcome());
            d.realmSet$remarks(s.realmGet$remarks());
            d.realmSet$siteName(s.realmGet$siteName());
            d.realmSet$deviceId(s.realmGet$deviceId());
            d.realmSet$crewId(s.realmGet$crewId());
            d.realmSet$attempts(s.realmGet$attempts());
        }
        return copy;
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The realm, row, column info and field arguments are ignored, giving a plain model
        // object, where the generated code builds a proxy bound to the row.
        return clazz.cast(checkClass(clazz) == FlightEvent.class ? new FlightEvent() : new SavedLanding());
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        return SCHEMA_INFO;
    }

    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        realm.addStored(createDetachedCopy(object, 0, null));
    }

    @Override
    protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        return SCHEMA_INFO.get(checkClass(clazz)).className;
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return SCHEMA_INFO.keySet();
    }
}
