/*
 * Lets the user pick the app widget theme from four items. populateSettings reads the stored theme
 * (default "classic") and shows the marker view tagged with that name plus "_selected". A click on
 * an item hides all four markers and shows the one for that item. It then commits the item's tag
 * as the theme and starts Widget1x1BatteryWidgetProvider.Widget1x1BatteryWidgetService from a
 * background AsyncTask.
 */
package com.pelnenix.batariapro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.pelnenix.batariapro.utils.GeneralUtils;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;
import com.pelnenix.batariapro.widgets.Widget1x1BatteryWidgetProvider;

public class GeneralSettingsWidgetTheme extends BaseFragmentActivity{
	
	SharedPreferences generalSettings;
	/**
	 * Created once in onCreate and reused for every write, each committed synchronously.
	 */
	SharedPreferences.Editor generalSettingsEditor;
	
	View btnWidgetThemeItemClassic;
	View btnWidgetThemeItemICSBlue;
	View btnWidgetThemeItemICSColors;
	View btnWidgetThemeItemWhite;
	
	View btnWidgetThemeSelectedClassic;
	View btnWidgetThemeSelectedICSBlue;
	View btnWidgetThemeSelectedICSColors;
	View btnWidgetThemeSelectedWhite;
	
	View pnlWidgetThemeSelection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActionBar();
		
		setContentView(R.layout.general_settings_widget_theme);
		setRequestedOrientation(GeneralUtils.getDefaultOrientation(this));
		
		generalSettings = SharedPreferencesHelper.getGeneralSettings(getApplicationContext());
		generalSettingsEditor = generalSettings.edit();
		
		// Runs last because it needs the layout set above and generalSettings loaded.
		populateSettings();
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			case android.R.id.home:				
				onBackPressed();
				break;
		}
		
	    return super.onOptionsItemSelected(item);
	}
	
	public void onRowClick(View view){
	}
	
	public void updateSettings(String settingsKey, boolean value){
		generalSettingsEditor.putBoolean(settingsKey, value);
		generalSettingsEditor.commit();
	}
	

	public void updateSettings(String settingsKey, String value){
		generalSettingsEditor.putString(settingsKey, value);
		generalSettingsEditor.commit();
	}
	
	public void updateSettings(String settingsKey, int value){
		generalSettingsEditor.putInt(settingsKey, value);
		generalSettingsEditor.commit();
	}
	
	public void populateSettings(){

		pnlWidgetThemeSelection = findViewById(R.id.pnlWidgetThemeSelection);
		
		String widgetTheme = generalSettings.getString("GENERAL_SETTINGS_WIDGET_THEME", "classic");
		
		btnWidgetThemeItemClassic = findViewById(R.id.btnWidgetThemeItemClassic);
		btnWidgetThemeItemICSBlue = findViewById(R.id.btnWidgetThemeItemICSBlue);
		btnWidgetThemeItemICSColors = findViewById(R.id.btnWidgetThemeItemICSColors);
		btnWidgetThemeItemWhite = findViewById(R.id.btnWidgetThemeItemWhite);

		btnWidgetThemeSelectedClassic = findViewById(R.id.btnWidgetThemeSelectedClassic);
		btnWidgetThemeSelectedICSBlue = findViewById(R.id.btnWidgetThemeSelectedICSBlue);
		btnWidgetThemeSelectedICSColors = findViewById(R.id.btnWidgetThemeSelectedICSColors);
		btnWidgetThemeSelectedWhite = findViewById(R.id.btnWidgetThemeSelectedWhite);
		
		// Example: stored "classic" looks up a view tagged "classic_selected" in the panel; a
		// value with no matching tag marks nothing.
		View selected = pnlWidgetThemeSelection.findViewWithTag(widgetTheme + "_selected");
		if(selected!=null){
			selected.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * The theme is committed before the service is started, and the intent sent carries no action.
	 */
	public void updateWidgetTheme(final String themePrefix){		
		updateSettings("GENERAL_SETTINGS_WIDGET_THEME", themePrefix);
		
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				// restart service in new thread with AsyncTask
				Intent serviceIntent = new Intent(getApplicationContext(), Widget1x1BatteryWidgetProvider.Widget1x1BatteryWidgetService.class);
				// Resolves to the inherited Context.startService(Intent), since the anonymous task
				// declares no such method.
				startService(serviceIntent);
				
				return null;
			}
			
		}.execute();

	}
	
	public void onWidgetThemeItemClick(View view){
		int itemID = view.getId();
		
		// Every marker is hidden first so that only the clicked item's marker stays visible.
		btnWidgetThemeSelectedClassic.setVisibility(View.GONE);
		btnWidgetThemeSelectedICSBlue.setVisibility(View.GONE);
		btnWidgetThemeSelectedICSColors.setVisibility(View.GONE);
		btnWidgetThemeSelectedWhite.setVisibility(View.GONE);
		
		switch(itemID){
			case R.id.btnWidgetThemeItemClassic:
				btnWidgetThemeSelectedClassic.setVisibility(View.VISIBLE);
				break;
			case R.id.btnWidgetThemeItemICSBlue:
				btnWidgetThemeSelectedICSBlue.setVisibility(View.VISIBLE);
				break;
			case R.id.btnWidgetThemeItemICSColors:
				btnWidgetThemeSelectedICSColors.setVisibility(View.VISIBLE);
				break;
			case R.id.btnWidgetThemeItemWhite:
				btnWidgetThemeSelectedWhite.setVisibility(View.VISIBLE);
				break;
		}
		
		// The item's tag is saved as the theme, so it must be non-null and equal the prefix of its
		// own marker's "_selected" tag for populateSettings to find it later.
		updateWidgetTheme(view.getTag().toString());
	}
	
}
