// Stand-in for androidx.fragment.app.DialogFragment (AndroidX is not served here): the framework's
// android.app.DialogFragment, so the framework runs the lifecycle and shows the dialog.
package androidx.fragment.app;

public class DialogFragment extends android.app.DialogFragment {
}
