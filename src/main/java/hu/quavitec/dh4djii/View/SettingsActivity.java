/*
 * A PreferenceActivity that builds its screen from the pref_general XML in onCreate, after
 * super.onCreate has set up the list the preferences are added to.
 */
package hu.quavitec.dh4djii.View;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import hu.quavitec.dh4djii.R;

/**
 * The detection settings and the entry to the profile, from res/xml/pref_general.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);
    }
}
