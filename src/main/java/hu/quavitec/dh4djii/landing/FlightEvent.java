/*
 * Stored record of one flight status change, identified by the millisecond it was created. The
 * read, assign and update methods wrap the realmGet$ and realmSet$ accessors that implement the
 * Realm proxy interface.
 */
package hu.quavitec.dh4djii.landing;

import io.realm.RealmObject;
import io.realm.hu_quavitec_dh4djii_landing_FlightEventRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class FlightEvent extends RealmObject implements hu_quavitec_dh4djii_landing_FlightEventRealmProxyInterface {

    /**
     * These status codes are public static fields without final, so any caller can reassign them.
     */
    public static int STATUS_NONE = 0;
    public static int STATUS_ACTIVE = 1;
    public static int STATUS_LANDED = 2;
    public static int STATUS_FAILED = 3;
    public static int STATUS_SYNCED = 4;

    /**
     * Because the id is the creation time, the store sorts by it to get events newest first; two
     * events created in the same millisecond get the same id.
     */
    long id;
    String dateTime;
    int status;
    String message;

    public FlightEvent () {
        // When Realm instantiates this as a managed proxy, the object context is injected before
        // any setter runs.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        // The id is the creation time
        realmSet$id(System.currentTimeMillis());
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    @Override
    public void realmSet$dateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    public void updateStatus(int status) { realmSet$status(status); }

    public String readDateTime()
    {
        return realmGet$dateTime();
    }

    public void assignDateTime(String dateTime) {
        realmSet$dateTime(dateTime);
    }

    public int readStatus() {
        return realmGet$status();
    }

    @Override
    public String realmGet$message() {
        return message;
    }

    public void assignMessage(String message) {
        realmSet$message(message);
    }

    @Override
    public void realmSet$message(String message) {
        this.message = message;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$dateTime() {
        return dateTime;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

}
