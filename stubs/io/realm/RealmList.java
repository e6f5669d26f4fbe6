// Stand-in for Realm's io.realm.RealmList, used unmanaged as a plain list (the native Realm library does not load on this JVM)
package io.realm;

import java.util.ArrayList;

/**
 * Holds models only, unlike Realm's, which can also hold strings or numbers.
 */
public class RealmList<E extends RealmModel> extends ArrayList<E> {
}
