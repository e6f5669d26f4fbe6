// Stand-in for Play services' GoogleApiAvailability (Play services is not served here): the services
// are always available (0); the error dialog is a plain AlertDialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode,
                                 DialogInterface.OnCancelListener cancelListener) {
        // Gives only a message, with no button to resolve the error, unlike the Play services
        // dialog.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ")")
                .setOnCancelListener(cancelListener)
                .create();
    }
}
