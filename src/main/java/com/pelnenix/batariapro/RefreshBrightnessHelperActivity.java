/*
 * Applies a brightness taken from the launching intent to this activity's own window, then
 * finishes the activity after a short delay. A missing extra or -1 skips the change. Values below
 * SettingsValues.SCREEN_BRIGHTNESS_MINIMUM are raised to it, then divided by
 * SCREEN_BRIGHTNESS_FULL to give the window's fractional screenBrightness.
 */
package com.pelnenix.batariapro;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.pelnenix.batariapro.power.SettingsValues;
import com.pelnenix.batariapro.utils.GeneralUtils;

public class RefreshBrightnessHelperActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setRequestedOrientation(GeneralUtils.getDefaultOrientation(this));
		int newBrightness = this.getIntent().getIntExtra("screen_brightness", -1);
		if(newBrightness!=-1){
			if(newBrightness<SettingsValues.SCREEN_BRIGHTNESS_MINIMUM){
				newBrightness = SettingsValues.SCREEN_BRIGHTNESS_MINIMUM;
			}
			WindowManager.LayoutParams param = this.getWindow().getAttributes();
			// The float cast avoids integer division, which would give 0 for any value below full.
			param.screenBrightness=newBrightness/(float)SettingsValues.SCREEN_BRIGHTNESS_FULL;
			this.getWindow().setAttributes(param);
		}
		final Activity activity = this;
		
		Thread t = new Thread(){
			@Override
			public void run(){
				try {
					sleep(200); //wait for change brightness
				} catch (InterruptedException e) {
				}
				activity.finish();
			}
		};
		t.start();
	}
	
}
