// Stand-in for Realm's io.realm.ImportFlag, the flags of a copy into the store (the native Realm library does not load on this JVM)
package io.realm;

/** Accepted and passed to the mediator; the stand-in acts on none of them. */
public enum ImportFlag {
    CHECK_SAME_VALUES_BEFORE_SET
}
