/*
 * Drives AddPhotosActivity under Robolectric against real files in external storage and the saved
 * preferences list. The cases cover opening on saved state, adding a picked photo through the
 * chooser, crop screen and framing, marking and deleting cells, saving on Done, and backing out of
 * a camera crop. Activity results are fed back by hand with receiveResult or a direct
 * onActivityResult call, so each test follows a fixed order: the request is started, the result is
 * delivered, then the state is checked.
 */
package com.km.bubble.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.bubble.wallpaper.ApplicationController;
import com.km.bubble.wallpaper.PreferencesManager;
import com.km.bubble.wallpaper.R;
import com.km.bubble.wallpaper.crop.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddPhotosActivityTest {
	private final File storage = Environment.getExternalStorageDirectory();
	private final File bubbles = new File(storage, "dexati/bubbleWallpaper");
	/**
	 * Thumbnails sit in a subfolder of the bubbles folder, under the same file name as their
	 * bubble.
	 */
	private final File thumbs = new File(bubbles, "_thumb");

	private static void writePicture(OutputStream out, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Saves bubbles the way the screen does: a thumbnail and a bubble under one name. */
	private ArrayList<String> saveBubbles(String... names) throws Exception {
		// Empty files suffice here, because these tests count cells and files and never decode
		// them. The returned list holds absolute bubble paths, the form the preferences list
		// stores.
		thumbs.mkdirs();
		ArrayList<String> paths = new ArrayList<String>();
		for (String name : names) {
			new File(thumbs, name).createNewFile();
			new File(bubbles, name).createNewFile();
			paths.add(new File(bubbles, name).getAbsolutePath());
		}
		return paths;
	}

	private AddPhotosActivity open() {
		return Robolectric.buildActivity(AddPhotosActivity.class).setup().get();
	}

	@Test
	public void opensOnTheSavedBackgroundWithTheAddCellThenOneCellPerThumbnail() throws Exception {
		saveBubbles("bubble_1", "bubble_2");
		PreferencesManager.saveBg(RuntimeEnvironment.getApplication(), R.drawable.bkgd_red);
		AddPhotosActivity activity = open();

		assertTrue(activity.getApplication() instanceof ApplicationController);
		assertEquals(R.drawable.bkgd_red, shadowOf(((ImageView) activity
				.findViewById(R.id.imageViewActivityAddPhotosBackground)).getDrawable()).getCreatedFromResId());
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		// One add cell in front of the two thumbnails makes three.
		assertEquals(3, grid.getAdapter().getCount());
		View addCell = grid.getAdapter().getView(0, null, grid);
		assertEquals("addButton", addCell.findViewById(R.id.imageView1).getTag());
	}

	@Test
	public void addingAPhotoSavesThumbnailAndBubbleUnderOneNameAndAddsACell() throws Exception {
		AddPhotosActivity activity = open();
		ShadowActivity shadow = shadowOf(activity);
		GridView grid = (GridView) activity.findViewById(R.id.gridview);

		// Position 0 is the add cell, and the pick request travels inside a chooser intent.
		grid.performItemClick(null, 0, 0);
		Intent chooser = shadow.getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
		// The picture is put into the media provider so that the screen can open the picked Uri.
		Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		writePicture(activity.getContentResolver().openOutputStream(picked), 300, 300, Color.GREEN);
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

		// After the pick, the screen hands CropImage a path to a file that exists.
		Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
		assertTrue(new File(cropIntent.getStringExtra("image-path")).exists());
		// The crop screen really runs here, and its result code and intent are handed back as the
		// add screen's result.
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
		crop.findViewById(R.id.save).performClick();
		shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// The bubble list is saved some time after the crop result arrives. The loop idles the
		// main looper and sleeps until the list is non-empty, giving up after 1000 rounds of 10
		// ms.
		for (int i = 0; i < 1000 && PreferencesManager.loadArray(activity).isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		ArrayList<String> saved = PreferencesManager.loadArray(activity);
		assertEquals(1, saved.size());
		File bubble = new File(saved.get(0));
		assertEquals(bubbles, bubble.getParentFile());
		assertTrue(new File(thumbs, bubble.getName()).exists());
		assertEquals(2, grid.getAdapter().getCount());
		Bitmap framed = BitmapFactory.decodeFile(bubble.getPath());
		int middle = framed.getWidth() / 2;
		assertEquals(Color.GREEN, framed.getPixel(middle, middle));
		// This pixel lies three percent of the way down the middle column, for example row 12 of a
		// 400-wide picture. It falls on the frame, so it is opaque and not the photo's green.
		int ring = framed.getPixel(middle, framed.getWidth() * 6 / 200);
		assertEquals(255, Color.alpha(ring));
		assertTrue(ring != Color.GREEN);
	}

	@Test
	public void longPressTapsAndDeleteRemoveBothFilesOfEachMarkedCellAndSaveTheList() throws Exception {
		// All three paths are saved, so the screen opens with three bubble cells after the add
		// cell.
		PreferencesManager.saveArray(RuntimeEnvironment.getApplication(), saveBubbles("bubble_1", "bubble_2", "bubble_3"));
		AddPhotosActivity activity = open();
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		View delete = activity.findViewById(R.id.imageButtonActivityAddPhotosDelete);
		assertEquals(View.GONE, delete.getVisibility());

		// A long press on position 1 starts marking: Delete appears, and only that cell gets a
		// background.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertNotNull(grid.getAdapter().getView(1, null, grid).findViewById(R.id.layouticon).getBackground());
		assertNull(grid.getAdapter().getView(2, null, grid).findViewById(R.id.layouticon).getBackground());
		// While marking, a tap on position 2 marks it too.
		grid.performItemClick(null, 2, 2);
		delete.performClick();

		String[] left = thumbs.list();
		assertEquals(1, left.length);
		// Two entries remain in the bubbles folder: the unmarked bubble and the thumbnail
		// subfolder.
		assertEquals(2, bubbles.list().length);
		assertTrue(new File(bubbles, left[0]).exists());
		ArrayList<String> saved = PreferencesManager.loadArray(activity);
		assertEquals(1, saved.size());
		assertEquals(new File(bubbles, left[0]).getAbsolutePath(), saved.get(0));
		// Deleting rewrites the saved list, shrinks the grid to the add cell plus one, and hides
		// Delete again.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(View.GONE, delete.getVisibility());
	}

	@Test
	public void doneSavesTheListAndCloses() throws Exception {
		ArrayList<String> paths = saveBubbles("bubble_1");
		PreferencesManager.saveArray(RuntimeEnvironment.getApplication(), paths);
		AddPhotosActivity activity = open();
		// Clearing the saved list after opening means the final check only passes if Done writes
		// the screen's own list.
		PreferencesManager.saveArray(activity, new ArrayList<String>());

		activity.findViewById(R.id.buttonActivityAddPhotosDone).performClick();

		assertEquals(paths, PreferencesManager.loadArray(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backingOutOfTheCameraPicturesCropReturnsToTheGridKeepingTheResult() throws Exception {
		// The camera's picture is expected at temp_img.jpg in external storage, the same file the
		// crop screen writes its output to.
		writePicture(new FileOutputStream(new File(storage, "temp_img.jpg")), 50, 50, Color.BLUE);
		AddPhotosActivity activity = open();
		// Setting RESULT_OK first lets the test see that a cancelled crop leaves the screen's own
		// result alone.
		activity.setResult(Activity.RESULT_OK);

		// The camera result carries no data, so the screen finds the picture by its fixed path.
		activity.onActivityResult(AddPhotosActivity.REQUEST_SCAN_FROM_CAMERA, Activity.RESULT_OK, null);
		Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(new File(storage, "temp_img.jpg").getPath(), cropIntent.getStringExtra("image-path"));
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
		// Discard makes the crop report RESULT_CANCELED with no intent.
		crop.findViewById(R.id.discard).performClick();
		shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), null);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertFalse(activity.isFinishing());
	}
}
