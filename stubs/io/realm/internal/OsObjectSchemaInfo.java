// Stand-in for Realm's io.realm.internal.OsObjectSchemaInfo, the schema of one model class (the native Realm library does not load on this JVM)
package io.realm.internal;

public class OsObjectSchemaInfo {
    /** The internal class name. */
    public final String className;

    public OsObjectSchemaInfo(String className) {
        this.className = className;
    }
}
