package hu.quavitec.dh4djii.landing;

import io.realm.RealmQuery;
import io.realm.a0;
import io.realm.f_2;
import io.realm.n;
import io.realm.x;

import java.util.ArrayList;

public class FlightEventStore {

    private FlightEventStore() { }
    /**
     * Created eagerly when the class loads; every caller shares it.
     */
    private static final FlightEventStore instance = new FlightEventStore();
    public static FlightEventStore getInstance() {
        return instance;
    }

    // Returns detached copies of the five newest events
    public ArrayList<FlightEvent> getRecentEvents() {

        n r = n.r();
        RealmQuery<FlightEvent> query = r.b(FlightEvent.class);
        // Ids are creation times, so descending order puts the newest first.
        query.a("id", a0.DESCENDING);
        x<FlightEvent> flightEvents = query.a();

        ArrayList<FlightEvent> list = new ArrayList<FlightEvent>();

        int index = 0;
        for (FlightEvent event: flightEvents) {
            // At most five are returned, fewer if fewer are stored, and an empty list if none are.
            if (index >= 5) break;
            // Copies are taken before the handle is closed below.
            list.add(r.a(event));
            index++;
        }

        r.close();
        return list;
    }

    public void saveEvent(final FlightEvent event) {

        n r = n.r();
        r.a(new n.a_2() {
            @Override
            public void a(n realm) {
                realm.a(event, new f_2[0]);
            }
        });
        r.close();

    }
}
