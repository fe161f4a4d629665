/*
 * Launches CynetiaMainActivity under Robolectric with chosen intents and checks the results
 * through the stubs' logs. A notification tap carrying a notifiType extra is tracked as an
 * analytics event on "GAv3", the bonusId of a view link is passed to the game on the "Unity" log,
 * and a link without one sends nothing.
 */
package com.cynetia.free.casino.game.slots.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CynetiaMainActivityTest {

	private static CynetiaMainActivity launch(Intent intent) {
		return Robolectric.buildActivity(CynetiaMainActivity.class, intent).setup().get();
	}

	@Test
	public void launchKeepsScreenOnAndTracksNotificationTap() {
		Intent tap = new Intent(RuntimeEnvironment.getApplication(), CynetiaMainActivity.class)
				.putExtra("notifiType", "claim");
		CynetiaMainActivity activity = launch(tap);

		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The event category is "notifi_click_" followed by the extra's value, so "claim" gives
		// notifi_click_claim.
		assertTrue(ShadowLog.getLogsForTag("GAv3").get(0).msg.contains("&ec=notifi_click_claim"));
	}

	@Test
	public void bonusLinkIsSentToTheGameOnce() {
		CynetiaMainActivity activity = launch(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://example.com/bonus?bonusId=25")));

		assertEquals("DataMgr.FacebookBonus_CallBack(25)", ShadowLog.getLogsForTag("Unity").get(0).msg);
		// The action is cleared once the link is handled, which the test takes as the bonus being
		// sent only once.
		assertNull(activity.getIntent().getAction());
	}

	@Test
	public void linkWithoutBonusIdSendsNothing() {
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/bonus?other=1")));

		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
	}
}
