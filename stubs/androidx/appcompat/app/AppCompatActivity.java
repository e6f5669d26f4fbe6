// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX is not served here): the framework
// Activity, whose action bar, fragment manager and toolbar support the app reaches under AppCompat's names.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;

import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    /**
     * Framework FragmentManager here; AndroidX gives an androidx.fragment.app.FragmentManager.
     */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
