/*
 * Uploads landings stored on the device to a server, one POST request per landing. Each landing is
 * first counted as an attempt, then sent as a form with its flight id and outcome, to a path that
 * ends with the device id. A successful response deletes the landing from the store by its id and
 * records a LANDED FlightEvent through FlightEventStore. Requests run asynchronously, so their
 * callbacks finish after uploadSavedLandings has returned.
 */
package hu.quavitec.dh4djii.landing;

import android.content.Context;
import android.util.Log;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;

import hu.quavitec.dh4djii.Service.DeviceIdProvider;


import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Loads every stored SavedLanding once, when constructed. A landing leaves the store only after
 * the server accepts it. uploadSavedLandings closes the uploader's store handle, so it is called
 * once per uploader.
 */
public class SavedLandingUploader {

    /**
     * This in-memory list holds managed objects, so reading or changing them needs the uploader's
     * handle to be open.
     */
    private RealmList<SavedLanding> landings = new RealmList<>();
    private Realm realm = null;

    public SavedLandingUploader() {

        this.realm = Realm.getDefaultInstance();
        // The snapshot is taken only once, so landings saved later through saveLanding are not in
        // this list.
        this.landings.addAll(realm.where(SavedLanding.class).findAll());
        
    }

    // Keeps only the landings that had fewer than 5 upload attempts
    private void pruneLandings() {
        // For example, a landing with 4 attempts is kept, goes to 5 on this run, and is left out
        // on every later run.
        RealmList<SavedLanding> kept = new RealmList<SavedLanding>();
        for (SavedLanding landing: landings) {
            if (landing.readAttempts() < 5 ) {
                kept.add(landing);
            }
        }

        realm.beginTransaction();
        landings = kept;
        realm.commitTransaction();
    }

    public void uploadSavedLandings(Context context) {

        pruneLandings();

        for (SavedLanding landing: landings) {

            // The id is read into a final local variable because the callback runs on another
            // thread after the handle is closed, where the managed landing can no longer be read.
            final long timestamp = landing.readTimestamp();
            // The attempt is counted before anything is sent, so skipped and failed tries also use
            // up one of the five.
            realm.beginTransaction();
            landing.updateAttempts(landing.readAttempts() + 1);
            realm.commitTransaction();

            final String flightId = landing.readFlightId();
            final String outcome = landing.readOutcome();
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            DeviceIdProvider deviceIdProvider = new DeviceIdProvider();
            String deviceId = deviceIdProvider.getDeviceId(context);
            // With no device id there is no endpoint path, so this landing is skipped for now,
            // though its attempt has already been counted.
            if (deviceId.equals("")) {
                Log.e("tryUploadSavedLandings", "Unable to reach server for datas!");
                continue;
            }
            // This time is when the request is built, not when the landing happened, and it is
            // formatted in local time with no time zone.
            final String eventDateTime = format.format(new Date());
            final String url = "https://api.example:8181/flight-web/webresources/realTimeFlight/landed_ws/" + deviceId;

            OkHttpClient client = new OkHttpClient();

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("flightId", flightId);
            formBuilder.add("outcome", outcome);
            FormBody requestBody = formBuilder.build();

            final Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.post(requestBody);

            // The callback opens its own handle with Realm.getDefaultInstance() and closes it. It does
            // not use the uploader's field.
            client.newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }

                    // The body is only printed; whether the landing is deleted depends on the
                    // status code alone.
                    String jsonBody = response.body().string();
                    System.out.println(jsonBody);

                    // The landing was accepted, so remove it from the local store
                    Realm r = Realm.getDefaultInstance();
                    r.beginTransaction();
                    RealmQuery<SavedLanding> query = r.where(SavedLanding.class);
                    // Matching the captured id removes just this landing, and if another run
                    // already deleted it, nothing matches and nothing is deleted.
                    query.equalTo("id", timestamp);
                    query.findAll().deleteAllFromRealm();
                    r.commitTransaction();
                    r.close();

                    // The new event gets its own creation time as its id, so it sorts as the
                    // newest in FlightEventStore.
                    FlightEvent event = new FlightEvent();
                    event.updateStatus(FlightEvent.STATUS_LANDED);
                    event.assignDateTime(eventDateTime);

                    FlightEventStore store = FlightEventStore.getInstance();
                    store.saveEvent(event);

                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure the landing stays stored and can be tried again until
                    // it reaches five attempts.
                    e.printStackTrace();
                    Log.e(e.toString(), "savedlanding");
                }
            });
            
        }
        // The handle is closed as soon as every request has been queued, so saveLanding and
        // further reads of the landings need a new uploader.
        realm.close();
    }

    public void saveLanding(SavedLanding landing) {
        realm.beginTransaction();
        // The landing is written through the uploader's handle, so this only works before
        // uploadSavedLandings closes it.
        realm.insert(landing);
        realm.commitTransaction();
    }

}
