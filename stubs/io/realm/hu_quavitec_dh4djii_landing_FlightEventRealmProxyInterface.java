// Stand-in for Realm's generated accessor interface of FlightEvent (the native Realm library does not load on this JVM)
package io.realm;

/** Field accessors of FlightEvent: id, dateTime, status and message, a getter and a setter each. */
public interface hu_quavitec_dh4djii_landing_FlightEventRealmProxyInterface {
    long realmGet$id();
    void realmSet$id(long id);
    String realmGet$dateTime();
    void realmSet$dateTime(String dateTime);
    int realmGet$status();
    void realmSet$status(int status);
    String realmGet$message();
    void realmSet$message(String message);
}
