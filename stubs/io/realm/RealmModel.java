// Stand-in for Realm's io.realm.RealmModel, the model interface (the native Realm library does not load on this JVM)
package io.realm;

/** Marks a class whose objects the store keeps. */
public interface RealmModel {
}
