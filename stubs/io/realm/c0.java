// Stand-in for Realm's generated accessor interface of SavedLanding (the native Realm library does not load on this JVM)
package io.realm;

/** Field accessors of SavedLanding, getter/setter per field. */
public interface c0 {
    long b();                 // id
    void a(long id);
    String j();               // flightId
    void h(String flightId);
    String g();               // location
    void f(String location);
    String e();               // outcome
    void c(String outcome);
    String d();               // remarks
    void i(String remarks);
    String f();               // siteName
    void g(String siteName);
    String m();               // deviceId
    void b(String deviceId);
    String n();               // crewId
    void d(String crewId);
    int l();                  // attempts
    void a(int attempts);
}
