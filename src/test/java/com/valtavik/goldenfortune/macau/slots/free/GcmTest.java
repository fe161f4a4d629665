/*
 * Runs the GCM flow under Robolectric, with CynetiaSlotUtils.GcmMethod starting registration.
 * GCM's replies are fed in by calling GCMIntentService.onHandleIntent with c2dm intents. The game
 * server is a local JDK HttpServer that records each request's path and body in hits and answers
 * with the status field. Installing a package named com.google.android.gsf in setUp gives
 * GCMRegistrar the Google services framework it checks for.
 */
package com.valtavik.goldenfortune.macau.slots.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cynetia.free.casino.game.slots.activity.CynetiaMainActivity;
import com.cynetia.free.casino.game.slots.utils.CynetiaSlotUtils;
import com.cynetia.free.casino.game.slots.utils.SlotConstant;
import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {

	/**
	 * Copy-on-write because the server thread appends while the test thread reads.
	 */
	private final List<String> hits = new CopyOnWriteArrayList<>();
	/**
	 * Volatile so a status set by a test is seen by the server's handler thread.
	 */
	private volatile int status = 200;
	private HttpServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			hits.add(x.getRequestURI().getPath() + " " + new String(x.getRequestBody().readAllBytes(), "UTF-8"));
			x.sendResponseHeaders(status, -1);
			x.close();
		});
		server.start();
		Robolectric.buildActivity(CynetiaMainActivity.class).setup();
		app = RuntimeEnvironment.getApplication();
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(gsf);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void gcm(String gameId) {
		CynetiaSlotUtils.GcmMethod("p1", "http://127.0.0.1:" + server.getAddress().getPort(), gameId);
	}

	private void deliver(String action, String... extras) {
		Intent i = new Intent("com.google.android.c2dm.intent." + action);
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		// Calls onHandleIntent directly on a Robolectric-built service, so each delivery completes
		// on the test thread before the next line runs.
		Robolectric.setupService(GCMIntentService.class).onHandleIntent(i);
	}

	private Intent started(String action) throws Exception {
		// Up to 500 polls, sleeping 10 ms and idling the main looper while no start is queued;
		// starts with other actions are taken and skipped.
		for (int k = 0; k < 500; k++) {
			Intent s = shadowOf(app).getNextStartedService();
			if (s == null) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			} else if (("com.google.android.c2dm.intent." + action).equals(s.getAction())) {
				return s;
			}
		}
		return null;
	}

	private List<Notification> shown() {
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private void assertTap(Notification n, String type) {
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(CynetiaMainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(type, tap.getStringExtra("notifiType"));
	}

	@Test
	public void newDeviceRegistersWithGcmThenServer() throws Exception {
		gcm("7002");
		assertNotNull(started("REGISTER"));
		// Robolectric only records the started REGISTER service, so GCM's reply is delivered by
		// hand.
		deliver("REGISTRATION", "registration_id", "r1");
		// The player and game ids come from what GcmMethod stored, and reach the server through
		// ServerUtilities.register.
		assertEquals(Arrays.asList("/register regId=r1&playerId=p1&gameId=7002"), hits);
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void heldIdRefusedByServerIsUnregistered() throws Exception {
		gcm("7002");
		// A 500 makes the register post fail, so the id is held locally but not marked registered
		// on the server, and the second GcmMethod call must start an UNREGISTER.
		status = 500;
		deliver("REGISTRATION", "registration_id", "r1");
		gcm("7002");
		assertNotNull(started("UNREGISTER"));
		assertEquals(2, hits.size());
	}

	@Test
	public void unregisteredCallbackTellsServerOnlyIfRegistered() {
		gcm("7002");
		deliver("REGISTRATION", "registration_id", "r1");
		// After the first unregister the server flag is off, so the repeat sends nothing and hits
		// stays at two.
		deliver("REGISTRATION", "unregistered", "x");
		deliver("REGISTRATION", "unregistered", "x");
		assertEquals("/unregister regId=r1", hits.get(1));
		assertEquals(2, hits.size());
	}

	@Test
	public void messageForThisGameIsNotified() {
		gcm("7002");
		// A message for game 7001 shows nothing, and neither does one for 7002 with the switch at
		// 0; only the switch at 1 lets it through.
		deliver("RECEIVE", "gameId", "7001", "message", "Hi");
		CynetiaSlotUtils.setGcmOpenStatus(0);
		deliver("RECEIVE", "gameId", "7002", "message", "Hi");
		assertTrue(shown().isEmpty());
		CynetiaSlotUtils.setGcmOpenStatus(1);
		deliver("RECEIVE", "gameId", "7002", "message", "Hi");
		Notification n = shown().get(0);
		assertEquals("Hi", n.tickerText);
		assertEquals("Hi", shadowOf(n).getContentText());
		assertEquals("Golden Fortune Slots", shadowOf(n).getContentTitle());
		assertTap(n, "server");
	}

	@Test
	public void claimAlarmNotifiesLater() {
		long now = System.currentTimeMillis();
		// The argument is in seconds: 60 gives a trigger about 60000 ms after now, allowed 2 s of
		// slack.
		CynetiaSlotUtils.getClaimAlarm(60);
		ScheduledAlarm a = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
		assertTrue(Math.abs(a.getTriggerAtMs() - now - 60000) < 2000);
		Intent fired = shadowOf(a.operation).getSavedIntent();
		assertEquals(ClaimAlarmReceiver.class.getName(), fired.getComponent().getClassName());
		// Robolectric records alarms without firing them, so the receiver is run by hand with the
		// saved intent.
		new ClaimAlarmReceiver().onReceive(app, fired);
		Notification n = shown().get(0);
		assertTrue(Arrays.asList(SlotConstant.GCM_MESSAGE_1, SlotConstant.GCM_MESSAGE_2,
				SlotConstant.GCM_MESSAGE_3).contains(shadowOf(n).getContentText().toString()));
		assertTap(n, "claim");
	}
}
