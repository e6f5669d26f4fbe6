// Stand-in for Realm's io.realm.RealmObject, the base class of the models (the native Realm library does not load on this JVM)
package io.realm;

/**
 * Empty, unlike Realm's, which has isManaged and deleteFromRealm.
 */
public abstract class RealmObject implements RealmModel {
}
