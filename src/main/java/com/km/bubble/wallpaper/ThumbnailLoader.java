package com.km.bubble.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads and sizes the pictures that AddPhotosActivity saves. With scaled set, a picture whose
 * larger side is over the thumbnail size (a third of the screen's width) is scaled down to it,
 * keeping its aspect ratio.
 */
public class ThumbnailLoader {
	private final int mThumbnailSize;

	public ThumbnailLoader(Context context) {
		mThumbnailSize = context.getResources().getDisplayMetrics().widthPixels / 3;
	}

	/**
	 * Returns null when the file can't be read.
	 */
	public Bitmap getBitmap(String path, boolean scaled) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		return processBitmap(bitmap, scaled);
	}

	public Bitmap processBitmap(Bitmap bitmap, boolean scaled) {
		int largest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (!scaled || largest <= mThumbnailSize) {
			return bitmap;
		}
		int width = bitmap.getWidth() * mThumbnailSize / largest;
		int height = bitmap.getHeight() * mThumbnailSize / largest;
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
