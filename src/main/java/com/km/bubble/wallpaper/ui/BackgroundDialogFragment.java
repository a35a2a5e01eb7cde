/*
 * Shows a dialog where the user swipes through five background drawables in a ViewPager with a
 * circle indicator and confirms with Done. The host activity must implement
 * BackgroundChooserDialogListener, which onAttach checks. Done hands the listener the current
 * choice. That choice starts as the saved background from PreferencesManager and follows each page
 * change.
 */
package com.km.bubble.wallpaper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.km.bubble.wallpaper.CirclePageIndicator;
import com.km.bubble.wallpaper.PreferencesManager;
import com.km.bubble.wallpaper.R;

public class BackgroundDialogFragment extends DialogFragment{
	
	private int mBackgroundSelected=R.drawable.bkgd_blue;
	private int backgrounds[]={R.drawable.bkgd_blue,R.drawable.bkgd_green,R.drawable.bkgd_pink,R.drawable.bkgd_red,R.drawable.bkgd_violet};
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	
	BackgroundChooserDialogListener mListener;
	
    public static interface BackgroundChooserDialogListener{
		void onDialogDoneClick(int background);
	}
    
    private class StyleAlertDialog extends AlertDialog {
    	protected StyleAlertDialog(Context context, int theme) {
    		super(context, theme);
    	}
    }

    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	try {
    		// A host that does not implement the listener fails here, at attach time, rather than
    		// when Done is pressed.
    		mListener = (BackgroundChooserDialogListener) activity;
    	} catch (ClassCastException e) {
    		throw new ClassCastException(activity.toString() + " must implement BackgroundChooserDialogListener");
    	}
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final StyleAlertDialog dialogue = new StyleAlertDialog(getActivity(),R.style.DialogTheme);
        View view  = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_background, null);
        mPager= (ViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(new AdapterPager(getActivity(), backgrounds));
        mIndicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // Starts from the saved background. If it is not one of the five, the indicator stays at
        // index 0 while mBackgroundSelected keeps the saved value until a page is selected.
        int bg=PreferencesManager.getBg(getActivity());
        mBackgroundSelected=bg;
        int index=0;
        for(int i=0;i<backgrounds.length;i++){
        	if(bg==backgrounds[i])index=i;
        }
        mIndicator.setCurrentItem(index);
        Button done=(Button) view.findViewById(R.id.buttonBackgroundDone);
        done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onDialogDoneClick(mBackgroundSelected);
				dialogue.dismiss();
			}
		});
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				mBackgroundSelected=backgrounds[pos];
				mIndicator.setCurrentItem(pos);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
        dialogue.setView(view);
		return dialogue;
	}

	/**
	 * Pages are plain ImageViews showing each drawable stretched with FIT_XY. Because the view
	 * itself is the page key, isViewFromObject compares by identity and destroyItem removes that
	 * same view.
	 */
	public class AdapterPager extends PagerAdapter {
		private Activity mContext;
		private int[] dataList;

		public AdapterPager(Activity act, int[] backgrounds) {
			mContext=act;
			dataList=backgrounds;
		}

		@Override
		public int getCount() {
			return dataList.length;
		}

		public int getItem(int pos) {
			return dataList[pos];
		}

		@Override
		public Object instantiateItem(View collection, int pos) {
			ImageView foto=new ImageView(mContext);
			foto.setScaleType(ImageView.ScaleType.FIT_XY);
			foto.setImageResource(dataList[pos]);
			((ViewPager) collection).addView(foto);
			return foto;
		}

		@Override
		public void destroyItem(View collection, int position, Object view)
		{
			((ViewPager) collection).removeView((ImageView) view);
		}

		public long getItemId(int pos) 
		{
			return pos;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			return view==object;     
		}
	}
}
