/*
 * Parses Play's purchase JSON once, in the constructor. It keeps productId as the sku and the
 * token as below, along with the raw JSON and signature; invalid JSON throws JSONException to the
 * caller.
 */
package com.cynetia.free.casino.game.slots.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase: Play's purchase JSON and its signature.
 */
public class Purchase {
	String mItemType;
	String mSku;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		mSku = o.optString("productId");
		// The token comes from "token", or else "purchaseToken"; when neither key exists,
		// optString gives "", so {"productId":"x"} yields the token "".
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
