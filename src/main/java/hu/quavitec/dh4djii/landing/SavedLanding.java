package hu.quavitec.dh4djii.landing;

import io.realm.c0;
import io.realm.internal.o;
import io.realm.u;

/**
 * One landing waiting for upload. The one-letter getters and setters implement c0; the read and
 * assign methods wrap them.
 */
public class SavedLanding extends u implements c0 {

    private String flightId;
    private String location;
    private String outcome;
    private String remarks;
    private String siteName;
    private String deviceId;
    private String crewId;
    private int    attempts;
    private String landingTime;
    private String username;
    private String password;

    /**
     * Holds the creation time in milliseconds. The uploader uses it as the delete key. Two
     * landings created in the same millisecond share it.
     */
    private long id;

    @Override
    public void g(String siteName) {
        this.siteName = siteName;
    }

    @Override
    public void a(long id) {
        this.id = id;
    }

    @Override
    public long b() {
        return id;
    }

    @Override
    public void i(String remarks) { this.remarks = remarks; }

    @Override
    public String g() {
        return location;
    }

    @Override
    public String j() {
        return flightId;
    }

    @Override
    public String d() { return remarks; }

    @Override
    public String e() {
        return outcome;
    }

    @Override
    public String m() { return deviceId; }

    @Override
    public int l() {
        return attempts;
    }

    @Override
    public String f() {
        return siteName;
    }

    @Override
    public String n() { return crewId; }

    @Override
    public void a(int attempts) {
        this.attempts = attempts;
    }

    @Override
    public void d(String crewId) { this.crewId = crewId; }

    @Override
    public void h(String flightId) {
        this.flightId = flightId;
    }

    @Override
    public void c(String outcome) {
        this.outcome = outcome;
    }

    @Override
    public void f(String location) {
        this.location = location;
    }

    @Override
    public void b(String deviceId) { this.deviceId = deviceId; }

    public SavedLanding() {
        if (this instanceof o) {
            ((o)this).c();
        }
        // No upload attempts yet; the id is the creation time
        a(0);
        // For example, a landing created at 1000 ms since the epoch has id 1000 and 0 attempts.
        a(System.currentTimeMillis());
    }

    public String readFlightId() {
        return j();
    }

    /**
     * The uploader stops sending a landing once this reaches 5.
     */
    public int readAttempts() {
        return l();
    }

    public void updateAttempts(int newAttempts) {
        a(newAttempts);
    }

    public long readTimestamp() {
        return b();
    }

    public String readOutcome() {
        return e();
    }

    public void assignCrewId(String crewId) {
        d(crewId);
    }

    public void assignOutcome(String _outcome) {
        c(_outcome);
    }

    public void assignFlightId(String _flightid) {
        h(_flightid);
    }

    public void assignSiteName(String siteName) {
        g(siteName);
    }

    public void assignDeviceId(String deviceId) { b(deviceId);}

    public void setLandingTime(String landingTime) { this.landingTime = landingTime; }

    public void setUsername(String username) { this.username = username; }

    public void setPassword(String password) { this.password = password; }

}
