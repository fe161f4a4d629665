/*
 * Connects the Unity game to in-app billing through IabHelper and reports outcomes to Unity as
 * JSON strings via UnitySendMessage. The constructor starts asynchronous setup. On success, setup
 * queries owned items, consuming the first one listed in productIds, and registers a handler with
 * CynetiaMainActivity so purchase activity results reach the helper. purchase launches a flow
 * whose result is sent to Unity and then consumed; consume lets the game consume a purchase it
 * describes itself. Each consumption ends in one listener that retries until success, and dispose
 * sets the helper to null, which the listeners and public methods check.
 */
package com.cynetia.free.casino.game.slots.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.cynetia.free.casino.game.slots.activity.CynetiaMainActivity;
import com.cynetia.free.casino.game.slots.billing.util.IabHelper;
import com.cynetia.free.casino.game.slots.billing.util.IabResult;
import com.cynetia.free.casino.game.slots.billing.util.Inventory;
import com.cynetia.free.casino.game.slots.billing.util.Purchase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

// 包装类
public class BillingIabWrapper {

    // Debug tag, for logging
    static final String TAG = "--CYNETIA_Billing--";
    /**
     * Unity game object and method that receive the JSON results; the constructor replaces the
     * object name, while the method name stays fixed.
     */
    private String mEventHandler = "DataMgr";
    private String mUnityReceiverMethod = "BuyItemInfo_CallBack";

    // 商品单号
    private String mStrSKU = "";

    // The helper object
    private IabHelper mHelper;
    /**
     * Comma-separated product ids from the constructor, checked by the inventory query for
     * unconsumed purchases.
     */
    private String productIds = "";

