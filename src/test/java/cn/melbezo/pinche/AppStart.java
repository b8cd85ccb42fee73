/*
 * Launches the app under Robolectric from its launcher activity and follows the chain of
 * activities it starts, for up to ten hops. Between hops it lets the main looper run about two
 * simulated seconds. It stops early when neither the top activity nor the application has started
 * anything. The last screen's texts are printed through AppTestBase.texts, and its decor view is
 * drawn into a PNG.
 */
package cn.melbezo.pinche;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as its host does (README: mvn -q test -Dtest=AppStart ...): the manifest's launcher
 * activity with EDJApp, the splash time let pass, each activity the app starts brought up in turn; then
 * prints the screen showing with its texts and saves target/screen.png. Not a test: surefire's default
 * names leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        try {
            show();
        } finally {
            // The host would never call onTerminate; the app's onTerminate ends the process.
            RuntimeEnvironment.application = null;
        }
    }

    private void show() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher match is taken; with none declared, get(0) throws and the run ends
        // there.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity top = (Activity) Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        for (int i = 0; i < 10; i++) {
            // 40 rounds of 50 ms idle make 2 s of looper time per hop, and the 25 ms real sleeps
            // give background threads time to post their replies.
            for (int t = 0; t < 40; t++) {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                Thread.sleep(25);
            }
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) {
                // Activities started through the application context are recorded on the
                // application's shadow rather than the activity's, so both are checked.
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            top = (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        View root = top.getWindow().getDecorView();
        System.out.println("Screen: " + top.getClass().getSimpleName());
        System.out.println("Texts: " + AppTestBase.texts(root));
        // Width and height are raised to at least 1 because createBitmap rejects a zero size,
        // which a view that was never laid out reports.
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The screen.file system property overrides the output path; the default is relative to
        // the working directory.
        File out = new File(System.getProperty("screen.file", "target/screen.png"));
        FileOutputStream stream = new FileOutputStream(out);
        shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
