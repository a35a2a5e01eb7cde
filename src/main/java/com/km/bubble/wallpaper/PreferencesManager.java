/*
 * Stores the background as a drawable resource id and the bubble list as a count plus one string
 * entry per index, all in one private preferences file. Each save commits at once, so a load
 * straight after it sees the new values.
 */
package com.km.bubble.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Keeps the screen background and the ordered list of bubble paths in SharedPreferences.
 */
public class PreferencesManager {
	private static final String PREFS_NAME = "bubble_wallpaper";
	private static final String KEY_BG = "background";
	private static final String KEY_ARRAY_SIZE = "array_size";
	private static final String KEY_ARRAY = "array_";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int getBg(Context context) {
		return getPreferences(context).getInt(KEY_BG, R.drawable.bkgd_blue);
	}

	public static void saveBg(Context context, int background) {
		getPreferences(context).edit().putInt(KEY_BG, background).commit();
	}

	public static ArrayList<String> loadArray(Context context) {
		SharedPreferences prefs = getPreferences(context);
		int size = prefs.getInt(KEY_ARRAY_SIZE, 0);
		ArrayList<String> array = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			// An index with no stored string reads back as null, and only indexes below the saved
			// count are read.
			array.add(prefs.getString(KEY_ARRAY + i, null));
		}
		return array;
	}

	public static void saveArray(Context context, ArrayList<String> array) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// Writing a shorter list leaves the old higher-index entries in place, but the new count
		// keeps them from being loaded.
		editor.putInt(KEY_ARRAY_SIZE, array.size());
		for (int i = 0; i < array.size(); i++) {
			editor.putString(KEY_ARRAY + i, array.get(i));
		}
		editor.commit();
	}
}
