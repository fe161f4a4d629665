package com.cynetia.free.casino.game.slots.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned by the user, by sku.
 */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
