/*
 * Holds one running app's name, package name, icon, memory text and IsSystem flag for list rows.
 */
package com.pelnenix.batariapro.taskmanager;

import android.graphics.drawable.Drawable;

public class  RunningAppInfo {  
  public CharSequence ApplicationName;
  public String ApplicationPackageName;
  public Drawable ApplicationIcon;
  public String MemoryForDisplay;
  public boolean IsSystem; 
}
