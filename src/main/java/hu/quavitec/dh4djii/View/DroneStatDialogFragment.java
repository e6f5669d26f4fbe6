/*
 * Creates a dialog from a title and a JSON string passed through the fragment arguments, so both
 * survive the fragment being recreated. onCreateDialog parses the string and lists each top-level
 * field. Use newInstance to create it, because onCreateDialog reads getArguments and would fail
 * without them.
 */
package hu.quavitec.dh4djii.View;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a drone's statistics, one "name: value" line for each field of the JSON object.
 */
public class DroneStatDialogFragment extends DialogFragment {

    public static DroneStatDialogFragment newInstance(String title, String json) {
        DroneStatDialogFragment frag = new DroneStatDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("data", json);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString("title"));

        StringBuilder lines = new StringBuilder();
        try {
            JSONObject json = new JSONObject(getArguments().getString("data"));
            // Lines follow JSONObject's key order, and nested values print as their JSON text. For
            // example, {"flights":3,"hours":1.5} gives "flights: 3" and "hours: 1.5" on separate
            // lines, in whatever order the keys come.
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                lines.append(key).append(": ").append(json.get(key)).append('\n');
            }
        } catch (JSONException e) {
            // Invalid JSON leaves the builder empty, so the dialog shows the title with no
            // message.
            e.printStackTrace();
        }
        // trim drops the newline left after the last line.
        builder.setMessage(lines.toString().trim());
        builder.setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
