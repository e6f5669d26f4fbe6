// Stand-in for Realm's generated accessor interface of SavedLanding (the native Realm library does not load on this JVM)
package io.realm;

/** Field accessors of SavedLanding, getter/setter per field. */
public interface hu_quavitec_dh4djii_landing_SavedLandingRealmProxyInterface {
    long realmGet$id();
    void realmSet$id(long id);
    String realmGet$flightId();
    void realmSet$flightId(String flightId);
    String realmGet$location();
    void realmSet$location(String location);
    String realmGet$outcome();
    void realmSet$outcome(String outcome);
    String realmGet$remarks();
    void realmSet$remarks(String remarks);
    String realmGet$siteName();
    void realmSet$siteName(String siteName);
    String realmGet$deviceId();
    void realmSet$deviceId(String deviceId);
    String realmGet$crewId();
    void realmSet$crewId(String crewId);
    int realmGet$attempts();
    void realmSet$attempts(int attempts);
}
