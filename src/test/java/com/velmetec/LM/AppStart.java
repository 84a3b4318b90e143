/*
 * Starts the server through Shop for one device, then launches the app's launcher activity under
 * Robolectric. It keeps draining the main looper and building each activity the current one
 * starts, until three seconds pass with no new start. It prints the final activity's visible texts
 * in view-tree order and draws its decor view into a PNG.
 */
package com.velmetec.LM;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, with Robolectric as the host: launches the manifest's LAUNCHER activity on the
 * device named by -Ddevice (default: the server's seeded verified device), follows every activity
 * the app starts until the screen settles, then prints the screen's texts and writes
 * target/app-start.png. Run: mvn -q test -Dtest=AppStart -Ddevice=ID
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The device comes from the system property device, falling back to Shop.VERIFIED.
        Shop.start(System.getProperty("device", Shop.VERIFIED));

        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity that resolves for MAIN plus LAUNCHER in this package is used. If none
        // resolves, get(0) throws IndexOutOfBoundsException.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // Makes the intent explicit, which create needs in order to read the component.
        launcher.setClassName(app, info.activityInfo.name);

        Activity activity = create(launcher);
        // Every new activity pushes the deadline 3000 ms further on, so the loop ends only after
        // three seconds with no start.
        long quietUntil = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < quietUntil) {
            // idle runs the tasks posted to the main thread, so callbacks from other threads reach
            // the activity.
            shadowOf(Looper.getMainLooper()).idle();
            // Only starts made by the current activity are seen. Starts made by a newly built
            // activity are picked up in later passes.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = create(next);
                quietUntil = System.currentTimeMillis() + 3000;
            }
            // The sleep lets work on other threads make progress between passes.
            Thread.sleep(20);
        }

        View screen = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        System.out.println("Activity: " + activity.getClass().getSimpleName());
        for (String text : texts) System.out.println("  " + text);

        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so a target directory must exist under the working directory.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/app-start.png");
    }

    private static Activity create(Intent intent) throws ClassNotFoundException {
        // The class is loaded from the intent's component, so the intent must be explicit, or
        // getComponent returns null.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, so its views are
        // laid out.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) return;
        // Empty texts are skipped so that blank views add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
