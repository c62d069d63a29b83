/*
 * Shows the state of each quick setting by switching visibility among alternative icon views
 * inside one quick-actions layout, and attaches one shared long-press handler to those icons. For
 * each setting, the matching setter makes one variant VISIBLE and its siblings GONE, so calling it
 * after every state change keeps the panel consistent. The hide methods also set the setting's
 * Main container GONE. All methods are static, keep no state besides the stored context, and look
 * views up by id on every call, so each id must exist in the passed view because every lookup
 * result is used at once.
 */
package com.pelnenix.batariapro;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.batariapro.utils.GeneralUtils;

public class QuickActionsUI{
	/**
	 * Holds whatever context setContext last stored; being static, it is shared by every caller in
	 * the process and replaced on each call.
	 */
	static Context context;
	
	
	public static void setContext(Context sourceContext){
		context = sourceContext;
	}
	
	/**
	 * Wifi has three sibling views (enabled, disabled, off) and each setter makes its own one
	 * VISIBLE and the other two GONE; GONE rather than INVISIBLE lets the visible icon take the
	 * freed space.
	 */
	public static void setWifiEnabled(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsWifiEnabled).setVisibility(View.VISIBLE);
        quickActionsView.findViewById(R.id.quickActionsWifiDisabled).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsWifiOff).setVisibility(View.GONE);
	}
	
	public static void setWifiDisabled(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsWifiEnabled).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsWifiDisabled).setVisibility(View.VISIBLE);
        quickActionsView.findViewById(R.id.quickActionsWifiOff).setVisibility(View.GONE);		
	}
	
	public static void setWifiOff(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsWifiEnabled).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsWifiDisabled).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsWifiOff).setVisibility(View.VISIBLE);		
		
	}
	
	/**
	 * Unlike the three setters, this also hides the quickActionsWIFIMain container, so the whole
	 * wifi entry disappears; a later setter shows an icon again but leaves that container GONE.
	 */
	public static void hideWifi(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsWifiEnabled).setVisibility(View.GONE);
    	quickActionsView.findViewById(R.id.quickActionsWifiDisabled).setVisibility(View.GONE);
    	quickActionsView.findViewById(R.id.quickActionsWifiOff).setVisibility(View.GONE);
    	quickActionsView.findViewById(R.id.quickActionsWIFIMain).setVisibility(View.GONE);
		
	}
	
	
	/**
	 * Bluetooth follows the same three-variant pattern as wifi, with the BT ids.
	 */
	public static void setBTEnabled(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsBTEnabled).setVisibility(View.VISIBLE);
        quickActionsView.findViewById(R.id.quickActionsBTDisabled).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsBTOff).setVisibility(View.GONE);
	}
	
	public static void setBTDisabled(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsBTEnabled).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsBTDisabled).setVisibility(View.VISIBLE);
        quickActionsView.findViewById(R.id.quickActionsBTOff).setVisibility(View.GONE);		
	}
	
	public static void setBTOff(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsBTEnabled).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsBTDisabled).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsBTOff).setVisibility(View.VISIBLE);		
		
	}
	
	/**
	 * Also hides quickActionsBTMain, which none of the bluetooth setters make visible again.
	 */
	public static void hideBluetooth(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsBTEnabled).setVisibility(View.GONE);
    	quickActionsView.findViewById(R.id.quickActionsBTDisabled).setVisibility(View.GONE);
    	quickActionsView.findViewById(R.id.quickActionsBTOff).setVisibility(View.GONE);
    	quickActionsView.findViewById(R.id.quickActionsBTMain).setVisibility(View.GONE);
		
	}
	
	/**
	 * Two-state toggle: the On and Off views swap visibility, so exactly one of them shows after
	 * either call.
	 */
	public static void setAutoSyncEnabled(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsAutoSyncOn).setVisibility(View.VISIBLE);
        quickActionsView.findViewById(R.id.quickActionsAutoSyncOff).setVisibility(View.GONE);
	}
	
	public static void setAutoSyncDisabled(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsAutoSyncOn).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsAutoSyncOff).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Turns the raw timeout into display text through GeneralUtils.getTimeoutForDisplay and writes
	 * it into the value label; unlike the other setters it changes text, not visibility.
	 */
	public static void setScreenTimeout(View quickActionsView, int timeoutValue){
		//timeout
        String timeout = GeneralUtils.getTimeoutForDisplay(timeoutValue);
    	// The id must name a TextView or this cast throws ClassCastException.
    	TextView textView = (TextView) quickActionsView.findViewById(R.id.txtQuickActionsScreenTimeoutValue);
        textView.setText(timeout);
	}
	
	/**
	 * Brightness has four mutually exclusive views; Auto counts as a state of its own, so
	 * selecting it hides all three level icons, and selecting any level hides Auto.
	 */
	public static void setScreenBrightnessMin(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsScreenBrightnessMin).setVisibility(View.VISIBLE);
        quickActionsView.findViewById(R.id.quickActionsScreenBrightnessMid).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsScreenBrightnessFull).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsScreenBrightnessAuto).setVisibility(View.GONE);
	}
	
	public static void setScreenBrightnessMid(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsScreenBrightnessMin).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsScreenBrightnessMid).setVisibility(View.VISIBLE);
        quickActionsView.findViewById(R.id.quickActionsScreenBrightnessFull).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsScreenBrightnessAuto).setVisibility(View.GONE);
	}

	public static void setScreenBrightnessFull(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsScreenBrightnessMin).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsScreenBrightnessMid).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsScreenBrightnessFull).setVisibility(View.VISIBLE);
        quickActionsView.findViewById(R.id.quickActionsScreenBrightnessAuto).setVisibility(View.GONE);
	}
	
	public static void setScreenBrightnessAuto(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsScreenBrightnessMin).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsScreenBrightnessMid).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsScreenBrightnessFull).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsScreenBrightnessAuto).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Auto-rotate is a two-view On/Off toggle like auto-sync.
	 */
	public static void setAutoRotateEnabled(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsAutoRotateOn).setVisibility(View.VISIBLE);
        quickActionsView.findViewById(R.id.quickActionsAutoRotateOff).setVisibility(View.GONE);
	}
	
	public static void setAutoRotateDisabled(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsAutoRotateOn).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsAutoRotateOff).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Haptic feedback uses the same On/Off swap.
	 */
	public static void setHapticFeedbackEnabled(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsHapticFeedbackOn).setVisibility(View.VISIBLE);
        quickActionsView.findViewById(R.id.quickActionsHapticFeedbackOff).setVisibility(View.GONE);
	}
	
	public static void setHapticFeedbackDisabled(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsHapticFeedbackOn).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsHapticFeedbackOff).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets the Off icon and quickActionsGPSMain GONE; the visibility of quickActionsGPSOn itself
	 * is left as it was.
	 */
	public static void hideGPS(View quickActionsView){
        quickActionsView.findViewById(R.id.quickActionsGPSOff).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsGPSMain).setVisibility(View.GONE);
	}
	
	/**
	 * Hides the container and the enabled icon quickActionsMobileData; quickActionsMobileDataOff
	 * keeps its current visibility.
	 */
	public static void hideMobileData(View quickActionsView){
    	quickActionsView.findViewById(R.id.quickActionsMobileDataMain).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsMobileData).setVisibility(View.GONE);
		
	}
	
	
	/**
	 * Paired with setGPSDisabled; together they keep one of the On and Off icons visible.
	 */
	public static void setGPSEnabled(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsGPSOn).setVisibility(View.VISIBLE); //GPS enabled
        quickActionsView.findViewById(R.id.quickActionsGPSOff).setVisibility(View.GONE);
	}
	
	public static void setGPSDisabled(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsGPSOn).setVisibility(View.GONE); //GPS disabled
        quickActionsView.findViewById(R.id.quickActionsGPSOff).setVisibility(View.VISIBLE);
	}
	
	/**
	 * The enabled icon's id is quickActionsMobileData, without an On suffix, and it is the same
	 * view hideMobileData hides.
	 */
	public static void setMobileDataEnabled(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsMobileData).setVisibility(View.VISIBLE); //Mobile data enabled
        quickActionsView.findViewById(R.id.quickActionsMobileDataOff).setVisibility(View.GONE); 
	}
	
	public static void setMobileDataDisabled(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsMobileData).setVisibility(View.GONE);
        quickActionsView.findViewById(R.id.quickActionsMobileDataOff).setVisibility(View.VISIBLE); //Mobile data disabled   
	}
	
	/**
	 * Ring mode has three views (normal, vibrate, silent), one made VISIBLE per call and the other
	 * two GONE.
	 */
	public static void setRingModeNormal(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsRingModeNormal).setVisibility(View.VISIBLE);
    	quickActionsView.findViewById(R.id.quickActionsRingModeVibrate).setVisibility(View.GONE);
    	quickActionsView.findViewById(R.id.quickActionsRingModeSilent).setVisibility(View.GONE);
	}
	
	public static void setRingModeVibrate(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsRingModeNormal).setVisibility(View.GONE);
    	quickActionsView.findViewById(R.id.quickActionsRingModeVibrate).setVisibility(View.VISIBLE);
    	quickActionsView.findViewById(R.id.quickActionsRingModeSilent).setVisibility(View.GONE);
	}
	
	public static void setRingModeSilent(View quickActionsView){
		quickActionsView.findViewById(R.id.quickActionsRingModeNormal).setVisibility(View.GONE);
    	quickActionsView.findViewById(R.id.quickActionsRingModeVibrate).setVisibility(View.GONE);
    	quickActionsView.findViewById(R.id.quickActionsRingModeSilent).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Attaches the listener to the Enabled and Off variants only; the Disabled variant keeps
	 * whatever long-click listener it already had.
	 */
	public static void setLongPressListenerWIFI(View quickActionsView, View.OnLongClickListener longPressListener){
		//wifi
		quickActionsView.findViewById(R.id.quickActionsWifiEnabled).setOnLongClickListener(longPressListener);
        quickActionsView.findViewById(R.id.quickActionsWifiOff).setOnLongClickListener(longPressListener);
	}
	
	/**
	 * As with wifi, only the Enabled and Off bluetooth variants receive the listener.
	 */
	public static void  setLongPressListenerBT(View quickActionsView, View.OnLongClickListener longPressListener){
		//bluetooth
		quickActionsView.findViewById(R.id.quickActionsBTEnabled).setOnLongClickListener(longPressListener);
        quickActionsView.findViewById(R.id.quickActionsBTOff).setOnLongClickListener(longPressListener);
       
	}

	/**
	 * Registers on both auto-rotate icons, all four brightness icons and the
	 * quickActionsScreenTimeout container, so the same handler fires whichever variant is visible;
	 * the handler has to tell them apart by the view passed to onLongClick.
	 */
	public static void  setLongPressListenerDisplay(View quickActionsView, View.OnLongClickListener longPressListener){
		//display
		quickActionsView.findViewById(R.id.quickActionsAutoRotateOff).setOnLongClickListener(longPressListener);
		quickActionsView.findViewById(R.id.quickActionsAutoRotateOn).setOnLongClickListener(longPressListener);
		quickActionsView.findViewById(R.id.quickActionsScreenBrightnessAuto).setOnLongClickListener(longPressListener);
		quickActionsView.findViewById(R.id.quickActionsScreenBrightnessFull).setOnLongClickListener(longPressListener);
		quickActionsView.findViewById(R.id.quickActionsScreenBrightnessMid).setOnLongClickListener(longPressListener);
		quickActionsView.findViewById(R.id.quickActionsScreenBrightnessMin).setOnLongClickListener(longPressListener);
		quickActionsView.findViewById(R.id.quickActionsScreenTimeout).setOnLongClickListener(longPressListener);       
	}
	
	/**
	 * Covers both haptic icons and all three ring-mode icons, so a long press works in every sound
	 * state.
	 */
	public static void  setLongPressListenerSound(View quickActionsView, View.OnLongClickListener longPressListener){
		//sound
		quickActionsView.findViewById(R.id.quickActionsHapticFeedbackOff).setOnLongClickListener(longPressListener);
        quickActionsView.findViewById(R.id.quickActionsHapticFeedbackOn).setOnLongClickListener(longPressListener);
        quickActionsView.findViewById(R.id.quickActionsRingModeNormal).setOnLongClickListener(longPressListener);
        quickActionsView.findViewById(R.id.quickActionsRingModeSilent).setOnLongClickListener(longPressListener);
        quickActionsView.findViewById(R.id.quickActionsRingModeVibrate).setOnLongClickListener(longPressListener);
       
	}
	
	/**
	 * Both sync icons get the listener, so either visible state responds.
	 */
	public static void setLongPressListenerSync(View quickActionsView, View.OnLongClickListener longPressListener){
		quickActionsView.findViewById(R.id.quickActionsAutoSyncOff).setOnLongClickListener(longPressListener);
        quickActionsView.findViewById(R.id.quickActionsAutoSyncOn).setOnLongClickListener(longPressListener);

	}
	
	/**
	 * Applies one listener to the wifi, bluetooth, display, sound and sync icons in that order,
	 * and the GPS and mobile data icons get none here. A view keeps its listener while GONE, so
	 * this can run once, before any state setter.
	 */
	public static void setLongPressListeners(View quickActionsView, View.OnLongClickListener longPressListener){
		//wifi
		setLongPressListenerWIFI(quickActionsView, longPressListener);
		//bluetooth
		setLongPressListenerBT(quickActionsView, longPressListener);
		//display
		setLongPressListenerDisplay(quickActionsView, longPressListener);
		//sound
		setLongPressListenerSound(quickActionsView, longPressListener);
		//sync
    	setLongPressListenerSync(quickActionsView, longPressListener);

	}
	
}
