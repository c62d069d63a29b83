/*
 * Turns a list of running processes into processlist_row rows that show a title, an icon, a RAM
 * figure and a check box. getView looks up the label and icon through PackageManager, using the
 * process name as the package name. If that lookup fails, it shows the process name and the
 * default activity icon. Checked rows are kept as positions in checkedItems, which one shared
 * listener updates through each box's position tag. getView sets each rebound box from that list,
 * so setData leaves the selection alone and callers must call clearCheckItems when the positions
 * no longer match.
 */
package com.pelnenix.batariapro.taskmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenix.batariapro.R;

import java.util.ArrayList;
import java.util.List;

//--custom adapter for running processes list
public class RunningProcessesAdapter extends BaseAdapter {
	/**
	 * A recycled check box is set from checkedItems when it is rebound to a new position.
	 */
	public  List<ActivityManager.RunningAppProcessInfo> items;
    /**
     * Must be non-null: the constructor, getView and getMemoryInfoString all use it for system
     * services and the PackageManager.
     */
    public  Activity context;
    public LayoutInflater	inflater;
    /**
     * Holds indexes into items, so they point at different processes once items is replaced.
     */
    public ArrayList<Integer> checkedItems;
    
    /**
     * A null list becomes an empty one, so getCount and getView never dereference null.
     */
    public RunningProcessesAdapter(Activity context,  List<ActivityManager.RunningAppProcessInfo> runningProcessesItems ) {
    	checkedItems = new ArrayList<Integer>();
        this.context = context;
        this.items = runningProcessesItems;
        if(runningProcessesItems == null)
        	this.items = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        //--get inflater
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    //--set data
    public void setData(List<ActivityManager.RunningAppProcessInfo> runningProcessesItems){
    	// checkedItems is kept as it is, so earlier positions stay checked against the new list.
    	this.items = runningProcessesItems;
    	if(runningProcessesItems == null)
        	this.items = new ArrayList<ActivityManager.RunningAppProcessInfo>();
    	
    	
    }
    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    //--view holder approach
        ViewHolder holder;
        // A new row is inflated and its views are cached in a ViewHolder tag. A recycled row
        // reuses that holder, so findViewById runs once per row view.
        if (convertView == null) {
		    holder = new ViewHolder();
		    convertView = inflater.inflate(R.layout.processlist_row, null);
            holder.imgViewLogo = (ImageView) convertView.findViewById(R.id.imgViewLogo);
            holder.txtViewTitle = (TextView) convertView.findViewById(R.id.txtViewTitle);
            holder.txtViewDescription = (TextView) convertView.findViewById(R.id.txtViewDescription);
            holder.chkProcessCheckBox = (CheckBox) convertView.findViewById(R.id.chkProcessCheckBox);
            convertView.setTag(holder);
        } else {
	    	holder = (ViewHolder) convertView.getTag();
        }
        
	    //--set tag to identify item position
	    holder.chkProcessCheckBox.setTag(position);
	    // A recycled box takes this position's own state, with the listener off so nothing is recorded.
	    holder.chkProcessCheckBox.setOnCheckedChangeListener(null);
	    // The position is autoboxed, so contains matches by Integer value.
	    holder.chkProcessCheckBox.setChecked(checkedItems.contains(position));
	    //--set attaches listener on first creation
	    holder.chkProcessCheckBox.setOnCheckedChangeListener(checkedChangedListener);
	    
	    // Memory is queried from ActivityManager each time a row is bound, not once per load.
	    ActivityManager.RunningAppProcessInfo currentApp = items.get(position);
	    String memoryInfoText = getMemoryInfoString(currentApp);
	    
	    PackageManager packageManager =  context.getPackageManager();
	    holder.txtViewDescription.setText(memoryInfoText);
	    
	    ApplicationInfo appInfo = null;
	    // The process name is the fallback title when no application matches it.
	    CharSequence appName = currentApp.processName;
	    Drawable appIcon = null;
	    
	    try {
	    	// A process name that is not an installed package name throws NameNotFoundException.
	    	// appInfo then stays null, and the row keeps the process name and the default icon.
	    	appInfo = packageManager.getApplicationInfo(currentApp.processName, PackageManager.GET_META_DATA);
	    } catch (PackageManager.NameNotFoundException e) {
	    		e.printStackTrace();
	    }
	    
	    if(appInfo != null){
	    	appName = packageManager.getApplicationLabel(appInfo);
	    	 try {
				// If this icon lookup fails, appIcon stays null and the default activity icon is
				// used below.
				appIcon = packageManager.getApplicationIcon(currentApp.processName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
	    }
	    
	    //--check if app icon can be loaded if not load default
	    if (appIcon == null)
	    	appIcon = packageManager.getDefaultActivityIcon();	
	    
	    holder.txtViewTitle.setText(appName);
	    holder.imgViewLogo.setImageDrawable(appIcon);
	    
	    return convertView;
	}
	
	/**
	 * Only these five importance constants have names; any other value gives an empty string.
	 */
	public  String getImportanceValue(int importance) 
	{
	    // Simple helper function for getting the importance display name of a given importance level value
	    switch (importance) {
	        case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
	            return "IMPORTANCE_FOREGROUND";
	        case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
	            return "IMPORTANCE_BACKGROUND";
	        case ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY:
	            return "IMPORTANCE_EMPTY";
	        case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
	            return "IMPORTANCE_SERVICE";
	        case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
	            return "IMPORTANCE_VISIBLE";
	        default:
	            return "";
	     }
	}
	
	public ArrayList<Integer> getSelectedItemsPositions()
    {
    	// Returns the adapter's own list, so changes made by a caller change the selection
    	// directly.
    	return checkedItems;    	
    }
	
	public  String getMemoryInfoString(ActivityManager.RunningAppProcessInfo currentApp) {
		try {
			String memoryInfoText = "";
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			int []myMempid = new int[] {currentApp.pid};
			// The request holds one pid, so index 0 is that process's MemoryInfo.
			Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(myMempid);
				
			memoryInfoArray[0].getTotalPrivateDirty();
			memoryInfoArray[0].getTotalSharedDirty();
			// getTotalPss reports kilobytes.
			int PssMemory = memoryInfoArray[0].getTotalPss();
			// PSS is in kB. For example, 2600 gives 2600/1024 = 2 and (2600%1024)*10/1024 = 5, so the
			// text reads "RAM: 2.5MB".
			memoryInfoText+= String.format("RAM: %d.%dMB",(PssMemory/1024),(PssMemory%1024)*10/1024);
					
			return memoryInfoText;
		} catch(Exception ex) {
			// Any failure here becomes the row's description text instead of being thrown to
			// getView.
			return  ex.toString();
		}
	}
	
	//--clear check items
	public void clearCheckItems(){
		// Only the list is cleared; boxes on screen keep their look until getView runs again.
		checkedItems.clear();
	}
	
	//---internal empty holder class for views
    public static class ViewHolder {
        ImageView imgViewLogo;
        TextView txtViewTitle;
        TextView txtViewDescription;
        CheckBox chkProcessCheckBox;
    }
    
	
	//--on check changed listener for all the checkboxes
	public android.widget.CompoundButton.OnCheckedChangeListener checkedChangedListener = new CompoundButton.OnCheckedChangeListener() {
		// The Integer cast makes remove take the object overload, which deletes by value. For
		// example, with tag 3 and list [5, 3], the list becomes [5], whereas remove(int 3) would
		// look for index 3.
		@Override
		public void onCheckedChanged(CompoundButton sourceCheckBox,	boolean isChecked) {
			//make sure that checkedItems member exist
			if (checkedItems == null) checkedItems = new ArrayList<Integer>();
			
			if (isChecked) { 
				//--add
				checkedItems.add((Integer) sourceCheckBox.getTag());
		     } else {
		    	//--remove
		    	checkedItems.remove((Integer)sourceCheckBox.getTag());
		     }
		}
	};



}
