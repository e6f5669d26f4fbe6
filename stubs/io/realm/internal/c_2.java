// Stand-in for Realm's io.realm.internal.ColumnInfo, the column info of a model class (the native Realm library does not load on this JVM)
package io.realm.internal;

public class c_2 {
    public final OsObjectSchemaInfo a;

    public c_2(OsObjectSchemaInfo a) {
        this.a = a;
    }
}
