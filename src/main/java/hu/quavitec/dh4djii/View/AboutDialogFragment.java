/*
 * Builds a one-button alert dialog with the app name as its title, a message formatted from the
 * about_version string, and the logo as its icon. The OK button has a null listener, so tapping it
 * only dismisses the dialog.
 */
package hu.quavitec.dh4djii.View;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import hu.quavitec.dh4djii.R;

/**
 * The app's name, version and logo.
 */
public class AboutDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.about_version, "2.7"));
        builder.setIcon(R.drawable.dhlogo);
        builder.setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
