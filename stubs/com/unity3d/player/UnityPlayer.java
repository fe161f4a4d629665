/*
 * Stand-in for the Unity engine's player (not rebuilt): only what the plug-in uses.
 * UnitySendMessage logs each message as the game's script would receive it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
