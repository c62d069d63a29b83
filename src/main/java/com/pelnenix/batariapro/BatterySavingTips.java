/*
 * Shows seven battery-saving tip pages in a swipeable pager with a row of seven dot indicators.
 * The adapter inflates one tip layout per position and adds it to the pager. The page-change
 * listener calls updatePositionImages, which marks the dot for the current page. NUM_VIEWS, the
 * inflate cases and the indicator fields all assume exactly seven pages, so adding a tip means
 * changing all three together.
 */
package com.pelnenix.batariapro;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.MenuItem;
import com.pelnenix.batariapro.utils.GeneralUtils;

public class BatterySavingTips extends BaseFragmentActivity {
	private ViewPager tipsPager;
	private TipsPagerAdapter tipsPagerAdapter;

	/**
	 * Page count reported by the adapter; each position from 0 to 6 has a layout and an indicator.
	 */
	private static int NUM_VIEWS = 7;
	/**
	 * Held so the inner adapter can get a LayoutInflater and a Context for its fallback view.
	 */
	private Activity thisActivity;
	
	private ImageView imgPosition0;
	private ImageView imgPosition1;
	private ImageView imgPosition2;
	private ImageView imgPosition3;
	private ImageView imgPosition4;
	private ImageView imgPosition5;
	private ImageView imgPosition6;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_saving_tips);
		
		setRequestedOrientation(GeneralUtils.getDefaultOrientation(this));
		initActionBar();
		
		thisActivity = this;
		
		tipsPager = (ViewPager) findViewById(R.id.pagerBatterySavingTips);
		tipsPagerAdapter = new TipsPagerAdapter();
		// updatePositionImages is not called here, only after a page change, so until the first
		// swipe the dots keep whatever images the layout gives them.
		tipsPager.setAdapter(tipsPagerAdapter);
		
		imgPosition0 = (ImageView)findViewById(R.id.imgPosition0);
		imgPosition1 = (ImageView)findViewById(R.id.imgPosition1);
		imgPosition2 = (ImageView)findViewById(R.id.imgPosition2);
		imgPosition3 = (ImageView)findViewById(R.id.imgPosition3);
		imgPosition4 = (ImageView)findViewById(R.id.imgPosition4);
		imgPosition5 = (ImageView)findViewById(R.id.imgPosition5);
		imgPosition6 = (ImageView)findViewById(R.id.imgPosition6);
		
		// Only page selection is acted on; scrolling and scroll-state changes are ignored.
		tipsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrolled(int arg0, float arg1, int arg2) { }
			@Override public void onPageScrollStateChanged(int arg0) { }
			@Override
			public void onPageSelected(int arg0) {
				updatePositionImages();
			}
		});
	}
	
	/**
	 * Reads the pager's current item rather than the position passed to onPageSelected. Each case
	 * sets one dot to circle_selected and the other six to circle_default; a swipe to the fourth
	 * tip gives position 3, which selects imgPosition3. A position outside 0 to 6 matches no case
	 * and leaves the dots unchanged.
	 */
	public void updatePositionImages() {
		try {
			int position = tipsPager.getCurrentItem();
			switch(position) {
				case 0:
					imgPosition0.setImageResource(R.drawable.circle_selected);
					imgPosition1.setImageResource(R.drawable.circle_default);
					imgPosition2.setImageResource(R.drawable.circle_default);
					imgPosition3.setImageResource(R.drawable.circle_default);
					imgPosition4.setImageResource(R.drawable.circle_default);
					imgPosition5.setImageResource(R.drawable.circle_default);
					imgPosition6.setImageResource(R.drawable.circle_default);
					break;
				case 1:
					imgPosition0.setImageResource(R.drawable.circle_default);
					imgPosition1.setImageResource(R.drawable.circle_selected);
					imgPosition2.setImageResource(R.drawable.circle_default);
					imgPosition3.setImageResource(R.drawable.circle_default);
					imgPosition4.setImageResource(R.drawable.circle_default);
					imgPosition5.setImageResource(R.drawable.circle_default);
					imgPosition6.setImageResource(R.drawable.circle_default);
					break;
					case 2:
						imgPosition0.setImageResource(R.drawable.circle_default);
						imgPosition1.setImageResource(R.drawable.circle_default);
						imgPosition2.setImageResource(R.drawable.circle_selected);
						imgPosition3.setImageResource(R.drawable.circle_default);
						imgPosition4.setImageResource(R.drawable.circle_default);
						imgPosition5.setImageResource(R.drawable.circle_default);
						imgPosition6.setImageResource(R.drawable.circle_default);
						break;
					case 3:
						imgPosition0.setImageResource(R.drawable.circle_default);
						imgPosition1.setImageResource(R.drawable.circle_default);
						imgPosition2.setImageResource(R.drawable.circle_default);
						imgPosition3.setImageResource(R.drawable.circle_selected);
						imgPosition4.setImageResource(R.drawable.circle_default);
						imgPosition5.setImageResource(R.drawable.circle_default);
						imgPosition6.setImageResource(R.drawable.circle_default);
						break;
					case 4:
						imgPosition0.setImageResource(R.drawable.circle_default);
						imgPosition1.setImageResource(R.drawable.circle_default);
						imgPosition2.setImageResource(R.drawable.circle_default);
						imgPosition3.setImageResource(R.drawable.circle_default);
						imgPosition4.setImageResource(R.drawable.circle_selected);
						imgPosition5.setImageResource(R.drawable.circle_default);
						imgPosition6.setImageResource(R.drawable.circle_default);
						break;
					case 5:
						imgPosition0.setImageResource(R.drawable.circle_default);
						imgPosition1.setImageResource(R.drawable.circle_default);
						imgPosition2.setImageResource(R.drawable.circle_default);
						imgPosition3.setImageResource(R.drawable.circle_default);
						imgPosition4.setImageResource(R.drawable.circle_default);
						imgPosition5.setImageResource(R.drawable.circle_selected);
						imgPosition6.setImageResource(R.drawable.circle_default);
						break;
					case 6:
						imgPosition0.setImageResource(R.drawable.circle_default);
						imgPosition1.setImageResource(R.drawable.circle_default);
						imgPosition2.setImageResource(R.drawable.circle_default);
						imgPosition3.setImageResource(R.drawable.circle_default);
						imgPosition4.setImageResource(R.drawable.circle_default);
						imgPosition5.setImageResource(R.drawable.circle_default);
						imgPosition6.setImageResource(R.drawable.circle_selected);
						break;
				}
		}
		catch (Exception ex) {
			
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				onBackPressed();
			}
		}
		return super.onOptionsItemSelected(item); 
	}
	
	private class TipsPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return NUM_VIEWS;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// object is what instantiateItem returned, so every page's root view must be a
			// LinearLayout for this cast, and the one in destroyItem, to succeed.
			return view == ((LinearLayout) object);
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			LayoutInflater inflater = thisActivity.getLayoutInflater();

			// Blank fallback: if inflation throws, this empty View is added and returned instead,
			// so the pager still gets a view for that position.
			View layout = new View(thisActivity);
			try {
				// Position maps to layout by index: 0 welcome, 1 radios, 2 screen, 3 autosync, 4
				// battery level, 5 battery usage, 6 quick settings. Layouts are inflated with no
				// parent because the pager adds the view itself below.
				if (position == 0)
					layout = inflater.inflate(R.layout.battery_saving_tips_welcome, null, false);
				if (position == 1)
					layout = inflater.inflate(R.layout.battery_saving_tips_radios, null, false);
				if (position == 2)
					layout = inflater.inflate(R.layout.battery_saving_tips_screen, null, false);
				if (position == 3)
					layout = inflater.inflate(R.layout.battery_saving_tips_autosync, null, false);
				if (position == 4)
					layout = inflater.inflate(R.layout.battery_saving_tips_battery_level, null, false);
				if (position == 5)
					layout = inflater.inflate(R.layout.battery_saving_tips_battery_usage, null, false);
				if (position == 6)
					layout = inflater.inflate(R.layout.battery_saving_tips_quick_settings, null, false);
			}
			catch (Exception ex) { }
			
			((ViewPager) collection).addView(layout, 0);
			// The same view is the key object that the pager later hands to isViewFromObject and
			// destroyItem.
			return layout;
		}

		/**
		 * Removes the page view when the pager drops it. The view is not reused; instantiateItem
		 * inflates a fresh one when the page is needed again.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((LinearLayout) view);
		}

		@Override
		public void finishUpdate(View arg0) { }

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) { }

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves no state, and restoreState above likewise
			// does nothing.
			return null;
		}

		@Override
		public void startUpdate(View arg0) { }
	}
}
