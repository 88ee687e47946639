/*
 * Robolectric tests that drive the square screen from start to finish. Each test writes a
 * generated JPEG, opens the screen on it through Support.openSquare, and then checks one feature:
 * how the photo is fitted and turned, the shape tiles, the colour tint, the round trip through
 * ImageRemake, and saving and sharing. The DecodingMedia shadow applies to the whole class, so
 * every load really decodes the written file. The helper methods read the screen's state through
 * Robolectric shadows and, in photo, through reflection.
 */
package com.priverex.squares.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.priverex.squares.Support.assertSize;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverex.squares.BitmapTransformView;
import com.priverex.squares.ImageRemake;
import com.priverex.squares.R;
import com.priverex.squares.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShapeSecondActivityTest.DecodingMedia.class)
public class ShapeSecondActivityTest {
    /** Robolectric's own getBitmap never reads the file: this one decodes the Uri's stream. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The try-with-resources block closes the stream even when decoding throws.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** The photo that the square shows. */
    private static Bitmap photo(ShapeSecondActivity activity) throws ReflectiveOperationException {
        ViewGroup frame = activity.findViewById(R.id.imageview_frame);
        // Exactly one child is expected, so a reload that added a second photo view instead of
        // replacing the first would fail here.
        assertEquals(1, frame.getChildCount());
        // The bitmap is read by reflection from the private field named bitmap, because the view
        // does not expose it.
        return (Bitmap) Support.field(frame.getChildAt(0), "bitmap");
    }

    private static int background(ShapeSecondActivity activity) {
        // getCreatedFromResId gives the drawable resource the background was inflated from, which
        // lets the tests compare it to R.drawable ids.
        return shadowOf(activity.findViewById(R.id.shape_frame_background).getBackground())
                .getCreatedFromResId();
    }

    @Test
    public void opensThePhotoFittedIntoASquare() throws Exception {
        ShapeSecondActivity activity = Support.openSquare(Support.writeJpeg("wide.jpg", 1000, 500));
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        Bitmap photo = photo(activity);
        // A 2:1 photo is scaled to the full width and half that height; on a 320 px wide screen,
        // for example, it becomes 320x160.
        assertSize(screenWidth, screenWidth / 2, photo);
        assertTrue(((ViewGroup) activity.findViewById(R.id.imageview_frame)).getChildAt(0) instanceof BitmapTransformView);
        // The shape area is as tall as the screen is wide, which makes it square.
        assertEquals(screenWidth, activity.findViewById(R.id.shape_screen).getHeight());
        // Before any shape is picked, the frame shows the circle.
        assertEquals(R.drawable.circle, background(activity));
    }

    @Test
    public void loadingFitsTurnsAndRefusesBadFiles() throws Exception {
        // The qualifier sets the screen size for every activity built after it, so the expected
        // sizes below hold only on this 800x1000 dp screen.
        RuntimeEnvironment.setQualifiers("w800dp-h1000dp");
        Bitmap portrait = photo(Support.openSquare(Support.writeJpeg("tall.jpg", 500, 1000)));
        // A tall photo is limited by the frame's height rather than its width.
        assertSize(275, 550, portrait);

        String turned = Support.writeJpeg("turned.jpg", 1000, 500);
        // The EXIF tag asks for a quarter turn, so this wide 1000x500 file must load at the same
        // portrait size as the tall one.
        ExifInterface exif = new ExifInterface(turned);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap photo = photo(Support.openSquare(turned));
        assertSize(275, 550, photo);

        // Robolectric's default graphics decode any existing file, so only a missing one fails here
        ShapeSecondActivity missing =
                Support.openSquare(Environment.getExternalStorageDirectory() + "/missing.jpg");
        // Opening a missing file must show this toast and close the screen.
        assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }

    @Test
    public void shapeCategoriesShowTilesThatPickShapes() throws Exception {
        ShapeSecondActivity activity = Support.openSquare(Support.writeJpeg("photo.jpg", 200, 200));
        View categories = activity.findViewById(R.id.shapes_category_layout);
        ViewGroup tiles = activity.findViewById(R.id.dfrntcatgry_shapes_layout);
        // Each row pairs a category button with the drawable expected on tile 1; tile 0 is left
        // out because it acts as the back tile.
        int[][] buttonAndFirstTile = {{R.id.nature_shapes_btn, R.drawable.nature1},
                {R.id.animal_shapes_btn, R.drawable.animal1}, {R.id.trigo_shapes_btn, R.drawable.shape1},
                {R.id.heart_shapes_btn, R.drawable.heart1}};
        for (int[] category : buttonAndFirstTile) {
            // The shapes button is pressed on every pass because picking a category hides the
            // category bar.
            activity.findViewById(R.id.shapes_btn).performClick();
            assertEquals(View.VISIBLE, categories.getVisibility());
            activity.findViewById(category[0]).performClick();
            assertEquals(View.GONE, categories.getVisibility());
            assertEquals(View.VISIBLE, tiles.getVisibility());
            assertEquals(16, tiles.getChildCount());
            assertEquals(category[1], shadowOf(((ImageView) tiles.getChildAt(1))
                    .getDrawable()).getCreatedFromResId());
        }
        // After the loop the heart category is still showing, so tile 3 is a heart tile.
        tiles.getChildAt(3).performClick();
        assertEquals(R.drawable.dropedheart, background(activity));
        // Tile 0 goes back: the categories show again and the tiles hide.
        tiles.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(View.GONE, tiles.getVisibility());
    }