    // Listener that's called when we finish querying the items and
    // subscriptions we own
    // 在查询完成后调用
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }

            Log.e(TAG, "Query inventory was successful." + mStrSKU);
            Log.e(TAG, "Query " + productIds);
            // The first listed id the inventory holds is consumed and the method returns, so one
            // query consumes at most one item. With productIds "a,b" and both owned, only a is
            // consumed. Ids are not trimmed, so "a, b" looks up " b".
            String[] product = productIds.split(",");
            for (int i = 0; i < product.length; i++) {
                if (inventory.hasPurchase(product[i])) {
                    mHelper.consumeAsync(inventory.getPurchase(product[i]),
                            mConsumeFinishedListener);
                    return;
                }
            }

            Log.e(TAG, "Initial inventory query finished; enabling main UI.");

        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // 购买回调
            try {

                GoogleAnalyticsUtils.getEventTrack("purchase_callback", "GoogleBUY", "GoogleBUY", 1L);
                if (result.isFailure()){
                    GoogleAnalyticsUtils.getEventTrack("purchase_failure", "GoogleBUY", "GoogleBUY", 1L);
                }
                else{
                    GoogleAnalyticsUtils.getEventTrack("purchase_success", "GoogleBUY", "GoogleBUY", 1L);
                }

                Log.e(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

                // When the helper reports no purchase object, desc and sign are sent as empty
                // strings.
                String result_json = "";
                String result_sign = "";
                if (purchase != null) {
                    result_json = purchase.getOriginalJson();
                    result_sign = purchase.getSignature();
                }

                if (result.isFailure()) {
                    Log.e(TAG, "Error purchasing: " + result);


                    // Purchase results use code "2", while setup uses "1". Here ret is the string
                    // "false" and msg carries the helper's message.
                    JSONObject obj = new JSONObject();
                    obj.put("code", "2");
                    obj.put("ret", "false");
                    obj.put("desc", result_json);
                    obj.put("sign", result_sign);
                    obj.put("msg", result.getMessage());

                    UnityPlayer.UnitySendMessage(mEventHandler, mUnityReceiverMethod, obj.toString());

                    return;
                }

                Log.e(TAG, "Purchase successful.");

                JSONObject obj = new JSONObject();
                obj.put("code", "2");
                obj.put("ret", "true");
                obj.put("desc", result_json);
                obj.put("sign", result_sign);

                // Unity is told of success before consumption starts, so the game gets the order
                // JSON and signature even while consumption is still retrying.
                UnityPlayer.UnitySendMessage(mEventHandler, mUnityReceiverMethod, obj.toString());

                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
            catch (Exception e){

                // A JSONException or any other exception in this callback is only reported to
                // analytics, and Unity then gets no message for this purchase.
                GoogleAnalyticsUtils.getExceptionTrack("purchase_callback_exception",false);
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.e(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // Retry until the consumption succeeds
            if (!result.isSuccess()) {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    /**
     * Field initializers run before the constructor body, so the helper is built with whatever
     * activity Unity reports as current when the wrapper is constructed.
     */
    private Activity mActivity = UnityPlayer.currentActivity;

    /**
     * Should run while a CynetiaMainActivity instance exists, because the activity-result handler
     * is registered through its static instance after setup succeeds. Without it, purchase results
     * go to the activity's base class instead of handleActivityResult.
     */
    public BillingIabWrapper(String base64EncodedPublicKey,  String strEventHandler,  String productIds) {

        mEventHandler = strEventHandler;
        this.productIds = productIds;

        if (mHelper != null) {
            dispose();
        }

        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);

        // enable debug logging
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.e(TAG, "IabHelper Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                JSONObject obj = new JSONObject();
                // On failure the helper is disposed and nothing further runs, so later purchase
                // and consume calls find mHelper null and do nothing.
                if (!result.isSuccess()) {
                    try {
                        obj.put("code", "1");
                        obj.put("ret", "false");
                        obj.put("desc", "");
                        obj.put("sign", result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    dispose();
                    return;

                } else {

                    Log.e(TAG, "IabHelper Setup finished." + "--strSKU: " + mStrSKU);

                    try {
                        obj.put("code", "1");
                        obj.put("ret", "true");
                        obj.put("desc", "");
                        obj.put("sign", result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // IAB is fully set up. Now, let's get an inventory of stuff we
                // own.
                Log.e(TAG, "Setup successful. Querying inventory.");

                // 查询库存列表--  回调mGotInventoryListener 继续选择消耗品
                mHelper.queryInventoryAsync(mGotInventoryListener);

                // Registration happens only after a successful setup. The handler returns
                // handleActivityResult's answer, which tells the activity whether to pass the
                // result on to its base class.
                CynetiaMainActivity.registerOnActivityResultCBFunc(new CynetiaMainActivity.ActivityResultEvent() {
                    // 对结果进行处理
                    public boolean ActivityResultEvent(int requestCode, int resultCode, Intent data) {
                        Log.e(TAG, "ActivityResultEvent(" + requestCode + "," + resultCode + "," + data);
                        return mHelper.handleActivityResult(requestCode, resultCode, data);
                    }
                });

            }
        });

    }

    /**
     * reqCode becomes the request code for the purchase activity and must parse as a decimal int.
     * Otherwise Integer.parseInt throws NumberFormatException before the helper is checked for
     * null.
     */
    public void purchase(String strSKU, String reqCode, String payloadString) {

        GoogleAnalyticsUtils.getEventTrack("purchase", "GoogleBUY", "GoogleBUY", 1L);
        Log.e(TAG, "purchase()  strSKU:" + strSKU + " reqCode:" + reqCode  +  " payloadString:" + payloadString);
        // mStrSKU is only used in log output.
        mStrSKU = strSKU;
        if (mHelper != null) {
            mHelper.flagEndAsync();
        }

        int requestCode = Integer.parseInt(reqCode);

        if (mHelper != null) {
            Log.e(TAG, "purchase() -- launchPurchaseFlow ");
            mHelper.launchPurchaseFlow(mActivity, strSKU, requestCode,
                    mPurchaseFinishedListener);
        } else {
            Log.e(TAG, "purchase() -- mHelper is null ");
        }
    }

    public void consume(String itemType, String jsonPurchaseInfo, String signature) {

        Log.e(TAG, "consume()  itemType:" + itemType + " jsonPurchaseInfo:" + jsonPurchaseInfo + " signature:" + signature);

        if (mHelper != null) {
            Purchase purchase = null;
            try {
                // If the data cannot be turned into a Purchase, the exception is ignored and
                // nothing is consumed.
                purchase = new Purchase(itemType , jsonPurchaseInfo, signature);
            } catch (Exception e) {

            }

            if (purchase != null) {
                final Purchase curPurchase = purchase;
                // Consumption is posted to the activity's UI thread, so this method returns before
                // consumption begins.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHelper.consumeAsync(curPurchase,
                                mConsumeFinishedListener);
                    }
                });
            }
        }
    }

    /**
     * Repeated calls only set the already-null helper to null again. Afterwards the inventory
     * listener quits early and purchase and consume do nothing.
     */
    public void dispose() {
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
    }
}
