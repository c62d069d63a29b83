/*
 * Base activity for the app's screens: applies the saved theme and the default orientation on
 * creation, and offers a helper that sets up the action bar with an up arrow.
 */
package com.pelnenix.batariapro;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelnenix.batariapro.utils.GeneralUtils;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;

public class BaseFragmentActivity extends SherlockFragmentActivity {
	// android specific
	int currentThemeID;
	// ads
	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	RelativeLayout pnlAds;
	boolean isAdsRemoved;
	View pnlAdsInHouse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
		// The theme id comes from general settings and falls back to R.style.Theme_Styled.
		// setTheme runs here so that subclasses, which call super.onCreate before setContentView,
		// inflate their layouts with this theme.
		currentThemeID = SharedPreferencesHelper.getGeneralSettings(this).getInt("GENERAL_SETTINGS_SELECTED_THEME", R.style.Theme_Styled);
		setTheme(currentThemeID);
    	setRequestedOrientation(GeneralUtils.getDefaultOrientation(this));
	}
    
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }
    
	public void initActionBar() {
    	// setDisplayOptions replaces the whole option mask with title only, so the two calls after
    	// it are needed to turn the home-as-up arrow back on.
    	getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setHomeButtonEnabled(true);
    }
    
	public void showActionBar() {
    	getSupportActionBar().show();

    	Runnable runnable = new Runnable() {
    		@Override
    		public void run() {
    		} 
    	};
    	new Handler().postDelayed(runnable, 1000);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
	@Override
    public void onPause() {
    	super.onPause();
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
    
    protected void trackScreenView(String screenName) {
    }
}
