/*
 * Stored data for one landing, with an id taken from its creation time and a counter of upload
 * attempts.
 */
package hu.quavitec.dh4djii.landing;

import io.realm.RealmObject;
import io.realm.hu_quavitec_dh4djii_landing_SavedLandingRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * One landing waiting for upload. The realmGet$ and realmSet$ accessors implement its Realm proxy
 * interface; the read and assign methods wrap them.
 */
public class SavedLanding extends RealmObject implements hu_quavitec_dh4djii_landing_SavedLandingRealmProxyInterface {

    /**
     * The flight id and outcome are the fields the uploader sends to the server.
     */
    private String flightId;
    private String location;
    private String outcome;
    private String remarks;
    private String siteName;
    private String deviceId;
    private String crewId;
    /**
     * The uploader raises this before each upload try and stops trying once it reaches 5.
     */
    private int    attempts;
    private String landingTime;
    private String username;
    private String password;

    /**
     * The uploader deletes a landing by matching this creation-time id once the server accepts it.
     */
    private long id;

    @Override
    public void realmSet$siteName(String siteName) {
        this.siteName = siteName;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$remarks(String remarks) { this.remarks = remarks; }

    @Override
    public String realmGet$location() {
        return location;
    }

    @Override
    public String realmGet$flightId() {
        return flightId;
    }

    @Override
    public String realmGet$remarks() { return remarks; }

    @Override
    public String realmGet$outcome() {
        return outcome;
    }

    @Override
    public String realmGet$deviceId() { return deviceId; }

    @Override
    public int realmGet$attempts() {
        return attempts;
    }

    @Override
    public String realmGet$siteName() {
        return siteName;
    }

    @Override
    public String realmGet$crewId() { return crewId; }

    @Override
    public void realmSet$attempts(int attempts) {
        this.attempts = attempts;
    }

    @Override
    public void realmSet$crewId(String crewId) { this.crewId = crewId; }

    @Override
    public void realmSet$flightId(String flightId) {
        this.flightId = flightId;
    }

    @Override
    public void realmSet$outcome(String outcome) {
        this.outcome = outcome;
    }

    @Override
    public void realmSet$location(String location) {
        this.location = location;
    }

    @Override
    public void realmSet$deviceId(String deviceId) { this.deviceId = deviceId; }

    public SavedLanding() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        // No upload attempts yet; the id is the creation time
        realmSet$attempts(0);
        // Landings created in the same millisecond get the same id, so deleting by id would remove
        // all of them together.
        realmSet$id(System.currentTimeMillis());
    }

    public String readFlightId() {
        return realmGet$flightId();
    }

    public int readAttempts() {
        return realmGet$attempts();
    }

    public void updateAttempts(int newAttempts) {
        realmSet$attempts(newAttempts);
    }

    /**
     * This returns the id, which is the creation time in milliseconds.
     */
    public long readTimestamp() {
        return realmGet$id();
    }

    public String readOutcome() {
        return realmGet$outcome();
    }

    public void assignCrewId(String crewId) {
        realmSet$crewId(crewId);
    }

    public void assignOutcome(String outcome) {
        realmSet$outcome(outcome);
    }

    public void assignFlightId(String flightId) {
        realmSet$flightId(flightId);
    }

    public void assignSiteName(String siteName) {
        realmSet$siteName(siteName);
    }

    public void assignDeviceId(String deviceId) { realmSet$deviceId(deviceId);}

    /**
     * Unlike the assign methods, these three setters write their field directly rather than going
     * through a realmSet$ accessor.
     */
    public void setLandingTime(String landingTime) { this.landingTime = landingTime; }

    public void setUsername(String username) { this.username = username; }

    public void setPassword(String password) { this.password = password; }

}
