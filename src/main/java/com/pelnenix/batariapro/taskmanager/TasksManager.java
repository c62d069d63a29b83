/*
 * Lists the running apps and processes of other installed, non-system packages for display, and
 * restarts packages through ActivityManager. getRunningTasksPackages gives the packages that own
 * running tasks. getActiveApps keeps the processes named in that set, and getRunningProcesses
 * keeps the ones not in it. Both fill a RunningAppInfo with a label, an icon and the memory text
 * from getMemoryInfoString. Every method reads the shared context field, so set it through the
 * constructor or setContext before any other call.
 */
package com.pelnenix.batariapro.taskmanager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TasksManager {
	/**
	 * appContext pre spravu taskov
	 */
	Context context;
	
	/**
	 * Leaves context null, so setContext must be called before anything else.
	 */
	public TasksManager()
	{
		
	}
	
	public TasksManager(Context context)
	{
		this.context = context;
	}
	
	public void setContext(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Asks for at most 100 tasks. It keeps the base activity package of each task whose numRunning
	 * is above zero and skips this app's own package. Each qualifying task adds one entry, so a
	 * package with two live tasks appears twice.
	 */
	public ArrayList<String> getRunningTasksPackages()
	{
		String thisPackageName = context.getPackageName();		
		List<ActivityManager.RunningTaskInfo> runningTasksInfo = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(100);
		
		ArrayList<String> runningTasksPackages = new ArrayList<String>();
				
		for (int i=0;i<runningTasksInfo.size(); i++)
		{
			String packageName = runningTasksInfo.get(i).baseActivity.getPackageName();
			if (runningTasksInfo.get(i).numRunning > 0)
			{
				if (!runningTasksInfo.get(i).baseActivity.getPackageName().equals(thisPackageName))
				{
					runningTasksPackages.add(packageName);
				}
			}
		}		
		return runningTasksPackages;
	}
	
	/**
	 * Zoznam aktivnych appiek 
	 */
	public ArrayList<RunningAppInfo> getActiveApps()
	{
		ArrayList<RunningAppInfo> runningApps = null;
		
		try{
				
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			PackageManager pm = context.getPackageManager();
			
			// Entries are matched against process names, not package names. A process whose name
			// differs from every task package fails the check below and is skipped.
			ArrayList<String> runningTasksPackages = this.getRunningTasksPackages();
			
			List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
			runningApps = new ArrayList<RunningAppInfo>();
			
			for (int i=0;i<procInfos.size(); i++)
			{
				ActivityManager.RunningAppProcessInfo info = procInfos.get(i);
							
				String packageName = info.processName;
				
				if (info.processName.equals(this.context.getPackageName()))
					continue;
				
				if (!runningTasksPackages.contains(packageName))
					continue;
				
				// A process name that is no installed package throws NameNotFoundException here.
				// It is not caught locally, so the outer catch makes the whole method return null
				// and drops the entries already built.
				PackageInfo pinf = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
				ApplicationInfo appInfo;
				
				// Apps installed on the system image are left out of the list.
				if ((pinf.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
					continue;
			
						
				RunningAppInfo rai = new RunningAppInfo();
				
				rai.ApplicationPackageName = info.processName;
			
				appInfo = pm.getApplicationInfo(rai.ApplicationPackageName, 0);
				
				if (appInfo != null)
				{
					rai.ApplicationName = pm.getApplicationLabel(appInfo);
					try {
						rai.ApplicationIcon = pm.getApplicationIcon(rai.ApplicationPackageName);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				
				if (rai.ApplicationIcon == null) // ak sa nepodarilo tiahnut z application info, pozreme sa da default icon
					rai.ApplicationIcon = pm.getDefaultActivityIcon();		
				
				
				rai.MemoryForDisplay = this.getMemoryInfoString(info.pid);
				
				runningApps.add(rai); // appka
				
			}		
			
		} catch (Exception ex)
		{
			// On any failure callers get null, not an empty or partial list, so they must check
			// for null.
			runningApps = null;
		}
		return runningApps;
	}
	
	/**
	 * Zoznam internych procesov
	 */
	public ArrayList<RunningAppInfo> getRunningProcesses()
	{
		ArrayList<RunningAppInfo> runningApps = null;
		
		try{
				
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			PackageManager pm = context.getPackageManager();
			
			ArrayList<String> runningTasksPackages = this.getRunningTasksPackages();
			
			List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
			runningApps = new ArrayList<RunningAppInfo>();
			
			for (int i=0;i<procInfos.size(); i++)
			{
				ActivityManager.RunningAppProcessInfo info = procInfos.get(i);
							
				String packageName = info.processName;
				
				if (runningTasksPackages.contains(packageName)) // ide o appku, tu chceme len sporadicke procesy
					continue;
				
										
				PackageInfo pinf = null;
				ApplicationInfo appInfo;
				// Unlike in getActiveApps, this lookup is caught per process. A process name that
				// is no installed package is skipped, and the loop goes on.
				try{
					pinf = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
				} catch (PackageManager.NameNotFoundException ex)
				{
					pinf = null;
				}
				
				if (pinf == null)
					continue;
				
				// System packages are left out here as well.
				if ((pinf.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
					continue;
			
						
				RunningAppInfo rai = new RunningAppInfo();
				
				rai.ApplicationPackageName = info.processName;
			
				appInfo = pm.getApplicationInfo(rai.ApplicationPackageName, 0);
				
				if (appInfo != null)
				{
					rai.ApplicationName = pm.getApplicationLabel(appInfo);
					try {
						rai.ApplicationIcon = pm.getApplicationIcon(rai.ApplicationPackageName);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				
				if (rai.ApplicationIcon == null) // ak sa nepodarilo tiahnut z application info, pozreme sa da default icon
					rai.ApplicationIcon = pm.getDefaultActivityIcon();		
				
				
				rai.MemoryForDisplay = this.getMemoryInfoString(info.pid);
				
				runningApps.add(rai); // appka
				
			}		
			
		} catch (Exception ex)
		{
			Log.e("Bataria", ex.toString());
			// Same null contract as getActiveApps, but the error is also logged.
			runningApps = null;
		}
		return runningApps;
	}
	
	/**
	 * returns pid memory info (total PSS) in kilobytes
	 */
	public int getMemoryInfo(int pid)
	{
		// Holds the result for the single pid passed. Zero is returned on any failure, so zero can
		// also mean the lookup failed.
		int info = 0;
		try{			
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			int[] pids = new int[1];
			pids[0] = pid;		
			android.os.Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(pids);
			info = memoryInfo[0].getTotalPss();
			return info;
		} catch (Exception ex)
		{			
			return info;
		}		
	}
	
	/**
	 * returns pid memory info in MB as display text
	 */
	public String getMemoryInfoString(int pid)
	{

		String info = "";
		try{			
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			int[] pids = new int[1];
			pids[0] = pid;		
			android.os.Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(pids);
			int privateSize = memoryInfo[0].getTotalPrivateDirty();
			int sharedSize = memoryInfo[0].getTotalSharedDirty();
			int totalSize = memoryInfo[0].getTotalPss();		
			
			// Whole MB from the KB value, then the remainder in tenths of a MB. For example, 1536 KB
			// gives 1 and 512*10/1024 = 5, so the text is "RAM: 1.5MB".
			info += String.format("RAM: %d.%dMB", totalSize/1024, (totalSize%1024)*10/1024);		
			
		}
		catch(Exception ex)
		{
			// On failure the exception text replaces the RAM figure, so the display shows the
			// error string.
			info = ex.toString();
		}
		return info;
	}
	
	
	
	
	/**
	 * Passes each process name to restartPackage as a package name. Each call has its own try, so
	 * one failing entry does not stop the rest.
	 */
	public void restartPackages(ArrayList<ActivityManager.RunningAppProcessInfo> processes)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (int i=0;i<processes.size();i++)
		{
			try
			{
				String processName = processes.get(i).processName;
				am.restartPackage(processName);
			}
			catch (Exception ex)
			{
				
			}
		}
	}
	
	
	/**
	 * Has no catch, so any exception from restartPackage reaches the caller.
	 */
	public void restartPackage(String packageName)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(packageName);
				
	}
	
	
	/**
	 * Restarts each app by its ApplicationPackageName. Per-item failures are swallowed so the loop
	 * continues.
	 */
	public void restartRunningApps(ArrayList<RunningAppInfo> apps)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (int i=0;i<apps.size();i++)
		{
			try
			{
				String packageName = apps.get(i).ApplicationPackageName;
				am.restartPackage(packageName);
			}
			catch (Exception ex)
			{
				
			}
		}
		
	}
	
	
	public long getFreeMemory()
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);					
						
		// availMem is in bytes, and 1048576 is 1024 × 1024, so the result is whole megabytes
		// rounded down. For example, 1,572,864 bytes gives 1.
		return mi.availMem / 1048576L;
	}	
}
