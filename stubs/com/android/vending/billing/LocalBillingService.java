/*
 * Stand-in for Google Play's billing service (not rebuilt): a local service that answers unpaid.
 * Billing is supported, nothing is owned, any sku gets a buy intent (Play's purchase screen is not
 * part of it), and only an owned token is consumed. Only a test's own call to own() makes a purchase owned.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocalBillingService extends IInAppBillingService.Stub {

	private final Context context;
	/** purchase token -> purchase data and signature */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	public LocalBillingService(Context context) {
		this.context = context;
	}

	public synchronized void own(String purchaseToken, String purchaseData, String signature) {
		owned.put(purchaseToken, new String[] { purchaseData, signature });
	}

	public synchronized boolean isOwned(String purchaseToken) {
		return owned.containsKey(purchaseToken);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen, 0));
		return bundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	/** 0 when the token was owned; 8 (item not owned) otherwise, as Play answers. */
	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}
}
