/*
 * Tests the static helpers in CynetiaSlotUtils, MemoryUtils and GoogleAnalyticsUtils after
 * launching CynetiaMainActivity, since these calls are given no context of their own. Device state
 * is faked through Robolectric shadows for StatFs, Environment, ActivityManager, TelephonyManager
 * and NotificationManager. Results are read back from those shadows or from the analytics stub's
 * "GAv3" log.
 */
package com.cynetia.free.casino.game.slots.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.cynetia.free.casino.game.slots.activity.CynetiaMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CynetiaSlotUtilsTest {

	private CynetiaMainActivity activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(CynetiaMainActivity.class).setup().get();
	}

	@Test
	public void notificationSwitchIsStored() {
		CynetiaSlotUtils.setGcmOpenStatus(0);
		assertEquals(0, CynetiaSlotUtils.getGcmOpenStatus());
	}

	@Test
	public void sendEmailOpensChooserOverSend() {
		// Arguments go address, body, subject, and the asserts below match each one to its extra
		// on the inner send intent.
		CynetiaSlotUtils.SendEmail("help@example.com", "body", "subject");

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "help@example.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("body", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void storageSizesFollowTheFileSystem() {
		// The numbers are total, free and available blocks; the helpers report available blocks
		// times block size, so internal gives 40 blocks' worth and external 20.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 40);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 30, 20);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(40L * ShadowStatFs.BLOCK_SIZE, CynetiaSlotUtils.getAvailableInternalMemorySize());
		assertEquals(20L * ShadowStatFs.BLOCK_SIZE, CynetiaSlotUtils.getAvailableExternalMemorySize());

		// With external storage unmounted the helper returns -1 instead of a size.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(-1, CynetiaSlotUtils.getAvailableExternalMemorySize());
	}

	/** ActivityManager whose processes' private dirty memory is 100 KB a pid. */
	@Implements(ActivityManager.class)
	public static class ShadowMemoryActivityManager extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			// Pid times 100, so the process with pid 3 reads as 300 and the one with pid 2 as 200.
			info.dalvikPrivateDirty = pids[0] * 100;
			return new Debug.MemoryInfo[] { info };
		}
	}

	@Test
	@Config(shadows = ShadowMemoryActivityManager.class)
	public void memoryFiguresFollowActivityManager() {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// Given in bytes; MemoryUtils reports 2048 × 1024 bytes as 2048, so its figures are in
		// kilobytes.
		info.totalMem = 2048L * 1024;
		info.availMem = 512L * 1024;
		shadowOf(am).setMemoryInfo(info);
		// Two processes are listed so that getMyMem's 300 shows it picked the one named
		// SlotConstant.APP_PACKAGE rather than the first in the list.
		shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("other", 2, null),
				new ActivityManager.RunningAppProcessInfo(SlotConstant.APP_PACKAGE, 3, null)));

		assertEquals(2048, MemoryUtils.getTotalMem());
		assertEquals(512, MemoryUtils.getAvailMem());
		assertEquals(300, MemoryUtils.getMyMem());
	}

	@Test
	public void uuidIsAUuidStringThatStaysWithoutThePhonePermission() {
		String uuid = CynetiaSlotUtils.getUUID();
		// Round-tripping through UUID.fromString proves the string is in canonical UUID form.
		assertEquals(uuid, UUID.fromString(uuid).toString());

		// With the phone-state permission withdrawn, two calls must still return the same id.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		assertEquals(CynetiaSlotUtils.getUUID(), CynetiaSlotUtils.getUUID());
	}

	@Test
	public void clearNfRemovesTheGamesNotifications() {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(0, new Notification());
		CynetiaSlotUtils.clearNf();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void analyticsHitsReachTheTracker() {
		GoogleAnalyticsUtils.getEventTrack("cat", "act", "lab", 5L);
		GoogleAnalyticsUtils.getExceptionTrack("boom", true);

		String event = ShadowLog.getLogsForTag("GAv3").get(0).msg;
		// The stub logs the tracking id, then the fields sorted by key, which is why the expected
		// text lists &ea, &ec, &el, &ev and &t in that order.
		assertTrue(event, event.startsWith(SlotConstant.GOOGLE_ANALYTICS_PROPERTY_ID)
				&& event.contains("&ea=act, &ec=cat, &el=lab, &ev=5, &t=event"));
		// A fatal flag of true goes out as &exf=1.
		assertTrue(ShadowLog.getLogsForTag("GAv3").get(1).msg.contains("&exd=boom, &exf=1, &t=exception"));
	}
}
