/*
 * Shared test helpers. writeJpeg puts a solid red JPEG in Robolectric's external storage and
 * returns its path for an activity's intent. openSquare starts ShapeSecondActivity on such a path.
 * assertSize compares a bitmap's dimensions, and field reads a private field by reflection.
 */
package com.priverex.squares;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.priverex.squares.activities.ShapeSecondActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/** Setup shared by the tests: image files written as a phone's storage would hold them. */
public final class Support {
    /**
     * No instances; every member is static.
     */
    private Support() {
    }

    /** Opens the square editor on the image at imagePath, as the launcher does. */
    public static ShapeSecondActivity openSquare(String imagePath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShapeSecondActivity.class)
                .putExtra("imagePath", imagePath);
        ShapeSecondActivity activity = Robolectric.buildActivity(ShapeSecondActivity.class, intent)
                .setup().get();
        // Drains posted main-looper work, so views and listeners set during the activity's setup
        // are in place before a test touches them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Writes a solid red JPEG of the given size to external storage and returns its path. */
    public static String writeJpeg(String name, int width, int height) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 is lossy, but the tests read back only sizes, not pixel values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    public static void assertSize(int width, int height, Bitmap bitmap) {
        // Comparing "WxH" strings shows both sides in a single failure message.
        org.junit.Assert.assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /** Reads a private field of the app's code, for state that no view shows. */
    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the owner's own class, not its superclasses, so the field
        // must be declared there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
