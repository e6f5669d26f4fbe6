// Stand-in for Realm's io.realm.internal.Util (the native Realm library does not load on this JVM)
package io.realm.internal;

import io.realm.t;

public final class Util {
    private Util() {
    }

    /** The model class of clazz: its superclass if clazz is a proxy (implements o), else clazz. */
    @SuppressWarnings("unchecked")
    public static Class<? extends t> a(Class<? extends t> clazz) {
        return o.class.isAssignableFrom(clazz) ? (Class<? extends t>) clazz.getSuperclass() : clazz;
    }
}
