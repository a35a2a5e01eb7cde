package com.km.bubble.wallpaper;

public class Constant {
	/**
	 * The bubble frames that AddPhotosActivity draws around a photo, one picked at random.
	 */
	public static final int[] bubbleArray = { R.drawable.bubble1, R.drawable.bubble2, R.drawable.bubble3 };
}
