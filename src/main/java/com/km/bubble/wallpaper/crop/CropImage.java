/*
 * Builds the crop from the intent extras in onCreate, shows it, and keeps it for the Save button.
 * Save writes the file and reports RESULT_OK, while Discard, a write failure or an undecodable
 * source report RESULT_CANCELED, and each of these paths finishes the activity. The aspect values
 * default to 1:1.
 */
package com.km.bubble.wallpaper.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.km.bubble.wallpaper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops the picture at "image-path" (else the drawable "res") to its largest centred
 * aspectX:aspectY area, cleared outside the inscribed circle when circleCrop is "true". Save
 * writes it to temp_img.jpg in the external storage root as PNG data, so the cleared corners stay
 * transparent.
 */
public class CropImage extends Activity {
	private Bitmap mCropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		Bundle extras = getIntent().getExtras();
		String path = extras.getString("image-path");
		Bitmap source = path != null ? BitmapFactory.decodeFile(path)
				: BitmapFactory.decodeResource(getResources(), extras.getInt("res"));
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		mCropped = crop(source, extras.getInt("aspectX", 1), extras.getInt("aspectY", 1),
				"true".equals(extras.getString("circleCrop")));
		((ImageView) findViewById(R.id.image)).setImageBitmap(mCropped);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveOutput();
			}
		});
		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private static Bitmap crop(Bitmap source, int aspectX, int aspectY, boolean circle) {
		int width = source.getWidth();
		int height = source.getHeight();
		// Cross-multiplying compares the picture's ratio with the target's, and the side that is
		// too long is shortened. A 300x200 picture at 1:1 keeps height 200 and gets width 200; at
		// 2:1 it keeps width 300 and gets height 150.
		if (width * aspectY > height * aspectX) {
			width = height * aspectX / aspectY;
		} else {
			height = width * aspectY / aspectX;
		}
		// The crop is centred: for 300x200 at 1:1, left is 50 and top is 0; at 2:1, left is 0 and
		// top is 25.
		int left = (source.getWidth() - width) / 2;
		int top = (source.getHeight() - height) / 2;
		Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cropped);
		// A new ARGB_8888 bitmap starts fully transparent, so clipping to the circle leaves
		// everything outside it with zero alpha.
		if (circle) {
			Path path = new Path();
			path.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
			canvas.clipPath(path);
		}
		canvas.drawBitmap(source, new Rect(left, top, left + width, top + height), new Rect(0, 0, width, height), null);
		return cropped;
	}

	private void saveOutput() {
		File file = new File(Environment.getExternalStorageDirectory(), "temp_img.jpg");
		try {
			OutputStream outputStream = new FileOutputStream(file);
			mCropped.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			// The result is set only after the stream closes without error.
			outputStream.close();
			setResult(RESULT_OK);
		} catch (IOException ex) {
			Log.e("KM", "Cannot save " + file, ex);
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
