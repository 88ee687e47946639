/*
 * Start screen that lets the user pick a gallery image or take a photo, then opens
 * ShapeSecondActivity with the image's file path. The start button opens the picker at once. The
 * edit and camera buttons first set pendingAction and show an interstitial if one is loaded, and
 * its onAdClosed runs the chosen action; with no ad loaded, the action runs directly. Results
 * return to onActivityResult under request code 1 for the picker and 2 for the camera, where the
 * path is stored in the static imagePath. photoUri links the capture intent to its result and
 * survives recreation through the saved state.
 */
package com.priverex.squares.activities;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.priverex.squares.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LauncherActivity extends Activity implements RewardedVideoAdListener {
    ImageView startButton;
    Animation rotateAnimation;
    private InterstitialAd interstitialAd;
    /**
     * 1 means take a photo and 2 means pick from the gallery; it is set before an interstitial is
     * shown and read when the ad closes.
     */
    int pendingAction;
    private Uri photoUri;
    ImageView cameraButton;
    ImageView editButton;
    private AdView adView;
    /**
     * Static, so the last resolved path outlives this instance and is shared by every instance; it
     * is also passed as an extra when the picker opens.
     */
    public static String imagePath;
    /**
     * Order matters: onRequestPermissionsResult reads grantResults by position as read storage,
     * write storage, then camera.
     */
    String permissions[] = {
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE,
            CAMERA
    };

    /**
     * Returns the index of the SIZE column in the query result, not a size; -1 means the provider
     * does not expose that column. Any exception here, including one from a query that returns no
     * cursor, reaches the catch in onActivityResult.
     */
    private int querySizeColumn(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
        cursor.close();
        return sizeIndex;
    }
    private void loadInterstitialAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID");
        AdRequest adRequest = builder.build();
        interstitialAd.loadAd(adRequest);
    }
    /**
     * The positive button runs ok; Cancel only closes the dialog.
     */
    private void showDialog(String msg, DialogInterface.OnClickListener ok) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LauncherActivity.this);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", ok);
        builder.setNegativeButton("Cancel", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void requestPermissions() {
        // Request code 1 here is matched in onRequestPermissionsResult and is separate from the
        // activity result codes.
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the gallery picker. The picked content Uri is resolved to a file path
        // through the DATA column before the next screen opens.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            int size = 0;
            try {
                if (selectedImage != null)
                    size = querySizeColumn(selectedImage);
            } catch (Exception ex) {
                Toast.makeText(this, "unsupported media file", Toast.LENGTH_SHORT).show();
                return;
            }
            // A -1 from querySizeColumn rejects the pick with the same toast as a query failure.
            if (selectedImage != null && size != -1) {
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                imagePath = columnIndex != -1 ? c.getString(columnIndex) : null;
                c.close();
                // a provider without the DATA column, or with no path in it, gives no file
                if (imagePath == null) {
                    Toast.makeText(this, "unsupported media file", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.e("path", LauncherActivity.imagePath);
                // The path is stored in the static imagePath and also sent as the imagePath extra.
                startActivity(new Intent(LauncherActivity.this,
                        ShapeSecondActivity.class).putExtra("imagePath", imagePath));
            } else
                Toast.makeText(this, "unsupported media file", Toast.LENGTH_SHORT).show();
        }

        // Request code 2 is the camera. photoUri is the file Uri set before the capture intent
        // started (kept over a recreation by onSaveInstanceState), so getPath() gives a file system
        // path. It is null when no file could be made for the photo.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK && photoUri != null) {
                imagePath = photoUri.getPath();
                startActivity(new Intent(LauncherActivity.this,
                        ShapeSecondActivity.class).putExtra("imagePath", imagePath));
            } else {
                // no image was captured
                Toast.makeText(getApplicationContext(),
                        resultCode == RESULT_CANCELED
                                ? "User cancelled image capture"
                                : "Sorry! Failed to capture image",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // photoUri is restored before anything else so that a camera result arriving after
        // recreation still finds its file.
        if (savedInstanceState != null)
            photoUri = savedInstanceState.getParcelable("photoUri");
        requestPermissions();

        interstitialAd = new InterstitialAd(LauncherActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.admob_intertestial_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Runs the action the user tapped before the ad appeared. loadInterstitialAd then
                // requests a new ad so that a later tap has one to show.
                if(pendingAction == 1){

                    Intent i = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    photoUri = createPhotoUri(1);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(i, 2);
                    loadInterstitialAd();
                }
                if(pendingAction == 2){
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.putExtra("imagePath", LauncherActivity.imagePath);
                    startActivityForResult(intent, 1);
                    loadInterstitialAd();
                }
                loadInterstitialAd();
            }

            @Override
            public void onAdLoaded() {
            }
        });

        // Loads the first interstitial. Until it has loaded, isLoaded is false and the edit and
        // camera buttons skip the ad.
        loadInterstitialAd();
        startButton = findViewById(R.id.start);
        cameraButton = findViewById(R.id.img_camera);
        editButton = findViewById(R.id.clg_edit);
        adView = findViewById(R.id.adView);
        // Banner ad for the adView in the layout; it is separate from the interstitial flow.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.rotate);
        // A single Animation object is started on all three buttons.
        startButton.startAnimation(rotateAnimation);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The start button goes straight to the picker without an ad; its result arrives
                // under request code 1.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.putExtra("imagePath", imagePath);
                startActivityForResult(intent, 1);
            }
        });
        editButton.startAnimation(rotateAnimation);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The action must be recorded before show(), because onAdClosed reads it after the
                // ad is dismissed.
                pendingAction = 2;
                if(interstitialAd.isLoaded())
                    interstitialAd.show();
                else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.putExtra("imagePath", imagePath);
                    startActivityForResult(intent, 1);
                }
            }
        });


        cameraButton.startAnimation(rotateAnimation);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pendingAction = 1;
                if(interstitialAd.isLoaded())
                    interstitialAd.show();
                else {
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // createPhotoUri gives null when the folder cannot be made; the camera result
                    // then shows a toast because photoUri is null.
                    photoUri = createPhotoUri(1);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(i, 2);
                }
            }
        });




    }

    /**
     * Only type 1 gets a file from createImageFile. Any other type, or a directory that cannot be
     * created, gets null.
     */
    public Uri createPhotoUri(int type) {
        // Create a media file name
        File mediaFile = createImageFile(type);
        return mediaFile != null ? Uri.fromFile(mediaFile) : null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that the capture result can still be matched with its file if the system
        // recreates this activity while the camera is open.
        outState.putParcelable("photoUri", photoUri);
    }

    private static File createImageFile(int type) {
        // The folder is InstaSquare under the shared Pictures directory. If mkdirs fails, null is
        // returned and no capture Uri is made.
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "InstaSquare");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("InstaSquare", "Oops! Failed create "
                        + "InstaSquare" + " directory");
                return null;
            }
        }

        File mediaFile = null;
        // The name pattern is IMG_, then the date and time to the second, then .jpg, formatted in
        // the device's default locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        // image file named by the timestamp
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        }

        return mediaFile;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 matches requestPermissions. grantResults holds one entry per requested permission
        // in the order of the permissions array, and an empty result is skipped.
        if (requestCode == 1) {
            if(grantResults.length > 0){
                int readExternalStorage = grantResults[0];
                int writeExternalStorage = grantResults[1];
                int cameraPermission = grantResults[2];
                // shouldShowRequestPermissionRationale exists from API 23 on. The dialog appears
                // only when all three permissions report that a rationale should be shown, and OK
                // asks for all three again under the same code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)
                            && shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)
                            && shouldShowRequestPermissionRationale(CAMERA)){
                        showDialog("You need to allow access to all the permissions", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(LauncherActivity.this.permissions, 1);
                                }
                            }
                        });
                    }
                }
            }


        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Restarts the rotate animation on the three buttons each time the activity returns to the
        // foreground.
        startButton.startAnimation(rotateAnimation);
        editButton.startAnimation(rotateAnimation);
        cameraButton.startAnimation(rotateAnimation);
    }
}
