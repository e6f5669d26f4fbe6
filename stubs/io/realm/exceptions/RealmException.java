// Stand-in for Realm's io.realm.exceptions.RealmException (the native Realm library does not load on this JVM)
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String message) {
        super(message);
    }

    public RealmException(String message, Throwable cause) {
        super(message, cause);
    }
}
