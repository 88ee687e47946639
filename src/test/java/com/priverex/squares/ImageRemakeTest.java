/*
 * Drives ImageRemake through its own buttons under Robolectric. A 640x400 red JPEG is opened with
 * picresolution 320 and tools are pressed, checking the shown bitmap's size or identity. Done's
 * result code and the saved file are then read back. A second test opens a path with no file to
 * check the refusal path.
 */
package com.priverex.squares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.priverex.squares.Support.assertSize;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageRemakeTest {
    /**
     * Same order as the buttons onCreate creates, so a title's index here is its child index in
     * remake_tools.
     */
    private static final String[] TOOLS = {"CROP", "ORIENTATION", "EFFECTS", "VINTAGE", "OVERLAY",
            "FRAMES", "BORDER", "RESET"};

    private static ImageRemake editor(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageRemake.class)
                .setData(Uri.fromFile(new File(path))).putExtra("picresolution", 320)
                .putExtra("tool_title", TOOLS);
        ImageRemake editor = Robolectric.buildActivity(ImageRemake.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** Presses the tool's button and returns the image then shown. */
    private static Bitmap press(ImageRemake editor, String tool) {
        LinearLayout tools = editor.findViewById(R.id.remake_tools);
        // The text check below confirms the index lookup reached the right button.
        Button button = (Button) tools.getChildAt(java.util.Arrays.asList(TOOLS).indexOf(tool));
        assertEquals(tool, button.getText().toString());
        button.performClick();
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.remake_image)).getDrawable()).getBitmap();
    }

    @Test
    public void toolsChangeTheImageAndDoneReturnsIt() throws Exception {
        ImageRemake editor = editor(Support.writeJpeg("edit.jpg", 640, 400));
        LinearLayout tools = editor.findViewById(R.id.remake_tools);
        assertEquals(TOOLS.length, tools.getChildCount());
        // RESET shows the scaled original and restarts the chain; input is kept to compare
        // identity at the end.
        Bitmap input = press(editor, "RESET");
        assertSize(320, 200, input);

        assertSize(200, 200, press(editor, "CROP"));
        // Reset first, because tools apply to the shown image and the crop would otherwise carry
        // into the rotation.
        press(editor, "RESET");
        assertSize(200, 320, press(editor, "ORIENTATION"));
        // BORDER applies to the rotated 200x320 image: edge = max(4, 200/20) = 10, adding 20 to
        // each side.
        assertSize(220, 340, press(editor, "BORDER"));
        for (String tool : new String[] {"EFFECTS", "VINTAGE", "OVERLAY", "FRAMES"}) {
            Bitmap before = press(editor, "RESET");
            Bitmap after = press(editor, tool);
            // Each colour tool must return a new bitmap of the same width, not the one already
            // shown.
            assertNotSame(tool, before, after);
            assertEquals(tool, before.getWidth(), after.getWidth());
        }
        // RESET hands back the very same originalBitmap object every time.
        assertSame(input, press(editor, "RESET"));

        press(editor, "CROP");
        editor.findViewById(R.id.remake_done).performClick();
        assertEquals(9, shadowOf(editor).getResultCode());
        // The saved PNG is decoded from the returned file Uri and must keep the cropped 200x200
        // size.
        assertSize(200, 200, BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getData().getPath()));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void anUnreadableImageIsRefused() {
        // No file exists at this path, so the open fails and onCreate refuses the image before it
        // reads tool_title.
        ImageRemake editor = editor(RuntimeEnvironment.getApplication().getCacheDir() + "/missing.png");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }
}
