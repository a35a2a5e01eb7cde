/*
 * Lays out the page circles from the view's own height and width on every draw, reading the page
 * count from the pager's adapter each time, and draws nothing until a pager with an adapter is
 * set. The filled circle moves only through setCurrentItem, which also moves the pager, so
 * setViewPager has to be called first.
 */
package com.km.bubble.wallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle a page of the pager's adapter, the current page's circle filled.
 */
public class CirclePageIndicator extends View {
	private ViewPager mViewPager;
	private int mCurrentPage;
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintCurrent = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Other pages get a 2-pixel white outline, while the current page's paint keeps the
		// default fill.
		mPaintPage.setStyle(Paint.Style.STROKE);
		mPaintPage.setColor(Color.WHITE);
		mPaintPage.setStrokeWidth(2);
		mPaintCurrent.setColor(Color.WHITE);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		invalidate();
	}

	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		// With a height of 40, a width of 300 and three pages, the radius is 10, the step is 30
		// and left is (300 - 60) / 2 = 120, so the centres fall at 120, 150 and 180.
		float radius = getHeight() / 4f;
		float step = radius * 3;
		float left = (getWidth() - step * (count - 1)) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + step * i, getHeight() / 2f, radius, i == mCurrentPage ? mPaintCurrent : mPaintPage);
		}
	}
}
