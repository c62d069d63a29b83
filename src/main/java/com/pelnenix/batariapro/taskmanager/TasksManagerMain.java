package com.pelnenix.batariapro.taskmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.pelnenix.batariapro.R;
import com.pelnenix.batariapro.widgets.Widget1x1TaskManagerProvider;
import com.pelnenix.batariapro.widgets.Widget4x1Provider;

import java.util.ArrayList;

//--fragment for displaying running apps in a list
public class TasksManagerMain  extends SherlockFragmentActivity {
	/**
	 * Set only when onCreate finds no fragment in the content container; after the activity is
	 * recreated it keeps the value from the earlier instance.
	 */
	static  ListFragmentServices list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         FragmentManager fm = getSupportFragmentManager();

        // Create the list fragment and add it as our sole content.
        if (fm.findFragmentById(android.R.id.content) == null) {
        	// The null check stops a second fragment being stacked on the one the fragment manager
        	// restores on recreation.
        	list = new ListFragmentServices();
            // The fragment is added into android.R.id.content, the same id that the null check
            // above looks up.
            fm.beginTransaction().add(android.R.id.content, list).commit();
        }
    }
       
    /**
     * Shows the running apps from AppListLoader, lets the user check rows and exit the checked
     * apps, and offers a per-row context menu.
     */
    public static class ListFragmentServices extends SherlockListFragment  implements LoaderManager.LoaderCallbacks<ArrayList<RunningAppInfo>>{
    	/**
    	 * Id 2 (refresh) and id 3 (select all) are literals. All three must match the checks in
    	 * onOptionsItemSelected.
    	 */
    	final static int EXIT_ID  = 1;
	    RunningAppsAdapter adapter;
	    
	    
	    
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        // Give some text to display if there is no data. In a real
	        // application this would come from a resource.
	        setEmptyText("No Items");
	        
	        // A transparent cache colour hint and background let the window background show
	        // through while scrolling.
	        getListView().setCacheColorHint(Color.TRANSPARENT);
	        getListView().setBackgroundColor(Color.TRANSPARENT);
	        
	        //enable options menu
	        this.setHasOptionsMenu(true);
	        
	        //divider between items
	        getListView().setDivider(getActivity().getResources().getDrawable(R.color.black));
	        // With height 0 no divider line is drawn, even though a divider drawable is set.
	        getListView().setDividerHeight(0);
	        
		    // change selector of listitem for API level above 11
		    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
		    	
		    	// The custom selector is applied only when SDK_INT is above 11; older versions
		    	// keep the default selector.
		    	getListView().setSelector(R.drawable.listviewitem_background_selector);
		    }
	        //enable context menu for list
	        registerForContextMenu(getListView());
	        
	        //select all button
	        Button buttonHeader = new Button(getActivity());
	        buttonHeader.setText("Select All");
	        // This listener only casts the adapter to RunningProcessesAdapter; the adapter set
	        // below is a RunningAppsAdapter, and the button is never added to the list.
	        buttonHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ListView list = getListView();
					RunningProcessesAdapter localAdapter = (RunningProcessesAdapter) getListAdapter();
					//make sure that the initial selection is cleared
					localAdapter.clearCheckItems();
					// Only rows that currently have views get checked, so items scrolled off
					// screen stay unchecked.
					for(int i=0;i<list.getChildCount();i++){
						// getChildAt counts only the rows on screen, from the first visible one,
						// so i is not an adapter position.
						CheckBox chk = (CheckBox)list.getChildAt(i).findViewById(R.id.chkProcessCheckBox);
						if(chk != null)
							chk.setChecked(true);
					}
				}
			});
	        
	        // Create an empty adapter we will use to display the loaded data.
	        adapter = new RunningAppsAdapter(getActivity(), null);
	        // The adapter starts empty, because the constructor replaces a null list, and is
	        // filled in onLoadFinished.
	        setListAdapter(adapter);
	        
	        // Prepare the loader.  Either re-connect with an existing one,
	        // or start a new one.
	        getLoaderManager().initLoader(0, null, this);
	        
	        // Start out with a progress indicator.
	        setListShown(false);
	    }

	    @Override
		public void onListItemClick(ListView l, View v, int position, long id) {
	    	// Clicking anywhere on a row toggles its check box, and the check box listener records
	    	// the position.
	    	CheckBox checkBox = (CheckBox)v.findViewById(R.id.chkProcessCheckBox);
	    	if (checkBox != null){
	    		// Toggling fires the check box listener, and that listener updates the checked
	    		// positions.
	    		checkBox.toggle();
	    	}
		}
	    
	    public void refreshData()
	    {
	    	//nothing here
	    }
	    
	    
	    
	    /**
	     * Updates the UI
	     */
	    private void updateUI(Intent intent) {  
	    	refreshData();
	    }
   		
    	
		@Override
		public void onStop() {
			super.onStop();
		}
		@Override
		public void onPause() {
			super.onPause();
		}
		@Override
		public void onResume() {
			super.onResume();
		}
	    /**
	     * The items that onOptionsItemSelected handles: exit the checked apps, refresh, select all.
	     */
	    @Override
	    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
	    	// These ids are separate from the context menu ids 10 to 12, which have their own
	    	// handler.
	    	menu.add(Menu.NONE, EXIT_ID, Menu.NONE, R.string.activity_task_manager_menu_exit);
	    	menu.add(Menu.NONE, 2, Menu.NONE, R.string.activity_task_manager_menu_refresh);
	    	menu.add(Menu.NONE, 3, Menu.NONE, R.string.activity_task_manager_menu_select_all);
	    }

	    @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle item selection
			ArrayList<RunningAppInfo> runningApps;
			int i;
			// Exit: collects the checked positions, restarts those apps, then reloads the list and
			// refreshes both widgets.
			if (item.getItemId()== EXIT_ID) {
				RunningAppsAdapter localadapter = (RunningAppsAdapter)getListAdapter();
				// These positions index the current data; onLoadFinished clears them whenever new
				// data arrives.
				ArrayList<Integer> selectedItemsPositions  = localadapter.getSelectedItemsPositions();
				runningApps = new ArrayList<RunningAppInfo>();
				for (i=0;i<selectedItemsPositions.size();i++){
					try {
						// Reads the field adapter rather than localadapter; a position that no
						// longer exists throws and is skipped by the empty catch.
						RunningAppInfo appInfo = ((RunningAppInfo)adapter.getItem(selectedItemsPositions.get(i)));
						runningApps.add(appInfo);
					} catch (Exception e) {
					}
				}
				TasksManager taskManager = new TasksManager();
				taskManager.setContext(getActivity());
				taskManager.restartRunningApps(runningApps);
    			
				//--restart loader to refresh list
    		    getLoaderManager().restartLoader(0, null, this);
    			// Shows the progress indicator until onLoadFinished shows the list again.
    			setListShown(false);
    			
    			//--update widget
    			updateTaskManagerWidget();
    			
    			
			}
			// Item 2 reloads the list without changing any app.
			if (item.getItemId()== 2){
				getLoaderManager().restartLoader(0, null, this);
    			setListShown(false);
			}
			// Item 3 selects all, every position of the list, and redraws the rows on screen.
			if (item.getItemId()== 3){
				RunningAppsAdapter localAdapter = (RunningAppsAdapter) getListAdapter();
				//make sure that the intial selection is cleared
				localAdapter.clearCheckItems();
				for(i=0;i<localAdapter.getCount(); i++   ){
					// The positions go straight into the adapter's checkedItems, from 0 to
					// getCount() - 1.
					localAdapter.checkedItems.add(i);
				}
				// Rows on screen bind again, so their check boxes show the new selection.
				localAdapter.notifyDataSetChanged();
			}
			
							
			
			// The handled items still go to super, and its return value is passed on.
			return super.onOptionsItemSelected(item);
		}
	
	/**
	 * Loads synchronously on the calling thread and replaces the adapter, so any checked positions
	 * are dropped.
	 */
	public void bindList()
	{
		 //--get tasklist
		 TasksManager taskManager = new TasksManager();
		 taskManager.setContext(getActivity());
		 // getRunningProcesses runs here on the calling thread, unlike the loader, which runs it
		 // in the background.
		 ArrayList<RunningAppInfo> newrunningApps = taskManager.getRunningProcesses();
		 
		 //--bind items to list
		 adapter = new RunningAppsAdapter(getActivity(), newrunningApps);
		 setListAdapter(adapter);
		 
		 
	}
	
	//--updates widgets
	public void updateTaskManagerWidget()
	{
		// Both widget services are started so the 1x1 and 4x1 widgets redraw after apps are
		// exited.
		Intent serviceIntent = new Intent(getActivity(), Widget1x1TaskManagerProvider.Widget1x1TaskManagerService.class);
	       getActivity().startService(serviceIntent);
	       
	     //--update 4x1 widget as well    
		 serviceIntent = new Intent(getActivity(), Widget4x1Provider.Widget4x1Service.class);
    	 // Each widget service is started on its own, so one widget redraws even if the other is
    	 // not on the home screen.
    	 getActivity().startService(serviceIntent);
	}
	
	//--context menu methods
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The list has no header views, so info.position is the item index in the adapter.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Assumes the menu info is an AdapterContextMenuInfo, which is what a ListView registered
		// with registerForContextMenu supplies.
		RunningAppInfo appInfo = ((RunningAppInfo)adapter.getItem(info.position));
		
		CharSequence appName = ((RunningAppInfo)adapter.getItem(info.position)).ApplicationName;
		
		menu.setHeaderTitle(appName);
		menu.setHeaderIcon(appInfo.ApplicationIcon);
		
		
	    menu.add(Menu.NONE, 10, Menu.NONE, getResources().getString(R.string.activity_task_manager_app_context_exit));
	    // The app info item is added only when SDK_INT is above 9; other versions get just the
	    // exit and open items.
	    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
	    	menu.add(Menu.NONE, 11, Menu.NONE, getResources().getString(R.string.activity_task_manager_app_context_app_info));
	    }
	    menu.add(Menu.NONE, 12, Menu.NONE, getResources().getString(R.string.activity_task_manager_app_context_go_to_app));
	}
    
	
    
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	try{
		// Any failure, such as a stale position after the list reloads, is shown in a toast.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The item is looked up again at selection time, so if the list reloaded while the menu
		// was open, this is the row now at that position.
		RunningAppInfo appInfo = ((RunningAppInfo)getListAdapter().getItem(info.position));
		
		int menuItemId = item.getItemId();
	    // Ids 10, 11 and 12 must match those added in onCreateContextMenu.
	    if(menuItemId == 10)  {
	    	TasksManager taskManager = new TasksManager();
			taskManager.setContext(getActivity());
			// After the exit the list reloads so that the row no longer shown drops out.
			taskManager.restartPackage(appInfo.ApplicationPackageName);
			//--restart loader to refresh list
			getLoaderManager().restartLoader(0, null, this);
			setListShown(false);
	    }
	    else if (menuItemId == 11) {
	    	showAppInfo(appInfo.ApplicationPackageName);
	    } else if (menuItemId == 12) {
    			launchApp(appInfo.ApplicationPackageName);
	    }
    	}catch(Exception e){
    		// e.toString gives the exception class and its message.
    		Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
    	}
    	// True for every id, so no other handler sees a context item from this fragment.
    	return true;
    }
	
	
	
		private void showAppInfo(String packageName) {
			try {
				// Opens the system details screen for the package; the URI takes the form
				// "package:<name>".
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,Uri.parse("package:" + packageName));
				// NEW_TASK opens the settings screen in its own task rather than on top of this
				// one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch(Exception ex) {
				//--do nothing--
			}
		}
		
		
	    private void launchApp(String packageName) {
	    	try{
		        final PackageManager pm = getActivity().getPackageManager();
		        // Null when the package has no launcher activity; the toast below covers that
		        // case.
		        Intent intent = pm.getLaunchIntentForPackage(packageName);
		        if (intent != null) {
		        	// NEW_TASK lets the app start in its own task instead of on top of this one.
		        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	// ACTION_MAIN and CATEGORY_LAUNCHER are set again here on top of the launch
		        	// intent from the package manager.
		        	intent.setAction(Intent.ACTION_MAIN);
		        	intent.addCategory(Intent.CATEGORY_LAUNCHER);
		        	startActivity(intent);
		        } else {
		        	Toast.makeText(getActivity(),"No app found for selected process", Toast.LENGTH_SHORT).show();
		        }
	    	}catch(Exception ex)
	    	{
	    		//--do nothing--
	    	}
	    }
		
		
	   
	    
	    
	    
	    
	    //--loader methods------------------------------------
	    @Override public Loader<ArrayList<RunningAppInfo>> onCreateLoader(int id, Bundle args) {
	        // This is called when a new Loader needs to be created.  This
	        // sample only has one Loader, so we don't care about the ID.
	    	return new AppListLoader(getActivity());
	    }

	    /**
	     * Checked positions are cleared first because they index the old data and would point to
	     * the wrong rows.
	     */
	    @Override public void onLoadFinished(Loader<ArrayList<RunningAppInfo>> loader, ArrayList<RunningAppInfo> data) {
	        // Set the new data in the adapter.
	    	adapter.clearCheckItems();
	        adapter.setData(data);
	        // The list should now be shown.
	        if (isResumed()) {
	            // Setting the adapter again makes the list show the replaced data.
	            setListAdapter(adapter);
	            setListShown(true);
	        } else {
	            // When not resumed, the list appears without the fade animation.
	            setListShownNoAnimation(true);
	        }
	    }

	    @Override public void onLoaderReset(Loader<ArrayList<RunningAppInfo>> loader) {
	        // Clear the data in the adapter.
	        adapter.setData(null);
	    }
	    
	    /**
	     * Loads the running apps on a background thread and keeps the last result in mApps, so a
	     * restarted loader can show it at once.
	     */
	    public static class AppListLoader extends AsyncTaskLoader<ArrayList<RunningAppInfo>> {
	    	/**
	    	 * This is the last result delivered, kept so that onStartLoading can hand it back at
	    	 * once; onReset clears it.
	    	 */
	    	ArrayList<RunningAppInfo>  mApps;
	    	
	        public AppListLoader(Context context) {
	            super(context);
	        }

	        /**
	         * This is where the bulk of our work is done.  This function is
	         * called in a background thread and should generate a new set of
	         * data to be published by the loader.
	         */
	        @Override public ArrayList<RunningAppInfo> loadInBackground() {
	            // Retrieve the running apps.
	        	TasksManager taskManager = new TasksManager();
				taskManager.setContext(getContext());
				// Loader.getContext returns the application context, so the task manager here does
				// not hold the activity.
				ArrayList<RunningAppInfo> runningApps = taskManager.getRunningProcesses();
					
				return runningApps;
	            
	        }

	        
	        
	        /**
	         * Called when there is new data to deliver to the client.  The
	         * super class will take care of delivering it; the implementation
	         * here just adds a little more logic.
	         */
	        @Override public void deliverResult(ArrayList<RunningAppInfo> apps) {
	            // isReset is true only after onReset and before the next start.
	            if (isReset()) {
	                // An async query came in while the loader is stopped.  We
	                // don't need the result.
	                if (apps != null) {
	                    // The reset check does not return, so a result that arrives after reset is
	                    // still stored in mApps.
	                    onReleaseResources(apps);
	                }
	            }
	            // oldApps is the same list as apps, so the release below runs on the list just
	            // delivered; the release is empty, so this has no effect.
	            ArrayList<RunningAppInfo> oldApps = apps;
	            mApps = apps;

	            // While stopped, the result is only kept in mApps and is delivered on the next
	            // onStartLoading.
	            if (isStarted()) {
	                // If the Loader is currently started, we can immediately
	                // deliver its results.
	                super.deliverResult(apps);
	            }

	            // Release the resources associated with 'oldApps' if needed.
	            if (oldApps != null) {
	                onReleaseResources(oldApps);
	            }
	        }

	        /**
	         * Handles a request to start the Loader.
	         */
	        @Override protected void onStartLoading() {
	            // Cached data is shown first, and then forceLoad always fetches a fresh list.
	            if (mApps != null) {
	                // If we currently have a result available, deliver it
	                // immediately.
	                deliverResult(mApps);
	            }

	            // Always start a new load.
	            forceLoad();
	        }

	        /**
	         * Handles a request to stop the Loader.
	         */
	        @Override protected void onStopLoading() {
	            // Attempt to cancel the current load task if possible.
	            cancelLoad();
	        }

	        /**
	         * Handles a request to cancel a load.
	         */
	        @Override public void onCanceled(ArrayList<RunningAppInfo> apps) {
	            // super.onCanceled is called first, and then the cancelled result is released the
	            // same way a replaced one is.
	            super.onCanceled(apps);

	            // At this point we can release the resources associated with 'apps'
	            // if needed.
	            onReleaseResources(apps);
	        }

	        /**
	         * Handles a request to completely reset the Loader.
	         */
	        @Override protected void onReset() {
	            // Stops the loader first so no load in progress can deliver after mApps is
	            // cleared.
	            super.onReset();

	            // Ensure the loader is stopped
	            onStopLoading();

	            // At this point we can release the resources associated with 'apps'
	            // if needed.
	            if (mApps != null) {
	                onReleaseResources(mApps);
	                // mApps is set to null so that a later start does not deliver the data that
	                // was just released.
	                mApps = null;
	            }
	        }

	        
	        /**
	         * Helper function to take care of releasing resources associated
	         * with an actively loaded data set.
	         */
	        protected void onReleaseResources(ArrayList<RunningAppInfo> apps) {
	            // For a simple List<> there is nothing to do.  For something
	            // like a Cursor, we would close it here.
	        }

	        
	        
	    }
	    
    }

}
