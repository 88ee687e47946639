/*
 * Shows the saved image from the intent's data Uri in a square picresolution px on each side, with
 * a message naming the folder. It wires the share button to an ACTION_SEND chooser carrying that
 * Uri. A null Uri shows an error and hides the button instead.
 */
package com.priverex.squares.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverex.squares.R;

/**
 * Share screen. Shows the JPEG that ShapeSecondActivity saved (intent data, null when nothing was
 * written) as a square picresolution px wide, and hands it to other apps with ACTION_SEND.
 */
public class PhotoShare_Activity extends Activity {
	/**
	 * Kept as a field so the click listener can read it after onCreate returns.
	 */
	private Uri imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_share);

		imageUri = getIntent().getData();
		// 0 when absent, which gives the image view zero width and height.
		int picResolution = getIntent().getIntExtra("picresolution", 0);
		String folderName = getIntent().getStringExtra("foldername");

		ImageView imageView = findViewById(R.id.share_image);
		TextView messageView = findViewById(R.id.share_message);
		Button shareButton = findViewById(R.id.share_btn);

		if (imageUri == null) {
			messageView.setText("Sorry! The image could not be saved");
			shareButton.setVisibility(View.GONE);
			return;
		}
		// Changed in onCreate, before the first layout pass, so the new size is used without
		// calling requestLayout.
		imageView.getLayoutParams().width = picResolution;
		imageView.getLayoutParams().height = picResolution;
		// decodeFile reads the Uri's path as a plain file path.
		imageView.setImageBitmap(BitmapFactory.decodeFile(imageUri.getPath()));
		messageView.setText("Saved in " + folderName);

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/jpeg");
				share.putExtra(Intent.EXTRA_STREAM, imageUri);
				startActivity(Intent.createChooser(share, "Share image"));
			}
		});
	}
}
