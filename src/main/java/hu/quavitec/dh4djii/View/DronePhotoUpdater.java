/*
 * Runs on the UI thread to put a photo fetched by PhotoCallback into the fragment's dronePhoto
 * view, and caches the photo's Base64 text through savePhoto so the next MD5 check can match it.
 */
package hu.quavitec.dh4djii.View;

import android.graphics.Bitmap;

import hu.quavitec.dh4djii.R;

class DronePhotoUpdater implements Runnable {
    final String photoBase64;
    final Bitmap photo;
    final PhotoCallback callback;

    DronePhotoUpdater(PhotoCallback callback, String photoBase64, Bitmap photo) {
        this.callback = callback;
        this.photoBase64 = photoBase64;
        this.photo = photo;
    }

    @Override
    public void run() {
        // The text N/A stands for a drone with no photo on the server; the default image is shown
        // and no file is written.
        if (this.photoBase64.equals("N/A")) {
            callback.logger.dronePhoto.setImageDrawable(callback.logger.getContext().getDrawable(R.drawable.dhlogo_plusphoto));
        } else {
            callback.logger.dronePhoto.setImageBitmap(this.photo);

            // save into a local file
            callback.logger.savePhoto(photoBase64, callback.droneId);
        }
    }

}
