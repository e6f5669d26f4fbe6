// Stand-in for Realm's io.realm.internal.Row, a table row (the native Realm library does not load on this JVM)
package io.realm.internal;

public interface Row {
}
