/*
 * Checks the splash and launcher screens under Robolectric, with MediaProvider registered at
 * MediaStore's authority. MediaProvider answers the gallery query with one configurable row, and
 * answers call() with a content Uri while recording its argument as the camera's file path. Tests
 * click launcher buttons and read what was started for a result. They feed results back with
 * receiveResult and check which editor intent or toast follows. The permission test calls
 * onRequestPermissionsResult by hand.
 */
package com.priverex.squares.activities;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.priverex.squares.R;
import com.priverex.squares.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /** The phone's media store as the gallery pick reads it: one row with the given columns. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so a test can set the reply before the launcher queries; null columns make query
         * return null.
         */
        static String[] columns;
        static Object[] row;
        static String scanned;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returning null lets a test check the launcher's handling of a query that yields no
            // cursor.
            if (columns == null) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            // Exactly one row; each test keeps row's values in step with columns.
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg; // the file that the camera is to write, as the platform hands it on
            Bundle result = new Bundle();
            // The reply's EXTRA_STREAM is a content Uri under the external images table.
            result.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8"));
            return result;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not answered: insert returns null, and delete and update return 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Kept so capturedPhotoOpensTheSquareEditor can recreate the same launcher.
     */
    private ActivityController<LauncherActivity> controller;

    /** The launcher as it opens, with its permission request already answered. */
    private LauncherActivity launcher() {
        // Registered before the launcher is built, so its queries and calls reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = controller.get();
        // The launcher asks for permissions as it opens; taking that request off the lists here
        // means later next calls see only what a click started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(launcher).intent.getAction());
        return launcher;
    }

    /** Clicks the view and returns what it started for a result, with the request code. */
    private static ShadowActivity.IntentForResult click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(activity);
    }

    /** Takes the next activity that this one started, from both of Robolectric's lists. */
    private static ShadowActivity.IntentForResult next(Activity activity) {
        // Pops the plain list too, so it does not hold entries left behind for later checks.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void splashShowsThenOpensTheLauncher() throws InterruptedException {
        // A first splash is backed out of and destroyed; the last assert checks that it started
        // nothing.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The title is the first child of the layout root under android.R.id.content.
        TextView title = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals("Squares", title.getText().toString());
        // Nothing starts at once; the launcher is expected only after a delay.
        assertNull(shadowOf(splash).getNextStartedActivity());

        Intent next = null;
        // Polls up to 40 times 100 ms, four seconds in all, for the delayed start.
        for (int i = 0; i < 40 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Waits past the delay, so a start left over from the backed-out splash would by now be
        // listed.
        Thread.sleep(500);
        assertNull("the splash backed out of opens nothing", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void permissionsAreAskedAndTheRationaleAsksAgain() {
        LauncherActivity launcher = launcher();
        // The expected permissions, in request order, compared as an array.
        String[] asked = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA};
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(asked, request.requestedPermissions);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED};
        PackageManager packageManager = launcher.getPackageManager();

        // two of three would show a rationale: no dialog
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        // With only two rationales set, no dialog may appear.
        launcher.onRequestPermissionsResult(1, asked, denied);
        assertNull(ShadowDialog.getLatestDialog());

        // Now every permission would show a rationale, and the dialog is expected.
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(CAMERA, true);
        launcher.onRequestPermissionsResult(1, asked, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("You need to allow access to all the permissions", message.getText().toString());
        // The positive button must request the same three permissions again, as a new request
        // object.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest again = shadowOf(launcher).getLastRequestedPermission();
        assertNotSame(request, again);
        assertArrayEquals(asked, again.requestedPermissions);

        launcher.onRequestPermissionsResult(1, asked, denied);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the dialog without asking, so the last request stays the one
        // from before.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertSame(again, shadowOf(launcher).getLastRequestedPermission());
    }

    private static void assertGalleryPick(ShadowActivity.IntentForResult pick) {
        // Request code 1 marks the gallery pick; the camera uses 2.
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
    }

    @Test
    public void startOpensTheGallery() {
        assertGalleryPick(click(launcher(), R.id.start));
    }

    @Test
    public void editOpensTheGalleryThroughTheInterstitial() {
        LauncherActivity launcher = launcher();
        assertGalleryPick(click(launcher, R.id.clg_edit));
        // pendingAction is read straight from the launcher: edit sets 2 and the camera sets 1.
        assertEquals(2, launcher.pendingAction);
    }

    @Test
    public void cameraAsksForAPhotoInInstaSquare() throws IOException {
        LauncherActivity launcher = launcher();
        ShadowActivity.IntentForResult capture = click(launcher, R.id.img_camera);
        assertEquals(1, launcher.pendingAction);
        assertEquals(2, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera must be given an output Uri to write to.
        assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The path passed to the provider's call must be IMG_ plus eight digits, an underscore,
        // six digits and .jpg in Pictures/InstaSquare. The path itself is the failure message.
        assertTrue(MediaProvider.scanned, MediaProvider.scanned.matches(
                ".*/Pictures/InstaSquare/IMG_\\d{8}_\\d{6}\\.jpg"));

        // no folder can be made for the photo (its name is a link into a plain file): the camera's
        // result is told as a failure
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File folder = new File(pictures, "InstaSquare");
        // Empties the folder first, because File.delete refuses a folder that still holds files.
        for (File photo : folder.listFiles()) {
            photo.delete();
        }
        // Creates a regular file named plain; the link below points inside it, so the folder path
        // cannot become a directory.
        assertTrue(folder.delete() && new File(pictures, "plain").createNewFile());
        // The relative target resolves from Pictures, so InstaSquare now links to
        // plain/InstaSquare, which cannot exist under a file.
        Files.createSymbolicLink(folder.toPath(), Paths.get("plain", "InstaSquare"));
        capture = click(launcher, R.id.img_camera);
        // Null data is what a camera returns when it has written to EXTRA_OUTPUT.
        shadowOf(launcher).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals("Sorry! Failed to capture image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedImageOpensTheSquareEditor() throws Exception {
        String path = Support.writeJpeg("picked.jpg", 40, 30);
        // Columns in the same order as row's values.
        MediaProvider.columns = new String[] {MediaStore.Images.Media._ID, OpenableColumns.SIZE,
                MediaStore.Images.Media.DATA};
        // id 7, size 1234, and DATA set to the written file's path.
        MediaProvider.row = new Object[] {7, 1234, path};
        LauncherActivity launcher = launcher();
        ShadowActivity.IntentForResult pick = click(launcher, R.id.start);
        // The picked Uri is the pick's data with id 7 appended.
        Intent picked = new Intent().setData(Uri.withAppendedPath(pick.intent.getData(), "7"));

        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        Intent editor = next(launcher).intent;
        assertEquals(ShapeSecondActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the DATA column's file path, not the content Uri.
        assertEquals(path, editor.getStringExtra("imagePath"));

        // no size column, then a query that fails: neither opens the editor
        MediaProvider.columns = new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        MediaProvider.row = new Object[] {7, path};
        // Without the size column, the launcher must refuse the pick.
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals("unsupported media file", ShadowToast.getTextOfLatestToast());
        // Reset so each assert sees a new toast rather than the one before.
        ShadowToast.reset();
        MediaProvider.columns = null;
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals("unsupported media file", ShadowToast.getTextOfLatestToast());
        // a provider without the DATA column
        ShadowToast.reset();
        MediaProvider.columns = new String[] {MediaStore.Images.Media._ID, OpenableColumns.SIZE};
        MediaProvider.row = new Object[] {7, 1234};
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals("unsupported media file", ShadowToast.getTextOfLatestToast());
        // None of the three refusals started an activity.
        assertNull(next(launcher));
    }

    @Test
    public void capturedPhotoOpensTheSquareEditor() {
        LauncherActivity launcher = launcher();
        ShadowActivity.IntentForResult capture = click(launcher, R.id.img_camera);

        // RESULT_OK with null data opens the editor on the path that the provider's call recorded.
        shadowOf(launcher).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent editor = next(launcher).intent;
        assertEquals(ShapeSecondActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(MediaProvider.scanned, editor.getStringExtra("imagePath"));

        shadowOf(launcher).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertEquals("User cancelled image capture", ShadowToast.getTextOfLatestToast());
        // Any result other than OK or CANCELED is told as a failure.
        shadowOf(launcher).receiveResult(capture.intent, Activity.RESULT_FIRST_USER, null);
        assertEquals("Sorry! Failed to capture image", ShadowToast.getTextOfLatestToast());
        assertNull(next(launcher));

        // the launcher is recreated while the camera is in front
        capture = click(launcher, R.id.img_camera);
        // recreate destroys and rebuilds the launcher; the capture result must still open the
        // editor, so the pending photo path has to survive recreation.
        launcher = controller.recreate().get();
        // The rebuilt launcher asks for permissions again while it is created.
        next(launcher); // its permission request
        shadowOf(launcher).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(MediaProvider.scanned, next(launcher).intent.getStringExtra("imagePath"));
    }

    @Test
    public void launcherScreenShowsTurningButtonsAdAndMenu() {
        // Built directly, since this test needs neither the provider nor the permission step.
        ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = controller.get();
        assertTrue(launcher.findViewById(R.id.adView) instanceof AdView);
        // Menu creation must return true, or no menu is shown.
        assertTrue(launcher.onCreateOptionsMenu(new RoboMenu(launcher)));

        // After pause and resume, each of the three buttons is expected to carry a rotate
        // animation.
        controller.pause().resume();
        for (int id : new int[] {R.id.start, R.id.img_camera, R.id.clg_edit}) {
            assertTrue(launcher.findViewById(id).getAnimation() instanceof RotateAnimation);
        }
    }
}
