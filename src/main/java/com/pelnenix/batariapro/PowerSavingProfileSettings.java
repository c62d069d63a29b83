/*
 * Edits a stored power-saving profile: each checkbox, the brightness slider and two radio groups
 * are read from the profile preferences, shown, and written back as soon as the user changes them.
 * onCreate binds the preferences and one shared editor, then populateSettings fills the views and
 * only afterwards attaches the change listeners, so loading never writes values back. Row and
 * checkbox click handlers toggle a box and save its new state through updateSettings, which
 * commits each change at once. The brightness slider previews the level live through
 * HardwareManager but saves it only when the drag ends.
 */
package com.pelnenix.batariapro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.MenuItem;
import com.pelnenix.batariapro.power.HardwareManager;
import com.pelnenix.batariapro.power.SettingsValues;
import com.pelnenix.batariapro.utils.GeneralUtils;
import com.pelnenix.batariapro.utils.SharedPreferencesConstants;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;

public class PowerSavingProfileSettings extends BaseFragmentActivity {
	
	ActionMode mMode;
	SharedPreferences profileSettings;
	/**
	 * Created once in onCreate and reused by both updateSettings overloads for every write.
	 */
	SharedPreferences.Editor profileSettingsEditor;
	SeekBar seekBarBrightness;
	TextView textViewBrightnessPCT;
    RadioGroup radioGroupProfileSettingsAnimationValue;
    RadioGroup radioGroupProfileSettingsScreenTimeout;
    HardwareManager hardwareManager;
	boolean actionModeVisible = false; 
	
	SeekBar.OnSeekBarChangeListener brightnessChangedListener = new seekBarListener();
	
