/*
 * Wraps Google Play's in-app billing service, API version 3, for this app. startSetup binds the
 * service and reports whether billing is supported. launchPurchaseFlow, queryInventoryAsync and
 * consumeAsync then call the service through mService. A purchase screen's outcome comes back
 * through the activity's onActivityResult, which must pass it to handleActivityResult so the
 * stored listener is called. mAsyncInProgress allows one operation at a time, and purchase data is
 * accepted only when verifyPurchase checks its signature against the key given to the constructor.
 */
package com.cynetia.free.casino.game.slots.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing (API version 3): set-up, inventory, purchase flow and consumption.
 * One asynchronous operation runs at a time; its result is handed back on the calling (main) thread.
 */
public class IabHelper {
	/**
	 * Codes from -1001 to -1006 are the helper's own failures; 0 and 3 match Play response codes
	 * that the helper passes on or produces itself.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * Every request in this class uses this item type, so subscriptions are never queried or
	 * bought here.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * These are the Bundle and Intent extra keys under which Play returns its response code, buy
	 * intent, signed purchase data and purchase lists.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	static final String TAG = "IabHelper";

	boolean mDebugLog = false;
	/**
	 * flagStartAsync sets this flag and flagEndAsync clears it; the worker threads in
	 * queryInventoryAsync and consumeAsync also clear it.
	 */
	boolean mAsyncInProgress = false;
	Context mContext;
	String mSignatureBase64;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * This is the request code of the last launched purchase flow; handleActivityResult ignores
	 * any result that carries a different code.
	 */
	int mRequestCode;
	/**
	 * After dispose clears this, a matching activity result is still consumed and the flag is
	 * cleared, but no listener hears of it.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept instead of the one passed in, so the helper does not
		// hold on to an activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}

	/** Binds Play's billing service and checks that in-app billing is supported. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// onServiceConnected calls the listener on each connection with Play's answer for API 3
		// and inapp items, or with -1001 if the remote call throws.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// With the reference gone, dispose no longer unbinds this connection.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Setup successful." : "Error checking for billing v3 support."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
				}
			}
		};
		// setPackage limits the intent to the Play Store package, so only that package's service
		// can match it.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// If no service matches, bindService is not tried. If no service matches or binding is
		// refused, the listener gets code 3 at once, before startSetup returns.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		// Unbinding happens only while a service is attached; because the fields are cleared
		// afterwards, a second dispose only logs.
		if (mService != null) {
			mContext.unbindService(mServiceConn);
		}
		mService = null;
		mServiceConn = null;
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		// This throws if another operation is running. From here on, every early exit must call
		// flagEndAsync, while a flow that launches keeps the flag set until handleActivityResult.
		flagStartAsync("launchPurchaseFlow");
		try {
			logDebug("Constructing buy intent for " + sku);
			// The empty last argument is the developer payload sent with the buy request.
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Both values are stored before the screen starts, so handleActivityResult can match
			// the result and reach this listener.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		}
	}

	/** Hands the purchase screen's result to the purchase listener; false when it is not ours. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes are left to the caller and do not touch the async flag.
		if (requestCode != mRequestCode) return false;
		flagEndAsync();
		IabResult result;
		Purchase purchase = null;
		// Checks run in this order: cancel, missing data, a result code that is not OK, Play's
		// response code, the signature, then JSON parsing. The first one that fails sets the
		// result, and purchase stays null.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else {
			// A missing response code counts as 0, so a RESULT_OK intent without the extra goes on
			// to signature checking.
			int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			logDebug("Purchase data: " + purchaseData + ", signature: " + dataSignature);
			if (resultCode != Activity.RESULT_OK) {
				result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
			} else if (responseCode != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(responseCode, "Problem purchasing item.");
			} else if (!verifyPurchase(purchaseData, dataSignature)) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			} else {
				try {
					purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		// The flag was cleared above, so the listener may start the next operation from inside its
		// callback.
		if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Reads the owned in-app purchases whose signature verifies. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// The Handler is created on the calling thread, so the result is posted back to that
		// thread; new Handler() needs that thread to have a Looper, as the main thread has.
		final Handler handler = new Handler();
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					// A null continuation token asks for the list from its start; the continuation
					// token in the reply is not read.
					Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt(RESPONSE_CODE);
					result = new IabResult(response, "Inventory refresh");
					if (result.isSuccess()) {
						ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
						ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
						// The data and signature lists are paired by index. Entries whose
						// signature fails are skipped without notice, and a later entry with the
						// same sku replaces the earlier one in the map.
						for (int i = 0; i < purchaseDataList.size(); ++i) {
							if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
								// A JSON error in any entry ends the loop and turns the whole
								// result into -1002, while the Inventory keeps the purchases added
								// before it.
								Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i));
								inv.mPurchaseMap.put(purchase.mSku, purchase);
							}
						}
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				// The flag is cleared on the worker thread before posting, so the listener can
				// start another operation from its callback.
				flagEndAsync();
				final IabResult result_f = result;
				handler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result_f, inv);
					}
				});
			}
		}).start();
	}

	/** Consumes the purchase by its token. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final Handler handler = new Handler();
		flagStartAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					logDebug("Consuming sku: " + purchase.mSku + ", token: " + purchase.mToken);
					// Play identifies the purchase by its token alone; the sku appears only in the
					// messages.
					int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " + purchase.mSku : "Error consuming sku " + purchase.mSku);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
				}
				flagEndAsync();
				final IabResult result_f = result;
				handler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result_f);
					}
				});
			}
		}).start();
	}

	/**
	 * This throws instead of queueing, so a caller must wait for the previous listener before
	 * starting another operation.
	 */
	void flagStartAsync(String operation) {
		if (mAsyncInProgress) throw new IllegalStateException("Can't start async operation ("
				+ operation + ") because another async operation is in progress.");
		mAsyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	public void flagEndAsync() {
		mAsyncInProgress = false;
	}

	/** Checks the purchase data against its signature (SHA1withRSA) with the app's public key. */
	boolean verifyPurchase(String signedData, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