    /** Whether the view's background was drawn through the colour filter (Robolectric records it). */
    private static boolean tinted(View view) {
        Bitmap bitmap = ((BitmapDrawable) view.getBackground()).getBitmap();
        // Robolectric keeps a text record of how a shadowed bitmap was drawn, and the filter's
        // class name appears in it.
        return shadowOf(bitmap).getDescription().contains("LightingColorFilter");
    }

    @Test
    public void colorPickerTintsTheShapeAndLaterPicks() throws Exception {
        ShapeSecondActivity activity = Support.openSquare(Support.writeJpeg("photo.jpg", 200, 200));
        View frame = activity.findViewById(R.id.shape_frame_background);
        Object circle = frame.getBackground();
        activity.findViewById(R.id.shape_color_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling must leave the very same drawable object in place, not merely an equal one.
        assertSame(circle, frame.getBackground());

        activity.findViewById(R.id.shape_color_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the positive button posted before the background is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(circle, frame.getBackground());
        assertTrue(tinted(frame));
        // Picking a new shape after a colour has been chosen must keep the tint.
        activity.findViewById(R.id.heart_shapes_btn).performClick();
        ((ViewGroup) activity.findViewById(R.id.dfrntcatgry_shapes_layout)).getChildAt(2).performClick();
        assertTrue(tinted(frame));
    }

    @Test
    public void editorEditsThePhotoAndItComesBack() throws Exception {
        ShapeSecondActivity activity = Support.openSquare(Support.writeJpeg("photo.jpg", 1000, 500));
        activity.findViewById(R.id.shape_editor_btn).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        // The request code and the editor's result code (9) are the values the screen and
        // ImageRemake exchange.
        assertEquals(5, edit.requestCode);
        assertEquals(ImageRemake.class.getName(), edit.intent.getComponent().getClassName());
        // The screen hands the editor a temporary PNG in the InstaShapes folder.
        assertTrue(edit.intent.getData().getPath().endsWith("/InstaShapes/tempeditor.png"));
        assertEquals(8, edit.intent.getStringArrayExtra("tool_title").length);

        ImageRemake editor = Robolectric.buildActivity(ImageRemake.class, edit.intent).setup().get();
        ViewGroup tools = editor.findViewById(R.id.remake_tools);
        tools.getChildAt(0).performClick(); // CROP
        editor.findViewById(R.id.remake_done).performClick();
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(9, shadowOf(editor).getResultCode());

        // Handing the editor's result back to the screen is what reloads the edited photo.
        shadowOf(activity).receiveResult(edit.intent, 9, result);
        Bitmap photo = photo(activity);
        // Cropping turns the 1000x500 photo into a square one.
        assertEquals(photo.getWidth(), photo.getHeight());
        // The temporary file the editor returned is deleted once its result has been received.
        assertFalse(new File(result.getData().getPath()).exists());
    }

    /** Presses Done and returns the intent of the share screen that it opens. */
    private static Intent done(ShapeSecondActivity activity) {
        activity.findViewById(R.id.shape_done_btn).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void doneSavesTheSquareAndOpensTheShareScreen() throws Exception {
        ShapeSecondActivity activity = Support.openSquare(Support.writeJpeg("photo.jpg", 200, 200));
        Intent share = done(activity);
        assertEquals(PhotoShare_Activity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "InstaShapes"), saved.getParentFile());
        // The file name is 36 lowercase hex digits and dashes followed by .jpg.
        assertTrue(saved.getName().matches("[0-9a-f-]{36}\\.jpg"));
        Bitmap square = BitmapFactory.decodeFile(saved.getPath());
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The saved image is a screen-wide square, whatever the size of the 200x200 source.
        assertSize(screenWidth, screenWidth, square);
    }

    @Test
    public void shareScreenSendsTheSavedImage() throws Exception {
        Intent saved = done(Support.openSquare(Support.writeJpeg("photo.jpg", 200, 200)));
        PhotoShare_Activity screen = Robolectric.buildActivity(PhotoShare_Activity.class, saved).setup().get();
        assertNotNull(((ImageView) screen.findViewById(R.id.share_image)).getDrawable());
        screen.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The share intent sends the same Uri that Done saved to.
        assertEquals(saved.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // nothing saved: told, and nothing to share
        screen = Robolectric.buildActivity(PhotoShare_Activity.class, saved.setData(null)).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.share_btn).getVisibility());
        assertEquals("Sorry! The image could not be saved",
                ((TextView) screen.findViewById(R.id.share_message)).getText().toString());
    }
}
