// Stand-in for Realm's io.realm.RealmResults, the results of a query (the native Realm library does not load on this JVM)
package io.realm;

import java.util.AbstractList;
import java.util.List;

/** A read-only list of stored objects, taken when the query ran. */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Realm realm;
    private final String className;
    private final List<E> objects;

    RealmResults(Realm realm, String className, List<E> objects) {
        this.realm = realm;
        this.className = className;
        // This is a fixed snapshot, while Realm's findAll results are live and follow later
        // commits.
        this.objects = objects;
    }

    @Override
    public E get(int i) {
        return objects.get(i);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /** Deletes these objects from the store (inside a write) and empties the list; true if any were stored. */
    public boolean deleteAllFromRealm() {
        realm.checkInWrite();
        boolean any = Realm.objectsOf(className).removeAll(objects);
        objects.clear();
        return any;
    }
}
