/*
 * Gives every subclass activity the shared ImageLoader singleton as imageLoader.
 */
package com.km.bubble.wallpaper.ui;

import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends FragmentActivity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
