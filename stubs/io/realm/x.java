// Stand-in for Realm's io.realm.RealmResults, the results of a query (the native Realm library does not load on this JVM)
package io.realm;

import java.util.AbstractList;
import java.util.List;

/** A read-only list of stored objects, taken when the query ran. */
public class x<E extends t> extends AbstractList<E> {
    private final n r;
    private final String k;
    private final List<E> l;

    x(n r, String k, List<E> l) {
        this.r = r;
        this.k = k;
        this.l = l;
    }

    @Override
    public E get(int i) {
        return l.get(i);
    }

    @Override
    public int size() {
        return l.size();
    }

    /** Deletes these objects from the store (inside a write) and empties the list; true if any were stored. */
    public boolean c() {
        r.w();
        boolean any = n.d(k).removeAll(l);
        l.clear();
        return any;
    }
}
