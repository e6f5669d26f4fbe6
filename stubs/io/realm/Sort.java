// Stand-in for Realm's io.realm.Sort, a sort order (the native Realm library does not load on this JVM)
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
