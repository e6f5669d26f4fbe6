// Stand-in for Realm's io.realm.internal.RealmObjectProxy, the proxy interface (the native Realm library does not load on this JVM)
package io.realm.internal;

/** Implemented by proxy subclasses of the models; the stand-in store makes none, it stores plain model objects. */
public interface RealmObjectProxy {
    void realm$injectObjectContext();

    /** A detached copy's cache entry: the depth it was made at and the copy. */
    class CacheData<E> {
        public int minDepth;
        public E object;
    }
}
