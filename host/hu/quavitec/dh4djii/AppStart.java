// The app's start here. Android has no main(): its host starts the launcher activity. Under
// Robolectric, the host in this project, this class does the host's part and no more.
package hu.quavitec.dh4djii;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Robolectric runner supplies the Android environment that the test needs. NATIVE graphics
 * mode makes screen.draw paint real pixels into the bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        // The app runs inside JUnit because the Robolectric environment exists only inside its
        // runner. Each failure's trace goes to stderr, and the exit code is 0 on success and 1
        // otherwise.
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The backend is started before the activity is built, so it is already running when the
        // launcher's onCreate runs.
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // This sets the secure setting that DeviceIdProvider.getDeviceId reads, so the app sees a
        // fixed, non-empty device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f9a1c27e5b04d68");

        // The launch intent comes from the manifest. asSubclass throws ClassCastException if its
        // component is not an Activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        // Idling the main looper runs any tasks still posted to it, so the screen is read only
        // after they have run.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap matches the decor view's measured size; a width or height of zero would make
        // createBitmap throw IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target directory must already
        // exist, or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view skips its whole subtree, depth-first.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and edit fields are TextViews too, so they print here. Empty text prints the
            // hint in brackets, and "[null]" when no hint is set.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
