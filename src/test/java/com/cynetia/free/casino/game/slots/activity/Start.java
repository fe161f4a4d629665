package com.cynetia.free.casino.game.slots.activity;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game with Robolectric as the Android host: launches CynetiaMainActivity from the
 * launcher intent, or from the deep link given as -Dlink=..., and prints what the game's scripts receive.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		// Without -Dlink the launcher intent is used; any other value is parsed as a URI
		// unchecked.
		String link = System.getProperty("link");
		Intent intent = link == null
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		CynetiaMainActivity activity = Robolectric.buildActivity(CynetiaMainActivity.class, intent).setup().get();
		System.out.println("started " + activity.getLocalClassName() + " from " + intent);
		// Messages to the game's scripts appear as log lines tagged Unity, printed in the order
		// logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("to the game's scripts: " + item.msg);
		}
	}
}
