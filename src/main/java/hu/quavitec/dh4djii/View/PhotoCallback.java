/*
 * Handles the answer to fetchDronePhoto. It dismisses the wait dialog, reads photoBASE64 from the
 * JSON body and decodes it into a bitmap. The bitmap and its text go to DronePhotoUpdater on the
 * fragment's UI thread. This is skipped when the fragment has no activity or, from API 26, while
 * an activity transition is running.
 */
package hu.quavitec.dh4djii.View;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import hu.quavitec.dh4djii.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class PhotoCallback implements okhttp3.Callback {
    final LoggerFragment logger;
    final ProgressDialog dialog;
    final String droneId;

    PhotoCallback(LoggerFragment logger, ProgressDialog dialog, String droneId) {
        this.logger = logger;
        this.dialog = dialog;
        this.droneId = droneId;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        Log.e(e.toString(), "freshdronepic");
        dialog.dismiss();
        logger.showSnackbar(logger.getString(R.string.noconnection));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        dialog.dismiss();
        // A non-2xx status closes the response and throws. A body with errorMessage returns
        // quietly, leaving the old image and file in place.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }

        final String resp = response.body().string();
        if (resp.contains("errorMessage")) {
            return;
        }

        try {
            JSONObject freshDroneObject = new JSONObject(resp);

            // getString throws JSONException when the field is absent; that is logged and nothing
            // is shown.
            final String photoBase64 = freshDroneObject.getString("photoBASE64");
            // Get the photo from the response, and decode it
            byte[] photoBytes = Base64.decode(photoBase64, Base64.DEFAULT);
            final Bitmap photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);

            // The fragment has no activity once it is detached; the photo is then dropped.
            final Activity activity = logger.getActivity();
            if (activity == null) {
                return;
            }

            // When canRun is false the fetched photo is dropped, and the cached file keeps failing
            // the MD5 check until the next fetch.
            Boolean canRun = true;

            // API 26 Specific
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ) {
                if (activity.isActivityTransitionRunning()) {
                    canRun = false;
                }
            }

            if( canRun ) {
                activity.runOnUiThread(new DronePhotoUpdater(this, photoBase64, photo));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(e.toString(), "freshdronepic");
        }

        dialog.dismiss();
    }


}
