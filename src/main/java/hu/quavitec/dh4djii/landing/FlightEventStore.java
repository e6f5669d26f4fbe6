/*
 * Single shared access point for FlightEvent records, opening and closing its own default Realm
 * handle within each call. Reads return copies detached from the store, so callers can use them
 * after the handle is closed.
 */
package hu.quavitec.dh4djii.landing;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class FlightEventStore {

    private FlightEventStore() { }
    private static final FlightEventStore instance = new FlightEventStore();
    public static FlightEventStore getInstance() {
        return instance;
    }

    // Returns detached copies of the five newest events
    public ArrayList<FlightEvent> getRecentEvents() {

        Realm r = Realm.getDefaultInstance();
        RealmQuery<FlightEvent> query = r.where(FlightEvent.class);
        // The id is the creation time, so a descending sort puts the newest events first.
        query.sort("id", Sort.DESCENDING);
        RealmResults<FlightEvent> flightEvents = query.findAll();

        ArrayList<FlightEvent> list = new ArrayList<FlightEvent>();

        int index = 0;
        for (FlightEvent event: flightEvents) {
            // The loop stops after five items; an empty store gives an empty list.
            if (index >= 5) break;
            list.add(r.copyFromRealm(event));
            index++;
        }

        r.close();
        return list;
    }

    public void saveEvent(final FlightEvent event) {

        Realm r = Realm.getDefaultInstance();
        // executeTransaction commits the copy when execute returns, so the event is stored before
        // the handle is closed.
        r.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealm(event);
            }
        });
        r.close();

    }
}
