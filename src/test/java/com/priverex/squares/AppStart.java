/*
 * Walks the app screen by screen. Each pass builds the activity named by the current intent,
 * drains the main looper and draws its decor view into a numbered PNG. It then polls for the next
 * in-app intent that activity starts. The run ends when no such intent arrives before one shared
 * four-second deadline.
 */
package com.priverex.squares;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: the app's start, run by the README's start command (the test command leaves it
 * out). It plays Android's part under Robolectric: starts the manifest's launcher activity, lets
 * each screen hand over to the next as it does by itself, prints which activity is showing and
 * writes a PNG of each screen under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        File folder = new File("target/start");
        folder.mkdirs();
        // One deadline for the whole run, not per screen, so a slow screen shortens the wait left
        // for later ones.
        long end = System.currentTimeMillis() + 4000;
        // screen prefixes the PNG names, so the files sort in the order the screens appeared.
        for (int screen = 1; intent != null; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Runs posted work such as layout, so the decor view has a size before it is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("showing: " + activity.getClass().getName());
            View view = activity.getWindow().getDecorView();
            // createBitmap throws on a zero width or height, so this depends on the idle above
            // having laid the view out.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File png = new File(folder, screen + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath());
            // Cleared so the wait below starts fresh; if nothing arrives before the deadline, the
            // for loop stops.
            intent = null;
            while (intent == null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
                // An intent without a component targets another app, which this run cannot start,
                // so it is printed and skipped and polling goes on.
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("asks outside the app: " + intent.getAction());
                    intent = null;
                }
            }
            if (activity.isFinishing()) {
                System.out.println("finished: " + activity.getClass().getName());
            }
        }
    }
}
