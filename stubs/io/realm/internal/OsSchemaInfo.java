// Stand-in for Realm's io.realm.internal.OsSchemaInfo, the schema of a store (the native Realm library does not load on this JVM)
package io.realm.internal;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class OsSchemaInfo {
    private final Map<String, OsObjectSchemaInfo> objectSchemas = new HashMap<>();

    public OsSchemaInfo(Collection<OsObjectSchemaInfo> schemas) {
        for (OsObjectSchemaInfo s : schemas) {
            objectSchemas.put(s.className, s);
        }
    }

    /** The schema of the class with this internal name, or null. */
    public OsObjectSchemaInfo getObjectSchemaInfo(String name) {
        return objectSchemas.get(name);
    }
}
