package hu.quavitec.dh4djii.landing;

import io.realm.e0;
import io.realm.internal.o;
import io.realm.u;

public class FlightEvent extends u implements e0 {

    /**
     * Status codes 0 to 4 are stored as plain ints. Nothing here checks that a status is one of
     * them.
     */
    public static int STATUS_NONE = 0;
    public static int STATUS_ACTIVE = 1;
    public static int STATUS_LANDED = 2;
    public static int STATUS_FAILED = 3;
    public static int STATUS_SYNCED = 4;

    /**
     * Set to the creation time in milliseconds. FlightEventStore sorts by it to find the newest
     * events. Events created in the same millisecond share an id.
     */
    long id;
    String dateTime;
    int status;
    String message;

    public FlightEvent () {
        if (this instanceof o) {
            ((o)this).c();
        }
        // The id is the creation time
        a(System.currentTimeMillis());
    }

    @Override
    public void b(int status) {
        this.status = status;
    }

    @Override
    public void a(String dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public void a(long id) {
        this.id = id;
    }

    public void updateStatus(int status) { b(status); }

    /**
     * Returns the text exactly as assigned. The uploader writes it as yyyy-MM-dd'T'HH:mm:ss.
     */
    public String readDateTime()
    {
        return i();
    }

    public void assignDateTime(String dateTime) {
        a(dateTime);
    }

    public int readStatus() {
        return o();
    }

    @Override
    public String k() {
        return message;
    }

    public void assignMessage(String message) {
        e(message);
    }

    @Override
    public void e(String message) {
        this.message = message;
    }

    @Override
    public long b() {
        return id;
    }

    @Override
    public String i() {
        return dateTime;
    }

    @Override
    public int o() {
        return status;
    }

}
