package com.km.bubble.wallpaper;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the ImageLoader singleton that every BaseActivity takes, and holds the app's one
 * analytics Tracker.
 */
public class ApplicationController extends Application {
	private final Tracker mTracker = new Tracker();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public Tracker getTracker() {
		return mTracker;
	}
}
