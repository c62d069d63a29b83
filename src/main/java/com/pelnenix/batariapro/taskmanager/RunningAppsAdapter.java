package com.pelnenix.batariapro.taskmanager;

import android.app.Activity;
import android.content.Context;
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

//--custom adapter for running apps list
public class RunningAppsAdapter extends BaseAdapter {
	/**
	 * Never null after the constructor or setData, because both replace null with an empty list.
	 */
	public  List<RunningAppInfo> items;
    public  Activity context;
    public LayoutInflater	inflater;
    /**
     * Holds list positions rather than items, so it has to be cleared whenever the data changes.
     */
    public ArrayList<Integer> checkedItems;
    
    public RunningAppsAdapter(Activity context,  List<RunningAppInfo> runningProcessesItems ) {
    	checkedItems = new ArrayList<Integer>();
        this.context = context;
        this.items = runningProcessesItems;
        if(runningProcessesItems == null)
        	this.items = new ArrayList<RunningAppInfo>();
        //--get inflater
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    //--set data
    public void setData(List<RunningAppInfo> runningProcessesItems){
    	this.items = runningProcessesItems;
    	if(runningProcessesItems == null)
        	this.items = new ArrayList<RunningAppInfo>();
    	
    	
    }
    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public ArrayList<Integer> getSelectedItemsPositions()
    {
    	return checkedItems;    	
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    //--view holder approach
        ViewHolder holder;
        if (convertView == null) {
		    holder = new ViewHolder();
		    convertView = inflater.inflate(R.layout.processlist_row, null);
            holder.imgViewLogo = (ImageView) convertView.findViewById(R.id.imgViewLogo);
            holder.txtViewTitle = (TextView) convertView.findViewById(R.id.txtViewTitle);
            holder.txtViewDescription = (TextView) convertView.findViewById(R.id.txtViewDescription);
            holder.chkProcessCheckBox = (CheckBox) convertView.findViewById(R.id.chkProcessCheckBox);
            convertView.setTag(holder);
        } else {
	    	// Recycled rows reuse the holder saved in the view tag, which avoids calling
	    	// findViewById again.
	    	holder = (ViewHolder) convertView.getTag();
        }
        
	    //--set tag to identify item position
	    holder.chkProcessCheckBox.setTag(position);
	    // A recycled box takes this position's own state, with the listener off so nothing is recorded.
	    holder.chkProcessCheckBox.setOnCheckedChangeListener(null);
	    holder.chkProcessCheckBox.setChecked(checkedItems.contains(position));
	    //--set attaches listener on first creation
	    holder.chkProcessCheckBox.setOnCheckedChangeListener(checkedChangedListener);
	    
	    // Unlike getItem, this throws if the position is outside the list.
	    RunningAppInfo currentApp = items.get(position);
	    holder.txtViewTitle.setText(currentApp.ApplicationName);
	    holder.imgViewLogo.setImageDrawable(currentApp.ApplicationIcon);
	    holder.txtViewDescription.setText(currentApp.MemoryForDisplay);
	    
	    return convertView;
	}
	
	//--clear check items
	public void clearCheckItems(){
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
		@Override
		public void onCheckedChanged(CompoundButton sourceCheckBox,	boolean isChecked) {
			//make sure that checkedItems member exist
			if (checkedItems == null) checkedItems = new ArrayList<Integer>();
			
			// Remove with an Integer argument deletes one matching value, not the element at that
			// index.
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
