/*
 * Reports memory figures from ActivityManager for the Unity player's current activity. Total and
 * available device RAM are returned in kilobytes. This app's Dalvik private dirty memory is found
 * by matching running process names against SlotConstant.APP_PACKAGE.
 */
package com.cynetia.free.casino.game.slots.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Debug;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class MemoryUtils {
	
	/** ram */
	public static long getTotalMem(){
		final Activity curActivity = UnityPlayer.currentActivity;
		ActivityManager activityManager = (ActivityManager)curActivity.getSystemService(Context.ACTIVITY_SERVICE); 
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();  
        activityManager.getMemoryInfo( memoryInfo );
        // totalMem is in bytes, so dividing by 1024 gives kilobytes; for example, 2147483648 bytes
        // becomes 2097152.
        long totalSize = memoryInfo.totalMem / 1024;  
        return totalSize;
	}
	
	public static long getAvailMem(){
		final Activity curActivity = UnityPlayer.currentActivity;
		ActivityManager activityManager = (ActivityManager)curActivity.getSystemService(Context.ACTIVITY_SERVICE); 
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();  
        activityManager.getMemoryInfo(memoryInfo);
        // Same byte-to-kilobyte conversion, applied to memory currently available to the system.
        long availSize = memoryInfo.availMem / 1024;
        return availSize;
	}
	
	public static long getMyMem(){
		final Activity curActivity = UnityPlayer.currentActivity;
		ActivityManager activityManager = (ActivityManager)curActivity.getSystemService(Context.ACTIVITY_SERVICE); 
	  List<RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();  
	  // Stays 0 when no running process has the package name.
	  long myMem = 0;
	  String processName;
	  for( RunningAppProcessInfo appProcessInfo : appProcessList  ) {  
	   	int pid = appProcessInfo.pid;  
	   	processName=appProcessInfo.processName;
	   	// If several processes match, the last one visited wins.
	   	if(SlotConstant.APP_PACKAGE.equals(processName)) {
	   		Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo( new int[] { pid } );  
	   		// dalvikPrivateDirty is already in kilobytes, so no conversion is applied.
	   		myMem=memoryInfo[0].dalvikPrivateDirty;
	   	}
	  }
	  return myMem;
	}
}
