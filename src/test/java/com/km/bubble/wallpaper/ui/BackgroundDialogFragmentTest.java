/*
 * Opens the background dialog from AddPhotosActivity and checks three things: Done stores and
 * shows the pager's page, the dialog reopens on the stored page, and the page indicator follows
 * the pager. JUnit makes a new instance for each test, so each test builds its own activity.
 */
package com.km.bubble.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.km.bubble.wallpaper.PreferencesManager;
import com.km.bubble.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundDialogFragmentTest {
	private final AddPhotosActivity activity = Robolectric.buildActivity(AddPhotosActivity.class).setup().get();

	private Dialog openDialog() {
		// The dialog is shown after the click returns, so the main looper is idled before taking
		// the latest dialog.
		activity.findViewById(R.id.imageButtonChangeBackground).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void doneSavesAndShowsTheChosenBackgroundAndTheDialogReopensOnIt() {
		Dialog dialog = openDialog();
		ViewPager pager = (ViewPager) dialog.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());

		// Page 3 maps to the red background, which Done both saves and puts on the screen behind
		// the grid.
		pager.setCurrentItem(3);
		dialog.findViewById(R.id.buttonBackgroundDone).performClick();

		assertFalse(dialog.isShowing());
		assertEquals(R.drawable.bkgd_red, PreferencesManager.getBg(activity));
		ImageView background = (ImageView) activity.findViewById(R.id.imageViewActivityAddPhotosBackground);
		assertEquals(R.drawable.bkgd_red, shadowOf(background.getDrawable()).getCreatedFromResId());
		assertEquals(3, ((ViewPager) openDialog().findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void theIndicatorMarksThePageThePagerMovesTo() {
		Dialog dialog = openDialog();
		((ViewPager) dialog.findViewById(R.id.pager)).setCurrentItem(2);

		View indicator = dialog.findViewById(R.id.indicator);
		// Laying the view out at 200 by 20 fixes its size, which gives a radius of 5 and a step of
		// 15.
		indicator.layout(0, 0, 200, 20);
		Bitmap drawn = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(drawn));
		// Five circles of radius 5, 15 apart, centred: their middles are at x = 70, 85, 100, 115, 130.
		assertEquals(Color.WHITE, drawn.getPixel(100, 10));
		// The other pages are drawn with a 2-pixel stroke only, so their centres stay transparent.
		assertEquals(0, Color.alpha(drawn.getPixel(70, 10)));
		assertEquals(0, Color.alpha(drawn.getPixel(85, 10)));
	}
}
