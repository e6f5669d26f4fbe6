// Stand-in for Realm's generated accessor interface of FlightEvent (the native Realm library does not load on this JVM)
package io.realm;

/** Field accessors of FlightEvent: id b()/a(long), dateTime i()/a(String), status o()/b(int), message k()/e(String). */
public interface e0 {
    long b();
    void a(long id);
    String i();
    void a(String dateTime);
    int o();
    void b(int status);
    String k();
    void e(String message);
}