	/**
	 * Maps the checked button's position in the group to the same position in the
	 * ScreenTimeoutValues array, so the layout's child order must match that array's order.
	 */
	RadioGroup.OnCheckedChangeListener screenTimeoutChangedListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton selectedRadioButton = (RadioButton) group.findViewById(checkedId);
            int radioButtonIndex = group.indexOfChild(selectedRadioButton);
            int screenTimeoutValue = getResources().getIntArray(R.array.ScreenTimeoutValues)[radioButtonIndex];
			updateSettings("PROFILE_SCREEN_TIMEOUT_VALUE", screenTimeoutValue);
        }
	};
	
	/**
	 * Stores the checked button's child position itself (0, 1 or 2), which populateSettings maps
	 * back to radio0, radio1 and radio2 when loading.
	 */
	RadioGroup.OnCheckedChangeListener animationChangedListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton selectedRadioButton = (RadioButton) group.findViewById(checkedId);
            int radioButtonIndex = group.indexOfChild(selectedRadioButton);
            updateSettings("PROFILE_SCREEN_ANIMATION_VALUE", radioButtonIndex);
        }
	};
	
    private class seekBarListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			try {
				int newLevel = progress;
				if(newLevel <= SettingsValues.SCREEN_BRIGHTNESS_MINIMUM) {
					hardwareManager.refreshScreenBrightness(PowerSavingProfileSettings.this, SettingsValues.SCREEN_BRIGHTNESS_MINIMUM);
				}
				else {
					hardwareManager.refreshScreenBrightness(PowerSavingProfileSettings.this, newLevel);
				}

				setBrightnessPCTLabel(newLevel);
			}
			catch (Exception e) {
				
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		/**
		 * Saves the raw slider position only when the drag ends, not on every step of the preview.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
	    	updateSettings("PROFILE_BRIGHTNESS_LEVEL", seekBar.getProgress());
		}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initActionBar is called before setContentView.
		initActionBar();
		setContentView(R.layout.power_saving_profile_settings);
        // set default orientation
        setRequestedOrientation(GeneralUtils.getDefaultOrientation(PowerSavingProfileSettings.this));
		profileSettings = SharedPreferencesHelper.getSettingsPowerSaveProfile(getApplicationContext());
		profileSettingsEditor = profileSettings.edit();
		// populateSettings looks views up by id, so it must run after setContentView.
		// hardwareManager is assigned after it; this is safe because populateSettings sets the
		// slider's progress before attaching its listener.
		populateSettings();
		hardwareManager = new HardwareManager(this);		
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For the home button the activity goes back, and the item is still passed to the
        // superclass afterwards.
        switch (item.getItemId()) {
            	case android.R.id.home:
            		onBackPressed();
                    break;
        }

        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Every toggle defaults to on except brightness, which defaults to off. The three int values
	 * fall back to the shared profile defaults.
	 */
	public void populateSettings() {
		
		boolean profileSettingsWifi = profileSettings.getBoolean("PROFILE_WIFI", true);
		boolean profileSettingsBluetooth = profileSettings.getBoolean("PROFILE_BLUETOOTH", true);
		boolean profileSettingsAutoSync = profileSettings.getBoolean("PROFILE_AUTO_SYNC", true);
		boolean profileSettingsBrightness = profileSettings.getBoolean("PROFILE_BRIGHTNESS", false);
		boolean profileSettingsScreenTimeout = profileSettings.getBoolean("PROFILE_SCREEN_TIMEOUT", true);
		boolean profileSettingsAnimation = profileSettings.getBoolean("PROFILE_SCREEN_ANIMATION", true);
		boolean profileSettingsAutoRotateScreen = profileSettings.getBoolean("PROFILE_AUTO_ROTATE_SCREEN", true);
		boolean profileSettingsHapticFeedback = profileSettings.getBoolean("PROFILE_HAPTIC_FEEDBACK", true);
		int profileSettingsBrightnessLevel  = profileSettings.getInt("PROFILE_BRIGHTNESS_LEVEL", SharedPreferencesConstants.SettingsPowerSaveProfile.Defaults.BRIGHTNESS_LEVEL);
		int profileSettingsScreenTimeoutValue  = profileSettings.getInt("PROFILE_SCREEN_TIMEOUT_VALUE", SharedPreferencesConstants.SettingsPowerSaveProfile.Defaults.SCREEN_TIMEOUT_VALUE);
		int profileSettingsAnimationValue  = profileSettings.getInt("PROFILE_SCREEN_ANIMATION_VALUE", SharedPreferencesConstants.SettingsPowerSaveProfile.Defaults.ANIMATION_VALUE);
		
		CheckBox chkWifi = (CheckBox) findViewById(R.id.chkProfileSettingsWifi);
		CheckBox chkBluetooth = (CheckBox) findViewById(R.id.chkProfileSettingsBluetooth);
		CheckBox chkAutoSync = (CheckBox) findViewById(R.id.chkProfileSettingsAutoSync);
    	CheckBox chkBrightness = (CheckBox) findViewById(R.id.chkProfileSettingsBrightness);
		CheckBox chkScreenTimeout = (CheckBox) findViewById(R.id.chkProfileSettingsScreenTimeout);
		CheckBox chkAnimation = (CheckBox) findViewById(R.id.chkProfileSettingsAnimation);
		CheckBox chkAutoRotate = (CheckBox) findViewById(R.id.chkProfileSettingsAutoRotate);
		CheckBox chkHaptic = (CheckBox) findViewById(R.id.chkProfileSettingsHapticFeedback);
		
		chkWifi.setChecked(profileSettingsWifi);
		chkBluetooth.setChecked(profileSettingsBluetooth);
		chkAutoSync.setChecked(profileSettingsAutoSync);
		chkBrightness.setChecked(profileSettingsBrightness);
		chkScreenTimeout.setChecked(profileSettingsScreenTimeout);
		chkAnimation.setChecked(profileSettingsAnimation);
		chkAutoRotate.setChecked(profileSettingsAutoRotateScreen);
		chkHaptic.setChecked(profileSettingsHapticFeedback);

		seekBarBrightness = (SeekBar)findViewById(R.id.seekBarProfileSettingsBrightness);
		textViewBrightnessPCT = (TextView) findViewById(R.id.txtProfileSettingsBrightnessPCT);
		// The progress is set before the listener is attached, so loading does not trigger a
		// brightness preview or a save.
		seekBarBrightness.setProgress(profileSettingsBrightnessLevel);
		setBrightnessPCTLabel(profileSettingsBrightnessLevel);
		seekBarBrightness.setOnSeekBarChangeListener(brightnessChangedListener);
		
		// The slider can be used only while the brightness option is checked; onChkBrightnessClick
		// keeps this in step afterwards.
		if(profileSettingsBrightness) {
			seekBarBrightness.setEnabled(true);
		}
		else {
			seekBarBrightness.setEnabled(false);
		}
		
        radioGroupProfileSettingsAnimationValue = (RadioGroup) findViewById(R.id.radioGroupProfileSettingsAnimation);
        // A stored value other than 0, 1 or 2 leaves no animation button checked.
        switch(profileSettingsAnimationValue) {
            case 0:
                radioGroupProfileSettingsAnimationValue.check(R.id.radio0);
                break;
            case 1:
                radioGroupProfileSettingsAnimationValue.check(R.id.radio1);
                break;
            case 2:
                radioGroupProfileSettingsAnimationValue.check(R.id.radio2);
                break;
        }     
        
        radioGroupProfileSettingsScreenTimeout = (RadioGroup) findViewById(R.id.radioGroupProfileSettingsScreenTimeout);
        
        // Only the six listed millisecond values select a button; for example 60000 checks
        // radio60. Any other stored value leaves the group unchecked.
        switch(profileSettingsScreenTimeoutValue) {
            case 15000:
                radioGroupProfileSettingsScreenTimeout.check(R.id.radio15);
                break;
            case 30000:
            	radioGroupProfileSettingsScreenTimeout.check(R.id.radio30);
                break;
            case 60000:
            	radioGroupProfileSettingsScreenTimeout.check(R.id.radio60);
                break;
            case 120000:
            	radioGroupProfileSettingsScreenTimeout.check(R.id.radio120);
                break;
            case 300000:
            	radioGroupProfileSettingsScreenTimeout.check(R.id.radio300);
                break;
            case 600000:
            	radioGroupProfileSettingsScreenTimeout.check(R.id.radio600);
				break;
        }
        
        // The listeners are attached after the check() calls above, so restoring the saved
        // selection does not write it back to the preferences.
        radioGroupProfileSettingsScreenTimeout.setOnCheckedChangeListener(screenTimeoutChangedListener);
        radioGroupProfileSettingsAnimationValue.setOnCheckedChangeListener(animationChangedListener);
	}
	
	public void onRowClick(View v) {
	}
	
	/**
	 * Searches for the checkbox inside the clicked row v, so this handler must be bound to the row
	 * that contains it. Toggling first means the saved value is the new state.
	 */
	public void onWifiRowClick(View v) {	
		CheckBox chkWifi = (CheckBox) v.findViewById(R.id.chkProfileSettingsWifi);
		chkWifi.toggle();
		updateSettings("PROFILE_WIFI", chkWifi.isChecked());
	}
	
	public void onBluetoothRowClick(View v) {
		CheckBox chkBluetooth = (CheckBox) v.findViewById(R.id.chkProfileSettingsBluetooth);
		chkBluetooth.toggle();
		updateSettings("PROFILE_BLUETOOTH", chkBluetooth.isChecked());
	}
	
	public void onAutoSyncRowClick(View v) {
		CheckBox chkAutoSync = (CheckBox) v.findViewById(R.id.chkProfileSettingsAutoSync);
		chkAutoSync.toggle();
		updateSettings("PROFILE_AUTO_SYNC", chkAutoSync.isChecked());
	}
	
	/**
	 * Unlike the row handlers, this looks the checkbox up in the whole activity, so it works
	 * whatever view v is.
	 */
	public void onChkBrightnessClick(View v) {
		CheckBox chkBrightness = (CheckBox) findViewById(R.id.chkProfileSettingsBrightness);
		chkBrightness.toggle();
		updateSettings("PROFILE_BRIGHTNESS", chkBrightness.isChecked());
		
		// Enables or disables the slider to match the brightness option's new state.
		if(chkBrightness.isChecked()) {
			seekBarBrightness.setEnabled(true);
		}
		else {
			seekBarBrightness.setEnabled(false);
		}
	}
	
	/**
	 * Looks the checkbox up in the whole activity, toggles it, and saves the new state.
	 */
	public void onChkScreenTimeoutClick(View v) {
		CheckBox chkScreenTimeout = (CheckBox) findViewById(R.id.chkProfileSettingsScreenTimeout);
		chkScreenTimeout.toggle();
		updateSettings("PROFILE_SCREEN_TIMEOUT", chkScreenTimeout.isChecked());
	}
	
	public void onChkAnimationClick(View v) {
		CheckBox chkAnimation = (CheckBox) findViewById(R.id.chkProfileSettingsAnimation);
		chkAnimation.toggle();
		updateSettings("PROFILE_SCREEN_ANIMATION", chkAnimation.isChecked());
	}
	
	/**
	 * Like the Wi-Fi handler, the checkbox is found inside the clicked row v.
	 */
	public void onAutoRotateRowClick(View v) {
		CheckBox chk = (CheckBox) v.findViewById(R.id.chkProfileSettingsAutoRotate);
		chk.toggle();
		updateSettings("PROFILE_AUTO_ROTATE_SCREEN", chk.isChecked());
	}
	
	public void onHapticFeedbackRowClick(View v) {
		CheckBox chk = (CheckBox) v.findViewById(R.id.chkProfileSettingsHapticFeedback);
		chk.toggle();
		updateSettings("PROFILE_HAPTIC_FEEDBACK", chk.isChecked());
	}
	
	public void updateSettings(String key, boolean newValue) {
    	profileSettingsEditor.putBoolean(key, newValue);
    	// commit() writes synchronously, so each change is stored before the handler returns.
    	profileSettingsEditor.commit();
    }
	
	public void updateSettings(String key, int newValue) {
    	profileSettingsEditor.putInt(key, newValue);
    	profileSettingsEditor.commit();
    }
	
	/**
	 * Skips the update while the label view has not been looked up yet.
	 */
	public void setBrightnessPCTLabel(int brightness) {
		// test if exists
		if(textViewBrightnessPCT != null) {
			int brightnessPCT = getPCTFromScreenBrightness(brightness);
			textViewBrightnessPCT.setText(brightnessPCT+"%");
		}
	}
	
	/**
	 * Returns brightness in percentage derived from brightness scale from 0 to 255
	 * @param brightness
	 * @return percentage
	 */
    private int getPCTFromScreenBrightness(int brightness) {
    	// The product is computed before dividing, so small levels do not round to zero. With a
    	// full value of 255, as the Javadoc's scale states, a brightness of 128 gives 12800 / 255,
    	// which the int cast makes 50.
    	float result = (brightness * 100) / SettingsValues.SCREEN_BRIGHTNESS_FULL;
    	return (int) result;
    }
}
