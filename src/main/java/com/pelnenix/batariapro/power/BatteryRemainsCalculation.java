package com.pelnenix.batariapro.power;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.batariapro.utils.ObjectSerializer;
import com.pelnenix.batariapro.utils.SharedPreferencesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps up to 11 stored timestamps for discharge and for charging, newest first, and estimates the
 * time left from the average gap between them.
 */
public class BatteryRemainsCalculation {
	public ArrayList<Long> times;
	public ArrayList<Long> chargingTimes;
	Context context;
	SharedPreferences settings;
	SharedPreferences.Editor settingsEditor;
	
	public BatteryRemainsCalculation(Context context){
		this.context = context;
		populateSavedTimes();
	}
 
	@SuppressWarnings("unchecked")
	public void populateSavedTimes(){
		try {					
			//init settings
			this.settings = SharedPreferencesHelper.getBatteryInfo(context);
			this.settingsEditor = settings.edit();
		    	
			//get saved times
			String tempTimes = this.settings.getString("BATTERY_INFO_TIMES_1", "");
			// An empty string means nothing has been saved, and the list stays null; addTime and
			// the calculations handle that null.
			if(!tempTimes.equals("")){
				setTimes((ArrayList<Long>)ObjectSerializer.deserialize(tempTimes));
			}

			//get saved charging times
			tempTimes = this.settings.getString("BATTERY_INFO_CHARGING_TIMES", "");
			if(!tempTimes.equals("")){
				setChargingTimes((ArrayList<Long>)ObjectSerializer.deserialize(tempTimes));
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setTimes(ArrayList<Long> times){
		this.times = times;
	}
	
	public void setChargingTimes(ArrayList<Long> times){
		this.chargingTimes = times;
	}
	
	public ArrayList<Long> getTimes(){
		return this.times;
	}
	
	public ArrayList<Long> getChargingTimes(){
		return this.chargingTimes;
	}
	
	public void addTime(long time){
		//first time call and there are no previous times stored
		if(this.times == null)
			this.times = new ArrayList<Long>();
		
		// Newest goes at index 0 and the oldest are dropped past 11, so at most 10 gaps feed the
		// average.
		this.times.add(0, time);
		while(this.times.size() > 11)
			this.times.remove(this.times.size() -1);
		
		updateSettings("BATTERY_INFO_TIMES_1", this.times);
	}

	public void addChargingTime(long chargingTime){
		//first time call and there are no previous times stored
		if(this.chargingTimes == null)
			this.chargingTimes = new ArrayList<Long>();
		
		this.chargingTimes.add(0, chargingTime);
		while(this.chargingTimes.size() > 11)
			this.chargingTimes.remove(this.chargingTimes.size() -1);
		
		updateSettings("BATTERY_INFO_CHARGING_TIMES", this.chargingTimes);
	}
	
	public void updateSettings(String prefName, ArrayList<Long> times){
		try {				
			settingsEditor.putString(prefName, ObjectSerializer.serialize(times));
			settingsEditor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	public void updateSettings(String prefName, String prefVal){
		settingsEditor.putString(prefName, prefVal);
		settingsEditor.commit();
	}
	
	public void updateSettings(String prefName, long prefVal){
		settingsEditor.putLong(prefName, prefVal);
		settingsEditor.commit();
	}
	
	//returns battery remaining time, falls back to saved 1 percent average
	public String calculateBatteryRemainTime(int tempBatteryLevel){
		//calculate if there are at least 2 records in history
		if(times != null && times.size() > 1){
			long totalRemainTime = 0;
			long remainTime;
			
			//calculate remain time
			for(int t=0;t<times.size()-1; t++){
				Date date2 = new Date(times.get(t+1));
				long diff = new Date(times.get(t)).getTime() - date2.getTime(); 
				
				remainTime = diff / 1000;
				
				totalRemainTime = totalRemainTime + remainTime;
			}
			
			//get 1 percent average
			long percent1 = totalRemainTime / (times.size() - 1);
			
			//calculate remaining time according to "1percent" average
			totalRemainTime = percent1 * tempBatteryLevel;
			
			//calculate remain time in format
			long hrs = totalRemainTime / 3600;
			totalRemainTime = totalRemainTime % 3600;
			
			long minutes = totalRemainTime / 60;
			
			//return remains
			String val = ((hrs > 0) ? hrs + "h " : "") + minutes + "m";

			//update remaining time in minutes
			updatePreviousAndCurrentRemainingMinutes(percent1 * tempBatteryLevel);
			
			updateSettings("BATTERY_INFO_TIMES_LAST_REMAIN_TEXT", val);
			updateSettings("BATTERY_INFO_TIMES_LAST_1_PCT_AVERAGE", percent1);
			
			return val;
		}else{
			//calculate according to saved data
			long prev1PctAverage = settings.getLong("BATTERY_INFO_TIMES_LAST_1_PCT_AVERAGE", 0);
			
			// A saved average of 0 means no estimate has been made yet, and an empty string is
			// returned.
			if(prev1PctAverage != 0){
				long totalRemainTime = prev1PctAverage * tempBatteryLevel;
				
				//calculate remain time in format
				long hrs = totalRemainTime / 3600;
				totalRemainTime = totalRemainTime % 3600;
				
				long minutes = totalRemainTime / 60;
				
				//return remains
				String val = ((hrs > 0) ? hrs + "h " : "") + minutes + "m";

				//update remaining time in minutes
				updatePreviousAndCurrentRemainingMinutes(prev1PctAverage * tempBatteryLevel);
				
				updateSettings("BATTERY_INFO_TIMES_LAST_REMAIN_TEXT", val);
				return val;
			}else
				return "";
		}
	}

	/**
	 * Takes seconds and stores minutes. The old current value becomes the previous one only once a
	 * current value exists, which is -1 when unset.
	 */
	public void updatePreviousAndCurrentRemainingMinutes(long remainTime){
		long remainMinutes = remainTime / 60;
		
		//update previous remain minutes and current remain minutes
		//read previous data
		long prevRemainTime = settings.getLong("BATTERY_INFO_TIMES_REMAIN_MINUTES_CURRENT", -1);
		//update files if data is ready
		if(prevRemainTime > -1)
			updateSettings("BATTERY_INFO_TIMES_REMAIN_MINUTES_PREVIOUS", prevRemainTime);
		
		updateSettings("BATTERY_INFO_TIMES_REMAIN_MINUTES_CURRENT", remainMinutes);
	}
	
	//returns battery charging time
	public String calculateBatteryChargingRemainTime(int tempBatteryLevel){
		//calculate if there are at least 2 records in history
		if(chargingTimes != null && chargingTimes.size() > 1){
			long totalRemainTime = 0;
			long remainTime;
			
			//calculate remain time
			for(int t=0;t<chargingTimes.size()-1; t++){
				Date date2 = new Date(chargingTimes.get(t+1));
				long diff = new Date(chargingTimes.get(t)).getTime() - date2.getTime(); 
				
				remainTime = diff / 1000;
				
				totalRemainTime = totalRemainTime + remainTime;
			}
			
			//get 1 percent average
			long percent1 = totalRemainTime / (chargingTimes.size() - 1);
			
			//calculate remaining time according to "1percent" average
			totalRemainTime = percent1 * (100 - tempBatteryLevel);
			
			//calculate remain time in format
			long hrs = totalRemainTime / 3600;
			totalRemainTime = totalRemainTime % 3600;
			
			long minutes = totalRemainTime / 60;
			
			//return remains
			String val = ((hrs > 0) ? hrs + "h " : "") + minutes + "m";

			updateSettings("BATTERY_INFO_CHARGING_TIMES_LAST_REMAIN_TEXT", val);
			updateSettings("BATTERY_INFO_CHARGING_TIMES_LAST_1_PCT_AVERAGE", percent1);
			
			return val;
		}else{
			//calculate according to saved data
			long prev1PctAverage = settings.getLong("BATTERY_INFO_CHARGING_TIMES_LAST_1_PCT_AVERAGE", 0);
			
			if(prev1PctAverage != 0){
				long totalRemainTime = prev1PctAverage * (100 - tempBatteryLevel);
				
				//calculate remain time in format
				long hrs = totalRemainTime / 3600;
				totalRemainTime = totalRemainTime % 3600;
				
				long minutes = totalRemainTime / 60;
				
				//return remains
				String val = ((hrs > 0) ? hrs + "h " : "") + minutes + "m";
				updateSettings("BATTERY_INFO_CHARGING_TIMES_LAST_REMAIN_TEXT", val);
				return val;
			}else{
				// Unlike the discharge path, this clears the saved charging text when no estimate
				// is possible.
				updateSettings("BATTERY_INFO_CHARGING_TIMES_LAST_REMAIN_TEXT", "");
				return "";
			}
		}
	}
	
	//resets times array
	public void resetBatteryRemainTimes(){
		this.times = new ArrayList<Long>();
		updateSettings("BATTERY_INFO_TIMES_1", this.times);
	}

	//resets charging times array
	public void resetBatteryChargingRemainTimes(){
		this.chargingTimes = new ArrayList<Long>();
		updateSettings("BATTERY_INFO_CHARGING_TIMES", this.chargingTimes);
	}
}
