/*
 * Checks ThumbnailLoader's size rule on bitmaps built in memory, against a threshold worked out
 * the same way the loader does, so the checks hold at any display width.
 */
package com.km.bubble.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailLoaderTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ThumbnailLoader loader = new ThumbnailLoader(context);
	private final int size = context.getResources().getDisplayMetrics().widthPixels / 3;

	@Test
	public void scalesALargerPictureDownToTheThumbnailSizeKeepingItsAspect() {
		// At four by two thresholds, the larger side 4s maps to s, and 2s * s / 4s gives s / 2.
		Bitmap scaled = loader.processBitmap(Bitmap.createBitmap(size * 4, size * 2, Bitmap.Config.ARGB_8888), true);
		assertEquals(size, scaled.getWidth());
		assertEquals(size / 2, scaled.getHeight());
	}

	@Test
	public void keepsTheSizeUnscaledOrWhenSmaller() {
		Bitmap large = Bitmap.createBitmap(size * 2, size, Bitmap.Config.ARGB_8888);
		assertSame(large, loader.processBitmap(large, false));
		Bitmap small = Bitmap.createBitmap(size, size / 2, Bitmap.Config.ARGB_8888);
		// A larger side equal to the threshold is not scaled, since the check is less than or
		// equal; a path with no file gives null.
		assertSame(small, loader.processBitmap(small, true));
		assertNull(loader.getBitmap("/no/such/picture.png", true));
	}
}
