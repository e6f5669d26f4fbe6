// Stand-in for Realm's io.realm.internal.Util (the native Realm library does not load on this JVM)
package io.realm.internal;

import io.realm.RealmModel;

public final class Util {
    private Util() {
    }

    /** The model class of clazz: its superclass if clazz is a proxy (implements RealmObjectProxy), else clazz. */
    @SuppressWarnings("unchecked")
    public static Class<? extends RealmModel> getOriginalModelClass(Class<? extends RealmModel> clazz) {
        return RealmObjectProxy.class.isAssignableFrom(clazz) ? (Class<? extends RealmModel>) clazz.getSuperclass() : clazz;
    }
}
