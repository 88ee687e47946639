/*
 * Lets the user place a photo over a chosen shape background, tint that shape, edit the photo, and
 * then save and share the composed square. The photo path comes from the launching intent.
 * loadSourceImage reads its EXIF rotation, fits its size into maxSize and decodes a scaled,
 * rotated bitmap, which onCreate puts inside a BitmapTransformView in imageFrame. Gallery taps set
 * selectedDrawable as the background of backgroundFrame, and the color picker's selectedColor and
 * colorApplied make later picks come out tinted. The editor gets the photo through a temp PNG and
 * returns a replacement in onActivityResult. Done grabs the shape_screen drawing cache and saves
 * it as a JPEG, after an interstitial ad whenever one is loaded.
 */
package com.priverex.squares.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.priverex.squares.ImageRemake;
import com.priverex.squares.R;
import com.priverex.squares.BitmapTransformView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ShapeSecondActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, Animation.AnimationListener {
	/**
	 * backgroundFrame shows the chosen shape as its background; imageFrame holds the single
	 * BitmapTransformView built from sourceBitmap.
	 */
	private FrameLayout backgroundFrame, imageFrame;

	private Animation galleryAnimation;
	private LinearLayout categoryLayout, subCategoryLayout;
	private RelativeLayout parentLayout, shapeScreen;
	/**
	 * Display width in pixels: it caps maxSize, sets the height of shape_screen, and is passed to
	 * the editor and share screens as "picresolution".
	 */
	private int screenWidth;
	private Button shapesButton, colorButton, editorButton, doneButton, natureButton, animalButton, heartButton,
	geometryButton;
	/**
	 * Stays true once the color picker's OK is pressed, so every later gallery pick is tinted with
	 * selectedColor instead of shown as drawn.
	 */
	private boolean colorApplied = false;
	/**
	 * maxSize is the longest side the decoded photo may have: the screen width, capped at 550 in
	 * onCreate.
	 */
	private int  maxSize, sdkVersion, selectedColor;
	private float rotationDegrees;
	
	/**
	 * Target size computed by readImageSize and read by decodeScaledBitmap, so readImageSize must
	 * run first.
	 */
	int imageWidth,imageHeight;
	
	 
	String folderName = "InstaShapes";
	private InterstitialAd interstitialAd;
	private String savedJpegPath = null;
	private Bitmap cachedBitmap = null;
	private String imagePath = null;
	private String tempPath = null;
	private Bitmap sourceBitmap = null;
	private Bitmap screenBitmap = null;
	private Bitmap filteredBitmap = null;

	/**
	 * Resource id of the current background shape; onCreate starts it at the circle, and
	 * applyColorFilter decodes whatever it holds.
	 */
	private int selectedDrawable=0;

	/**
	 * Full-size backgrounds: entry i pairs with thumbnail i + 1 in natureThumbnails, because
	 * thumbnail 0 is the back button. Each category keeps this 15-to-16 layout.
	 */
	final int[] natureImages = { R.drawable.cloud, R.drawable.xmas,
			R.drawable.genda, R.drawable.fire, R.drawable.arhul,
			R.drawable.flower1, R.drawable.sun, R.drawable.moon,
			R.drawable.lotus, R.drawable.tree, R.drawable.flower2,
			R.drawable.leaf, R.drawable.batti, R.drawable.butterfly,
			R.drawable.flower

	};

	/**
	 * Entry 0 is the back-to-category tile that populateGallery treats as "go back"; the rest
	 * mirror natureImages one-for-one.
	 */
	int[] natureThumbnails = { R.drawable.back_to_category, R.drawable.nature1,
			R.drawable.nature2, R.drawable.nature3, R.drawable.nature4,
			R.drawable.nature5, R.drawable.nature6, R.drawable.nature7,
			R.drawable.nature8, R.drawable.nature9, R.drawable.nature10,
			R.drawable.nature11, R.drawable.nature12, R.drawable.nature13,
			R.drawable.nature14, R.drawable.nature15 };

	final int[] animalImages = { R.drawable.baaj, R.drawable.fish,
			R.drawable.dog, R.drawable.rabbit, R.drawable.snale,
			R.drawable.cat, R.drawable.penther, R.drawable.camel,
			R.drawable.beer, R.drawable.deer, R.drawable.suturmurgh,
			R.drawable.zebra, R.drawable.tiger, R.drawable.lion,
			R.drawable.horse

	};

	int[] animalThumbnails = { R.drawable.back_to_category, R.drawable.animal1,
			R.drawable.animal2, R.drawable.animal3, R.drawable.animal4,
			R.drawable.animal5, R.drawable.animal6, R.drawable.animal7,
			R.drawable.animal8, R.drawable.animal9, R.drawable.animal10,
			R.drawable.animal11, R.drawable.animal12, R.drawable.animal13,
			R.drawable.animal14, R.drawable.animal15 };

	final int[] heartImages = { R.drawable.brokenheart, R.drawable.heartnet,
			R.drawable.dropedheart, R.drawable.crushedheart,
			R.drawable.heartwhole, R.drawable.cornerstriphrt,
			R.drawable.heartcld, R.drawable.doubleheart,
			R.drawable.sidewisehearts, R.drawable.centerbrokenheart,
			R.drawable.hrtwithborder, R.drawable.complte2hrt,
			R.drawable.heartbulb, R.drawable.bettlehert, R.drawable.srtchheart

	};
	int[] heartThumbnails = { R.drawable.back_to_category, R.drawable.heart1,
			R.drawable.heart2, R.drawable.heart3, R.drawable.heart4,
			R.drawable.heart5, R.drawable.heart6, R.drawable.heart7,
			R.drawable.heart8, R.drawable.heart9, R.drawable.heart10,
			R.drawable.heart11, R.drawable.heart12, R.drawable.heart13,
			R.drawable.heart14, R.drawable.heart15 };

	final int[] shapeImages = { R.drawable.bettle, R.drawable.square,
			R.drawable.pentagon, R.drawable.ocatgon, R.drawable.circle,
			R.drawable.hexgon, R.drawable.star, R.drawable.rhombous,
			R.drawable.trinagle, R.drawable.charkra, R.drawable.plam,
			R.drawable.badge, R.drawable.satkon, R.drawable.catori,
			R.drawable.rhombousnet

	};

	int[] shapeThumbnails = { R.drawable.back_to_category, R.drawable.shape1,
			R.drawable.shape2, R.drawable.shape3, R.drawable.shape4,
			R.drawable.shape5, R.drawable.shape6, R.drawable.shape7,
			R.drawable.shape8, R.drawable.shape9, R.drawable.shape10,
			R.drawable.shape11, R.drawable.shape12, R.drawable.shape13,
			R.drawable.shape14, R.drawable.shape15 };

	
	/**
	 * Reads the editor's result image into memory through MediaStore, then removes the file at the
	 * URI's path and its media-store entry. Any exception, including a null intent, returns null,
	 * which onActivityResult treats as unreadable.
	 */
	private Bitmap loadBitmapFromIntent(Intent data, int resultCode,
			int requestCode) {
		Bitmap bitmap = null;
		try {
			Uri uri = data.getData();
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
					uri);

			// The bitmap is already decoded, so the file behind the URI's path can be deleted
			// without losing the image.
			File file = new File(uri.getPath());
			if (file.exists()) {
				file.delete();
			}

			// This check and the next together cover every SDK level, and both request
			// scanAndDelete with deletion on. Versions up to JELLY_BEAN_MR2 first send a
			// media-mounted broadcast for external storage.
			if (sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				scanAndDelete(uri.getPath(), true);
			}

			if (sdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				Intent intent1 = new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ Environment.getExternalStorageDirectory()));
				sendBroadcast(intent1);
				scanAndDelete(uri.getPath(), true);
			}

			// Sent on every SDK after the file is gone, asking the media scanner to scan that path
			// again.
			Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent1.setData(Uri.fromFile(new File(uri.getPath())));
			sendBroadcast(intent1);
		} catch (Exception e) {
			return null;
		}

		return bitmap;
	}

	/**
	 * Writes the bitmap to InstaShapes/tempeditor.png on external storage, replacing any earlier
	 * temp file, and returns that path even when writing failed. Bitmap.compress ignores the
	 * quality value for PNG.
	 */
	private String saveTempPng(int qualty, Bitmap btmap) {
		String root = Environment.getExternalStorageDirectory() + File.separator+folderName+File.separator;
		File sdCardDirectory = new File(root);
		sdCardDirectory.mkdirs();

		String imagePath = root+"tempeditor.png";
		tempPath = imagePath;
		File file = new File(imagePath);
		if (file.exists()) {
			file.delete();
		}
		String[] scanPaths = null;
		try {
			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fOut);

			btmap.compress(Bitmap.CompressFormat.PNG, qualty, bos);

			bos.flush();
			bos.close();
			scanPaths = new String[] { file.toString() };

		} catch (NullPointerException e) {
			// no bitmap to write: the empty file goes, so callers see that nothing was written
			file.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The scan is requested only after a successful write; its completion listener does
		// nothing.
		if (scanPaths != null)
			MediaScannerConnection.scanFile(this, scanPaths,
					null, new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
						}
					});
		return tempPath;
	}

	/**
	 * Saves the bitmap as a JPEG named by a random UUID in the given folder, so each save makes a
	 * new file. The path comes back even if writing failed, so callers check that the file exists.
	 */
	private String saveJpeg(String folname, int qualty, Bitmap btmap) {
		String root = Environment.getExternalStorageDirectory() + File.separator +folname+File.separator;
		File sdCardDirectory = new File(root);
		sdCardDirectory.mkdirs();
		String uuid = UUID.randomUUID().toString();
		String imagePath = root +uuid+ ".jpg";
		savedJpegPath = imagePath;
		File file = new File(imagePath);
		if (file.exists()) {
			file.delete();
		}
		String[] scanPaths = null;
		try {
			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fOut);
			btmap.compress(Bitmap.CompressFormat.JPEG, qualty, bos);
			bos.flush();
			bos.close();
			scanPaths = new String[] { file.toString() };
		} catch (NullPointerException e) {
			// no bitmap to write: the empty file goes, so callers see that nothing was written
			file.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (scanPaths != null)
			MediaScannerConnection.scanFile(this, scanPaths,
					null, new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
						}
					});
		return savedJpegPath;
	}
	/*
	 * *****************************************************************
	 * --Color Filter on background---
	 * *****************************************************
	 */
	private void applyColorFilter(int color) {
		// With a multiply of 0 and an add of color, every pixel's RGB becomes the chosen color
		// while alpha is kept. For example, a pixel (200, 50, 50) under green 0x00FF00 becomes (0,
		// 255, 0), which turns the shape into a flat silhouette.
		LightingColorFilter lightfilter = new LightingColorFilter(0, color);
		Paint paint = new Paint();
		paint.setColorFilter(lightfilter);

		try {
			// The shape is decoded fresh from selectedDrawable on each call, so tints never stack.
			// The copy is mutable because a Canvas can only draw into a mutable bitmap.
			filteredBitmap = BitmapFactory.decodeResource(getResources(),selectedDrawable).copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(filteredBitmap);

			// Drawing the copy onto its own canvas through the filtered paint replaces its pixels
			// with the tinted ones.
			canvas.drawBitmap(filteredBitmap, 0, 0, paint);
			
			backgroundFrame.setBackgroundDrawable(new BitmapDrawable(
					filteredBitmap));
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}
	}
	  
	/**
	 * Request code 5 is the one onActivityResult matches. The tool titles and screen width go to
	 * ImageRemake as extras.
	 */
	private void openEditor(Uri uri) {
		String[] toolTitle = {"CROP","ORIENTATION","EFFECTS","VINTAGE","OVERLAY","FRAMES","BORDER","RESET" };
		Intent intent = new Intent(this, ImageRemake.class);

		intent.setData(uri);
		intent.putExtra("picresolution", screenWidth);
		intent.putExtra("tool_title", toolTitle);

		startActivityForResult(intent, 5);
	}
	
	/**
	 * The scan runs asynchronously. When shouldDelete is set and the scanner reports a URI, the
	 * callback deletes that media-store row. The try covers only starting the scan; the later
	 * delete runs outside it.
	 */
	private void scanAndDelete(String path, final boolean shouldDelete) {
		try {
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { path }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String scannedPath,
								Uri scannedUri) {
							if (shouldDelete) {
								if (scannedUri != null) {
									getApplicationContext()
											.getContentResolver().delete(
													scannedUri, null, null);
								}
							}
						}
					});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@SuppressLint("WrongConstant")
	private void populateGallery(final int[] thumbs,
			final int[] drawableResource) {
		// Old thumbnails are cleared first, so switching categories replaces the gallery rather
		// than adding to it.
		subCategoryLayout.removeAllViews();
		for (int index = 0; index < thumbs.length; index++) {
			View view = getLayoutInflater().inflate(R.layout.gallery_images,
					null);
			final ImageView imageView = view
					.findViewById(R.id.gallery_img);
			// The loop index doubles as the view id, which is how the click listener finds the
			// thumbnail's position.
			imageView.setId(index);
			imageView.setImageResource(thumbs[index]);

			subCategoryLayout.addView(view);
			subCategoryLayout.setVisibility(View.VISIBLE);
			subCategoryLayout.startAnimation(galleryAnimation);

			imageView.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("WrongConstant") 
				@Override
				public void onClick(View v) {
					// the first thumbnail leads back to the categories
					if (imageView.getId() == 0) {
						categoryLayout.setVisibility(View.VISIBLE);
						subCategoryLayout.setVisibility(View.GONE);
					} else {
						// Id n maps to drawableResource[n - 1]. For example, tapping index 3 in
						// shapeThumbnails picks shapeImages[2], the pentagon. Tapping the shape
						// already chosen changes nothing.
						if(selectedDrawable!=drawableResource[imageView.getId() - 1]){
							selectedDrawable = drawableResource[imageView.getId() - 1];
							// applyColorFilter decodes selectedDrawable, so it must be assigned on
							// the line above before this call.
							if(colorApplied){
								applyColorFilter(selectedColor);
							}else{
							backgroundFrame.setBackgroundResource(selectedDrawable);
							}
							
							backgroundFrame.invalidate();
						}
						
					}

				}
			});

		}

	}
	
	/*
	 * ***************** Calculates the image size fitted into maxSize
	 * **************************
	 */

	private void readImageSize(String imageFilePath){
		// Reads only the bounds, then fits the aspect ratio so the longer side equals maxSize. A
		// 4000x3000 photo with maxSize 550 gives ratio 1.333 and a size of 550x412; a portrait
		// 3000x4000 gives 412x550. A square or undecodable file (bounds -1 by -1) gives ratio 1,
		// hence 550x550. These sizes are for the stored, unrotated image.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFilePath,options); 
		
		float ratio = (float)options.outWidth/(float)options.outHeight;
		
		float actualWidth=0;
		float actualHeight=0;
		
		if(ratio>1){
			actualWidth = maxSize;
			actualHeight = actualWidth/ratio;
		}else{
			actualHeight = maxSize;
			actualWidth = actualHeight*ratio;
		}
		
		imageWidth= (int)actualWidth;
		imageHeight= (int)actualHeight;
		
	}

	
	/**
	 * Maps the EXIF orientation tag to degrees for decodeScaledBitmap. Flipped or transposed
	 * orientations fall to 0, and a file whose EXIF can't be read also gives 0.
	 */
	private float readExifRotation(String filePath) {
		float rotation = 0;
		ExifInterface exif = null;

		int orientation = 0;
		try {
			exif = new ExifInterface(filePath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {

			e.printStackTrace();
			return 0;
		}
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotation = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotation = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotation = 270;
			break;
		default:
			rotation = 0;
		}
		return rotation;
	}

	/**
	 * Called once from onCreate and again each time an ad closes, so a new ad is loading before
	 * the next Done tap.
	 */
	private void loadInterstitialAd() {
		AdRequest.Builder request = new AdRequest.Builder();
		request.addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID");
		AdRequest adRequest = request.build();

		interstitialAd.loadAd(adRequest);
	}

	/**
	 * The order matters: rotation and target size must be set before decodeScaledBitmap reads
	 * them. If there is no "imagePath" extra, or the load throws, sourceBitmap stays null, and
	 * onCreate reports that and finishes.
	 */
	public void loadSourceImage() {
		
		try {
			imagePath = getIntent().getStringExtra("imagePath");
			
			if (imagePath != null) {
				rotationDegrees=readExifRotation(imagePath);
				
				readImageSize(imagePath);
				
				sourceBitmap = decodeScaledBitmap();
				
				if(sourceBitmap==null){
					
					Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
					finish();
				}
				
			}
		} catch (OutOfMemoryError e) {
			Toast.makeText(getApplicationContext(), "Insufficient memory, please free some memory space", Toast.LENGTH_SHORT).show();
			sourceBitmap = null;
			this.finish();
		} catch (Exception ex) {
			sourceBitmap = null;
			
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	private void captureScreen() {
		// Dropping the old cache forces getDrawingCache below to redraw the current composition
		// instead of returning an earlier one.
		if (shapeView != null) {
			shapeView.destroyDrawingCache();
		}
		if (screenBitmap != null && !screenBitmap.isRecycled()) {
			screenBitmap.recycle();
			screenBitmap = null;
			System.gc();
		}
		// shareImage saves screenBitmap, so this method must run before it; both Done paths call
		// them in that order.
		shapeView = parentLayout.findViewById(R.id.shape_screen);

		shapeView.setDrawingCacheEnabled(true);

		screenBitmap = shapeView.getDrawingCache();
	}

	protected void openColorPicker() {

		// The dialog opens on green. Only OK records the color and tints the current shape; cancel
		// leaves everything as it was.
		AmbilWarnaDialog colorDialog = new AmbilWarnaDialog(this, Color.GREEN,
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
					
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
					}

					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						colorApplied=true;
						selectedColor=color;
						applyColorFilter(color);
					}
				});

		colorDialog.show();
	}

	/**
	 * The shape_screen view whose drawing cache becomes the shared image; it stays null until the
	 * first capture.
	 */
	View shapeView = null;


	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	
	@SuppressLint("WrongConstant") 
	@Override
	public void onClick(View view) {
		// The shapes button shows the category row. The color, editor and category buttons hide
		// whichever rows they don't use.
		int viewId = view.getId();
if(viewId==R.id.shapes_btn){
			categoryLayout.setVisibility(View.VISIBLE);
	         subCategoryLayout.setVisibility(View.GONE);
		}else if(viewId==R.id.shape_color_btn){
			categoryLayout.setVisibility(View.GONE);
            subCategoryLayout.setVisibility(View.GONE);
			openColorPicker();
		}
		
		
		if(viewId==R.id.shape_done_btn){
			// With an ad loaded, capture and share are deferred to onAdClosed, so they run once,
			// after the ad.
			if (!interstitialAd.isLoaded()) {
				captureScreen();
				shareImage();
			} else {
				interstitialAd.show();
			}
		}
		
		if(viewId==R.id.shape_editor_btn){
			categoryLayout.setVisibility(View.GONE);
			subCategoryLayout.setVisibility(View.GONE);
			 // Editing starts from the in-memory photo, not the original file, so an earlier edit
			 // is carried forward. imagePath now names the temp copy.
			 String tempImagePath = saveTempPng(100, sourceBitmap);
			imagePath = tempImagePath;
			 File file = new File(tempImagePath);
		        // A null sourceBitmap leaves no file, so the editor isn't opened.
		        if(file.exists()){
		        	openEditor(Uri.fromFile(file)); 
		        }
		}
		
		if(viewId==R.id.nature_shapes_btn){
			categoryLayout.setVisibility(View.GONE);
			subCategoryLayout.setVisibility(View.VISIBLE);
			populateGallery(natureThumbnails, natureImages);
		}
		if(viewId==R.id.animal_shapes_btn){
			categoryLayout.setVisibility(View.GONE);
			subCategoryLayout.setVisibility(View.VISIBLE);
			populateGallery(animalThumbnails, animalImages);
		}
		if(viewId==R.id.trigo_shapes_btn){
			categoryLayout.setVisibility(View.GONE);
			subCategoryLayout.setVisibility(View.VISIBLE);
			populateGallery(shapeThumbnails, shapeImages);
		}
		if(viewId==R.id.heart_shapes_btn){
			   categoryLayout.setVisibility(View.GONE);
		       subCategoryLayout.setVisibility(View.VISIBLE);
			populateGallery(heartThumbnails, heartImages);
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.insta_shapes_sceond);
		interstitialAd = new InterstitialAd(this);

		interstitialAd.setAdUnitId(getString(R.string.admob_intertestial_id));

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Runs the capture and share that the Done tap deferred, then starts loading the
				// next ad.
				captureScreen();
				shareImage();
				loadInterstitialAd();
			}

			@Override
			public void onAdLoaded() {
				

			}
		});
		loadInterstitialAd();
		
		sdkVersion = Build.VERSION.SDK_INT;
		// The circle is the default background until a gallery pick replaces it, and
		// applyColorFilter decodes it if a color is chosen first.
		selectedDrawable=R.drawable.circle;
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		
		// A 1080-pixel-wide display gives maxSize 550; a 480-pixel one keeps 480.
		maxSize = screenWidth;
		if (maxSize > 550) {
			maxSize = 550;
		}
		
		try {
			// loadSourceImage touches no views, so it can run before the findViewById calls below.
			loadSourceImage();
		} catch (Exception ex) {

		}
		
		parentLayout = findViewById(R.id.shapeparentLayout);
		backgroundFrame = findViewById(R.id.shape_frame_background);
		subCategoryLayout = findViewById(R.id.dfrntcatgry_shapes_layout);
		categoryLayout = findViewById(R.id.shapes_category_layout);
		shapeScreen = findViewById(R.id.shape_screen);
		
		shapesButton = findViewById(R.id.shapes_btn);
		colorButton = findViewById(R.id.shape_color_btn);
		editorButton = findViewById(R.id.shape_editor_btn);
		doneButton = findViewById(R.id.shape_done_btn);
		
		natureButton = findViewById(R.id.nature_shapes_btn);
		animalButton = findViewById(R.id.animal_shapes_btn);
		heartButton = findViewById(R.id.heart_shapes_btn);
		geometryButton = findViewById(R.id.trigo_shapes_btn);
		
		shapesButton.setOnClickListener(this);
		colorButton.setOnClickListener(this);
		editorButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		natureButton.setOnClickListener(this);
		animalButton.setOnClickListener(this);
		heartButton.setOnClickListener(this);
		geometryButton.setOnClickListener(this);
		
		imageFrame = findViewById(R.id.imageview_frame);
		
		galleryAnimation = AnimationUtils.loadAnimation(this,
				R.anim.rightleft_gallery_anims);
		
	  
		RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams)shapeScreen.getLayoutParams();
		// The captured drawing cache takes this view's size, so the shared image's height equals
		// the display width.
		params.height=screenWidth;
		shapeScreen.setLayoutParams(params);
		
		
		// Without a decoded photo there is nothing to show, so the screen ends.
		if(sourceBitmap!=null){
		BitmapTransformView   btv = new BitmapTransformView(this,sourceBitmap);
		imageFrame.addView(btv);
		}else{
			
			Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each bitmap held in a field is recycled at most once, guarded by its own null and
		// isRecycled check.
		if (screenBitmap != null && !screenBitmap.isRecycled()) {
			screenBitmap.recycle();
			screenBitmap = null;
			System.gc();
		}
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
			sourceBitmap = null;
			System.gc();
		}
		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			cachedBitmap.recycle();
			cachedBitmap = null;
			System.gc();
		}
		if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
			filteredBitmap.recycle();
			filteredBitmap = null;
			System.gc();
		}

	}
	


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 5 is the request code openEditor uses. Only RESULT_EDITED replaces the image.
		if (requestCode == 5) {
			if (resultCode == ImageRemake.RESULT_EDITED) {
				// The old photo is recycled before the new one loads, so on failure there is none
				// left to fall back on.
				if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
					sourceBitmap.recycle();
					sourceBitmap = null;
					System.gc();
				}
				sourceBitmap = loadBitmapFromIntent(data, resultCode,
						requestCode);
				// The old photo is gone, so an unreadable result ends the screen as onCreate does.
				if (sourceBitmap == null) {
					imageFrame.removeAllViews();
					Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}

				BitmapTransformView   btv = new BitmapTransformView(getApplicationContext(),sourceBitmap);
				// The old transform view still refers to the recycled bitmap, so it is removed
				// before the new one is added.
				imageFrame.removeAllViews();
				imageFrame.addView(btv);
			}
		}
	}

	private void shareImage() {
		// The file name is random, so each share creates a new JPEG. If writing failed, uri stays
		// null and the share screen is still started, with no data.
		String path = saveJpeg(folderName, 100, screenBitmap);
		File file = new File(path);
		Uri uri = null;
		if (file.exists()) {
			uri = Uri.fromFile(file);
		}
		Intent intent = new Intent(this, PhotoShare_Activity.class);
		intent.setData(uri);
		intent.putExtra("picresolution", screenWidth);
		intent.putExtra("foldername", folderName);
		startActivity(intent);
		System.gc();
	}
	
	public Bitmap decodeScaledBitmap() {
		// Reads the bounds, then picks a power-of-two sample size by halving the width while half
		// of it still exceeds the target width; height only follows along. A 4000x3000 image with
		// a 550x412 target halves twice to 1000x750, giving scaleFactor 4. The matrix then scales
		// by 0.55 and 0.549 to land on 550x412 and applies the EXIF rotation.
		Bitmap scaledBitmap = null;
		BitmapFactory.Options options = null;
		try {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			FileInputStream stream = new FileInputStream(imagePath);
			BitmapFactory.decodeStream(stream, null, options);
			stream.close();
		} catch (IOException e) {
			return null;
		}
		// These locals hold the file's real size and shadow the fields, which hold the target size
		// from readImageSize.
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		int reqWidth = this.imageWidth;
		int reqHeight =this.imageHeight;
		int scaleFactor = 1;
		while (true) {
			while (imageWidth / 2 > reqWidth) {
				imageWidth /= 2;
				imageHeight /= 2;
				scaleFactor *= 2;
			}
			float scaleW = (float) reqWidth / (float) imageWidth;
			float scaleH = (float) reqHeight / (float) imageHeight;

			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inSampleSize = scaleFactor;
			// Density scaling is off, so inSampleSize alone sets the decoded size and scaleW and
			// scaleH stay correct.
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			try {
				FileInputStream stream = new FileInputStream(imagePath);
				// For a file the decoder can't read, this returns null and the getWidth call below
				// throws. loadSourceImage's Exception catch then turns that into a null source.
				scaledBitmap = BitmapFactory.decodeStream(stream, null, options);
				stream.close();

				Matrix matrix = new Matrix();
				matrix.postScale(scaleW, scaleH);
				// Scaling comes before rotation, so a 90-degree photo fitted as 550x412 ends up
				// 412x550 after turning.
				matrix.postRotate(rotationDegrees);
				scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
						scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
						true);
				return scaledBitmap;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// retry with the next larger sample size
			imageWidth /= 2;
			imageHeight /= 2;
			scaleFactor *= 2;
		}
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		

	}
}
