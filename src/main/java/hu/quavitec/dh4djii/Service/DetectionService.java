/*
 * A started service that, on each start, initializes Realm with the application context, hands the
 * saved-landing upload to SavedLandingUploader, and then stops itself.
 */
package hu.quavitec.dh4djii.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import hu.quavitec.dh4djii.landing.SavedLandingUploader;

import io.realm.Realm;

/**
 * Started by MainActivity's repeating alarm: retries the landings saved while offline, then stops.
 */
public class DetectionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MyService", "Uploading saved landings");
        Realm.init(getApplicationContext());
        new SavedLandingUploader().uploadSavedLandings(getApplicationContext());
        // stopSelf with this startId stops the service only if no newer start has arrived.
        // START_NOT_STICKY means the system does not restart it after killing it.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; returning null makes bind attempts get no binder.
        return null;
    }
}
