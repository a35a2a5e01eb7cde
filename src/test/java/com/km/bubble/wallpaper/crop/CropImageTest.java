/*
 * Runs CropImage end to end under Robolectric. Each case writes a picture, starts the activity
 * with crop extras, presses Save and decodes the file it wrote, then checks size, colour and
 * transparency against the crop arithmetic.
 */
package com.km.bubble.wallpaper.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.km.bubble.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {
	private final File picture = new File(Environment.getExternalStorageDirectory(), "picture.png");

	/** Crops a 300x200 picture, green in its middle 200 columns and blue at both sides. */
	private Bitmap cropAndSave(int aspectX, int aspectY, String circleCrop) throws Exception {
		// Green covers columns 50 to 249, so a centred 200-wide crop is green all the way across,
		// while any crop wider than 200 shows blue at its edges.
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		Paint green = new Paint();
		green.setColor(Color.GREEN);
		new Canvas(bitmap).drawRect(50, 0, 250, 200, green);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent intent = new Intent().putExtra("image-path", picture.getPath()).putExtra("aspectX", aspectX)
				.putExtra("aspectY", aspectY).putExtra("circleCrop", circleCrop);
		// setup() takes the activity through onCreate, so the crop is already made when Save is
		// pressed.
		CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
		crop.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertTrue(crop.isFinishing());
		return BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "temp_img.jpg").getPath());
	}

	@Test
	public void savesTheLargestCentredAreaClearedOutsideTheCircle() throws Exception {
		Bitmap round = cropAndSave(1, 1, "true");
		assertEquals(200, round.getWidth());
		assertEquals(200, round.getHeight());
		// Row 100 is the circle's middle, and columns 2 and 197 lie at most 98 pixels from the
		// centre, inside the radius of 100, so they keep the picture's green.
		assertEquals(Color.GREEN, round.getPixel(2, 100));
		assertEquals(Color.GREEN, round.getPixel(197, 100));
		// The corners are outside the circle, so their alpha is 0.
		assertEquals(0, Color.alpha(round.getPixel(0, 0)));
		assertEquals(0, Color.alpha(round.getPixel(199, 199)));

		// A null circleCrop is not the string "true", so no circle is cut. The 2:1 crop keeps the
		// full 300 width from row 25, and its corner is blue.
		Bitmap wide = cropAndSave(2, 1, null);
		assertEquals(300, wide.getWidth());
		assertEquals(150, wide.getHeight());
		assertEquals(Color.BLUE, wide.getPixel(0, 0));
	}

	@Test
	public void anUnreadablePictureIsCancelled() {
		// No picture is written in this test, so decoding the path fails and the activity cancels
		// in onCreate.
		Intent intent = new Intent().putExtra("image-path", picture.getPath()).putExtra("aspectX", 1)
				.putExtra("aspectY", 1);
		CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		assertTrue(crop.isFinishing());
	}
}
