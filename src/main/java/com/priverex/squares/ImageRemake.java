/*
 * Decodes the image behind the intent's data Uri and shrinks it so its longer side is at most
 * picresolution. It keeps that result as originalBitmap. currentBitmap is what the view shows and
 * what each tool button is applied to, so tools stack until RESET hands originalBitmap back.
 * onClick sends tool buttons, by their tag, into applyTool and sends the Done button into
 * saveAndReturn. saveAndReturn writes currentBitmap as a PNG into the input's folder.
 */
package com.priverex.squares;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image editor. It edits the image at the intent's data Uri, no larger than the "picresolution"
 * extra, with one button per title in the "tool_title" extra; tools work on the current image, so
 * they combine. Done writes the result beside the input and returns its Uri with result code 9.
 */
public class ImageRemake extends Activity implements View.OnClickListener {
	/**
	 * Callers check for this code after Done; the test expects 9.
	 */
	public static final int RESULT_EDITED = 9;

	private ImageView imageView;
	private Bitmap originalBitmap;
	/**
	 * Set only through showBitmap, so it is always the bitmap on screen and the one the next tool
	 * starts from.
	 */
	private Bitmap currentBitmap;
	/**
	 * Parent of the input Uri's path, taken in onCreate; the output PNG is written here.
	 */
	private File outputFolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_remake);
		imageView = findViewById(R.id.remake_image);

		Uri uri = getIntent().getData();
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			// decodeStream returns null for data it cannot read, and the null check below treats
			// that the same as a failed open.
			originalBitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			// no Uri, or no file behind it: told below
		}
		if (originalBitmap == null) {
			Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// 0 when the extra is absent, and the maxSide > 0 test reads 0 as no limit.
		int maxSide = getIntent().getIntExtra("picresolution", 0);
		int side = Math.max(originalBitmap.getWidth(), originalBitmap.getHeight());
		// Example: 640x400 with maxSide 320 gives side 640, so the new size is 640*320/640 = 320
		// by 400*320/640 = 200. Multiplying before dividing keeps the longer side exactly maxSide.
		if (maxSide > 0 && side > maxSide) {
			originalBitmap = Bitmap.createScaledBitmap(originalBitmap,
					originalBitmap.getWidth() * maxSide / side,
					originalBitmap.getHeight() * maxSide / side, true);
		}
		outputFolder = new File(uri.getPath()).getParentFile();
		showBitmap(originalBitmap);

		LinearLayout toolsLayout = findViewById(R.id.remake_tools);
		// Buttons are added in array order, one per title.
		String[] toolTitles = getIntent().getStringArrayExtra("tool_title");
		for (String title : toolTitles) {
			Button toolButton = new Button(this);
			toolButton.setText(title);
			// onClick passes the tag, not the text, to applyTool.
			toolButton.setTag(title);
			toolButton.setOnClickListener(this);
			toolsLayout.addView(toolButton);
		}
		findViewById(R.id.remake_done).setOnClickListener(this);
	}

	private void showBitmap(Bitmap bitmap) {
		currentBitmap = bitmap;
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View view) {
		// Done is the only button with its own id; every other click is taken as a tool.
		if (view.getId() == R.id.remake_done) {
			saveAndReturn();
		} else {
			showBitmap(applyTool((String) view.getTag(), currentBitmap));
		}
	}

	/**
	 * Returns a new bitmap with the named tool applied to source; an unknown name changes nothing.
	 */
	Bitmap applyTool(String tool, Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		// Frame and border width is a twentieth of the shorter side, at least 4 px; for 320x200
		// that is 10.
		int edge = Math.max(4, Math.min(width, height) / 20);
		ColorMatrix colorMatrix = new ColorMatrix();
		Bitmap result;
		switch (tool) {
		case "CROP":
			int side = Math.min(width, height);
			// Centred square: for 320x200, side is 200, the x offset is 60 and the y offset is 0.
			return Bitmap.createBitmap(source, (width - side) / 2, (height - side) / 2, side, side);
		case "ORIENTATION":
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// A 90 degree turn swaps the sides, so 320x200 becomes 200x320.
			return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
		case "EFFECTS":
			colorMatrix.setSaturation(0);
			// Saturation 0 turns the image grey.
			return filtered(source, colorMatrix);
		case "VINTAGE":
			colorMatrix.setSaturation(0);
			ColorMatrix sepia = new ColorMatrix();
			sepia.setScale(1f, 0.9f, 0.7f, 1f);
			// postConcat applies the sepia scale after greying, multiplying red, green and blue by
			// 1, 0.9 and 0.7.
			colorMatrix.postConcat(sepia);
			return filtered(source, colorMatrix);
		case "OVERLAY":
			// copy gives a mutable bitmap, so the canvas can draw on it without touching source.
			result = source.copy(Bitmap.Config.ARGB_8888, true);
			// Translucent orange wash over the whole image, with alpha 0x55.
			new Canvas(result).drawColor(0x55ff9800);
			return result;
		case "FRAMES":
			result = source.copy(Bitmap.Config.ARGB_8888, true);
			Paint framePaint = new Paint();
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(edge);
			framePaint.setColor(Color.rgb(121, 85, 72));
			// The stroke is centred on the rectangle's edges, so the brown band runs from edge/2
			// to 3*edge/2 in from each side.
			new Canvas(result).drawRect(edge, edge, width - edge, height - edge, framePaint);
			return result;
		case "BORDER":
			// Grows the canvas by edge on every side: 200x320 with edge 10 becomes 220x340, with
			// white around the image drawn at (edge, edge).
			result = Bitmap.createBitmap(width + 2 * edge, height + 2 * edge, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(source, edge, edge, null);
			return result;
		case "RESET":
			// Tools draw only into copies or new bitmaps, never into source, so originalBitmap
			// stays unedited and the same object is handed back each time.
			return originalBitmap;
		default:
			return source;
		}
	}

	private static Bitmap filtered(Bitmap source, ColorMatrix colorMatrix) {
		// Same size as source; the colour filter is applied while source is drawn onto it.
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		new Canvas(result).drawBitmap(source, 0, 0, paint);
		return result;
	}

	private void saveAndReturn() {
		// Named by the save time in milliseconds.
		File file = new File(outputFolder, "remake_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality of 100 has no effect.
			currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// On failure the activity stays open with its edits, so Done can be pressed again.
			Toast.makeText(getApplicationContext(), "Sorry! The image could not be saved", Toast.LENGTH_SHORT).show();
			return;
		}
		// The caller gets the file Uri as the result data, together with RESULT_EDITED.
		setResult(RESULT_EDITED, new Intent().setData(Uri.fromFile(file)));
		finish();
	}
}
