// Stand-in for androidx.fragment.app.Fragment (AndroidX is not served here): the framework's
// android.app.Fragment, so the framework runs the lifecycle.
package androidx.fragment.app;

import android.content.Context;

public class Fragment extends android.app.Fragment {

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }
}
