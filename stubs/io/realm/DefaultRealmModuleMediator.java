// Stand-in for the module mediator Realm's annotation processor generates for the app's models (the native Realm library does not load on this JVM)
package io.realm;

import hu.quavitec.dh4djii.landing.FlightEvent;
import hu.quavitec.dh4djii.landing.SavedLanding;
import io.realm.exceptions.RealmException;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Util;
import io.realm.internal.c_2;
import io.realm.internal.o;
import io.realm.internal.p;
import io.realm.internal.q;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Written by hand for FlightEvent and SavedLanding; copies go through their e0 and c0 accessors. */
public class DefaultRealmModuleMediator extends p {
    private static final Map<Class<? extends t>, OsObjectSchemaInfo> S = Map.of(
            FlightEvent.class, new OsObjectSchemaInfo("FlightEvent"),
            SavedLanding.class, new OsObjectSchemaInfo("SavedLanding"));

    private static <C extends Class<? extends t>> C e(C clazz) {
        if (!S.containsKey(clazz)) {
            throw new RealmException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return clazz;
    }

    @Override
    public c_2 a(Class<? extends t> clazz, OsSchemaInfo schemaInfo) {
        return new c_2(schemaInfo.a(b(clazz)));
    }

    @Override
    public <E extends t> E a(n realm, E obj, boolean update, Map<t, o> cache, Set<f_2> flags) {
        E stored = a(obj, 0, null);
        realm.addStored(stored);
        return stored;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends t> E a(E obj, int maxDepth, Map<t, o.a_2<t>> cache) {
        E copy = (E) a(e(Util.a(obj.getClass())), null, null, null, false, null);
        if (obj instanceof e0 s) {
            e0 d = (e0) copy;
            d.a(s.b());
            d.a(s.i());
            d.b(s.o());
            d.e(s.k());
        } else {
            c0 s = (c0) obj, d = (c0) copy;
            d.a(s.b());
            d.h(s.j());
            d.f(s.g());
            d.c(s.e());
            d.i(s.d());
            d.g(s.f());
            d.b(s.m());
            d.d(s.n());
            d.a(s.l());
        }
        return copy;
    }

    @Override
    public <E extends t> E a(Class<E> clazz, Object baseRealm, q row, c_2 columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        return clazz.cast(e(clazz) == FlightEvent.class ? new FlightEvent() : new SavedLanding());
    }

    @Override
    public Map<Class<? extends t>, OsObjectSchemaInfo> a() {
        return S;
    }

    @Override
    public void a(n realm, t object, Map<t, Long> cache) {
        realm.addStored(a(object, 0, null));
    }

    @Override
    protected String b(Class<? extends t> clazz) {
        return S.get(e(clazz)).a;
    }

    @Override
    public Set<Class<? extends t>> b() {
        return S.keySet();
    }
}
