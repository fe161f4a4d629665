/*
 * Runs BillingIabWrapper under Robolectric against LocalBillingService, bound where Play's billing
 * service would be, and reads what the wrapper sends to the game from the "Unity" log. Each test
 * makes a fresh RSA key pair and hands the wrapper its public half in Base64, so data signed here
 * with the private half passes the wrapper's signature check and other signatures fail. Set-up and
 * consumption run asynchronously, so await polls and idles the main looper until the expected
 * state appears.
 */
package com.cynetia.free.casino.game.slots.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.LocalBillingService;
import com.cynetia.free.casino.game.slots.activity.CynetiaMainActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingIabWrapperTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final LocalBillingService service = new LocalBillingService(app);
	private final ComponentName play = new ComponentName("com.android.vending", "LocalBillingService");
	private KeyPair keys;
	private CynetiaMainActivity activity;

	@Before
	public void launch() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		activity = Robolectric.buildActivity(CynetiaMainActivity.class).setup().get();
		// Any bind that resolves to play is handed this local service as its binder.
		shadowOf(app).setComponentNameAndServiceForBindService(play, service);
	}

	private BillingIabWrapper setUpWrapper() throws Exception {
		// The service and its BIND filter are registered only here, so a wrapper built outside
		// setUpWrapper finds no billing service, which setUpFailsWithoutBillingService relies on.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(play);
		shadowOf(app.getPackageManager()).addIntentFilterForService(play,
				new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
		BillingIabWrapper wrapper = new BillingIabWrapper(
				Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), "DataMgr", "coins_1,coins_2");
		await(() -> ShadowLog.getLogsForTag(BillingIabWrapper.TAG).stream()
				.anyMatch(l -> l.msg.equals("Query inventory finished.")));
		return wrapper;
	}

	private static String json(String sku, String token) {
		return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
	}

	private String sign(String data) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(data.getBytes());
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	private static void await(BooleanSupplier condition) throws Exception {
		// At most 1000 rounds of 5 ms, about five seconds, before the final assertion fails the
		// test.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(5);
			// Work posted to the main looper waits until the looper is idled, so each round runs
			// it before checking again.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private void deliver(int resultCode, String data, String signature) {
		// Answers as Play's purchase screen would, under request code 1001, the code these tests
		// pass to purchase().
		activity.onActivityResult(1001, resultCode, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
	}

	private static JSONObject sentToGame() throws Exception {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// Only the last Unity message is read, so each check sees the most recent delivery's
		// result.
		String msg = logs.get(logs.size() - 1).msg;
		assertTrue(msg, msg.startsWith("DataMgr.BuyItemInfo_CallBack("));
		return new JSONObject(msg.substring(msg.indexOf('(') + 1, msg.length() - 1));
	}

	@Test
	public void setUpConsumesOwnedPurchase() throws Exception {
		String data = json("coins_2", "t2");
		// Owned before set-up, so the inventory query at set-up finds t2 and the wrapper consumes
		// it without any purchase flow.
		service.own("t2", data, sign(data));
		setUpWrapper();

		assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
		await(() -> !service.isOwned("t2"));
	}

	@Test
	public void setUpFailsWithoutBillingService() throws Exception {
		new BillingIabWrapper(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), "DataMgr", "coins_1");
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void purchaseIsSentToGameAndConsumed() throws Exception {
		setUpWrapper().purchase("coins_1", "1001", "payload");
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

		String data = json("coins_1", "t1");
		String signature = sign(data);
		// Consumption removes only an owned token, so the service must own t1 before the result is
		// delivered.
		service.own("t1", data, signature);
		deliver(Activity.RESULT_OK, data, signature);

		JSONObject sent = sentToGame();
		assertEquals("2", sent.getString("code"));
		assertEquals("true", sent.getString("ret"));
		assertEquals(data, sent.getString("desc"));
		assertEquals(signature, sent.getString("sign"));
		await(() -> !service.isOwned("t1"));
	}

	@Test
	public void cancelledOrForgedPurchaseFails() throws Exception {
		setUpWrapper().purchase("coins_1", "1001", "payload");
		String data = json("coins_1", "t1");

		deliver(Activity.RESULT_CANCELED, data, sign(data));
		assertEquals("false", sentToGame().getString("ret"));
		// A signature over other data fails verification, just as a cancelled result fails despite
		// a valid signature.
		deliver(Activity.RESULT_OK, data, sign("forged"));
		assertEquals("false", sentToGame().getString("ret"));
	}

	@Test
	public void consumeUsesTheToken() throws Exception {
		String data = json("coins_1", "t3");
		BillingIabWrapper wrapper = setUpWrapper();
		service.own("t3", data, sign(data));
		// A dummy signature is passed, so the only thing checked is that the token inside the data
		// reaches consumePurchase.
		wrapper.consume("inapp", data, "sig");

		await(() -> !service.isOwned("t3"));
	}
}
