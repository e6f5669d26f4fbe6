// Stand-in for Realm's io.realm.internal.ColumnInfo, the column info of a model class (the native Realm library does not load on this JVM)
package io.realm.internal;

public class ColumnInfo {
    public final OsObjectSchemaInfo objectSchemaInfo;

    public ColumnInfo(OsObjectSchemaInfo objectSchemaInfo) {
        this.objectSchemaInfo = objectSchemaInfo;
    }
}
