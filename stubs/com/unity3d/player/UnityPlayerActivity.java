/*
 * Stand-in for the Unity engine's player activity (not rebuilt): on create it sets
 * UnityPlayer.currentActivity, as Unity's player does.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike Unity's, creates no UnityPlayer view.
		UnityPlayer.currentActivity = this;
	}
}
