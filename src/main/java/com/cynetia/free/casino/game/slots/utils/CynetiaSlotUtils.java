/*
 * Static helpers, each of which acts through the Unity player's current activity as read at call
 * time. Some persist small settings in private SharedPreferences files: the GCM open flag, the
 * fallback device id, and the player/server/game triple. getUUID and getUniqueId build a device id
 * from telephony and Android ID values, falling back to a stored random UUID. GcmMethod registers
 * with GCM and, when needed, with the app server on a background task. The other helpers schedule
 * the claim alarm broadcast, clear notifications, open an email chooser and kill the process.
 */
package com.cynetia.free.casino.game.slots.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.valtavik.goldenfortune.macau.slots.free.ClaimAlarmReceiver;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.UUID;

public class CynetiaSlotUtils {
	
	/**
	 * Name of the preference file that holds the fallback id generated in getUUID.
	 */
	public static final String PREFERENCE_UUID_KEY = "preferenceUuid";
	/**
	 * Key inside that file; a value of "0" means no id has been stored yet.
	 */
	public static final String PREFERENCE_UUID_ID = "preferenceUuidId";
	
	/**
	 * Writes the flag with commit(), so it is on disk before the method returns; getGcmOpenStatus
	 * reads the same file and key.
	 */
	public static void setGcmOpenStatus(int status){
		Activity curActivity = UnityPlayer.currentActivity;
		SharedPreferences settings = curActivity.getSharedPreferences("preferenceGcm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("preferenceGcmIsOpen", status);
		editor.commit();
	}
	
	public static int getGcmOpenStatus(){
		Activity curActivity = UnityPlayer.currentActivity;
		SharedPreferences settings = curActivity.getSharedPreferences("preferenceGcm", Context.MODE_PRIVATE);
		// Defaults to 1 when the flag has never been written.
		int status = settings.getInt("preferenceGcmIsOpen", 1);
		return status;
	}
	
	/**
	 * Builds an ACTION_SEND intent with a single recipient, subject and body, then wraps it in a
	 * chooser so the user picks the mail app.
	 */
	public static void SendEmail(String email, String strBody, String strSubject){

		 String[] recipients =new String[] {email};
	      Intent intentEmail=new Intent(Intent.ACTION_SEND); 
	      intentEmail.setType("plain/text"); 
	      intentEmail.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
	      intentEmail.putExtra(android.content.Intent.EXTRA_SUBJECT, strSubject); 
	      intentEmail.putExtra(android.content.Intent.EXTRA_TEXT, strBody); 
	      Activity curActivity = UnityPlayer.currentActivity;
	      curActivity.startActivity(Intent.createChooser(intentEmail,"Send Email"));
	 }
	 
	 
	 /** 内部储存剩余空间 **/
	 public static long getAvailableInternalMemorySize() {
		 return SDCardUtils.getAvailableInternalMemorySize();
	 }
	 
	 /** SD卡剩余空间 **/
	 public static long getAvailableExternalMemorySize() {
		 return SDCardUtils.getAvailableExternalMemorySize();
	 }
	 
	 /**
	  * Tries the device-derived id first; getUniqueId returns "0" when any step fails, and that
	  * triggers the fallback branch.
	  */
	 public static String getUUID(){
		Activity curActivity = UnityPlayer.currentActivity;
		/** 取得设备的uuid  IMEI+androidid**/
		String uuid = getUniqueId(curActivity);
		if(uuid==null || "0".equals(uuid)){
			SharedPreferences settings = curActivity.getSharedPreferences(PREFERENCE_UUID_KEY, Context.MODE_PRIVATE);
			uuid = settings.getString(PREFERENCE_UUID_ID, "0");
			// On first fallback a random UUID is generated and committed, so later calls return
			// the same value instead of a new one each time.
			if("0".equals(uuid)){
				try{
					UUID ranUuid = UUID.randomUUID();
					uuid = ranUuid.toString();
					settings.edit().putString(PREFERENCE_UUID_ID, uuid).commit();
				}catch(Exception e){}
			}
		}
		// The id is written to the log at error level on every call.
		Log.e("--CynetiaSlotUtils--", "getUUID():"+uuid);
		return uuid;
	 }
	 
	 
	 /**
	  * Packs three hashes into one UUID: the Android ID hash fills the most significant 64 bits,
	  * and the device id hash shifted left 32 bits, ORed with the SIM serial hash, fills the least
	  * significant 64 bits.
	  */
	 @TargetApi(3)
    private static String getUniqueId(Activity curActivity) {
        String uniqueId = "0";
        try {
            //IMEI  GSM the International Mobile Equipment Identity 〉
            //取得各厂商的GSM的 the International Mobile Equipment Identity 〉
            TelephonyManager tm = (TelephonyManager)curActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            // String concatenation turns a null id into the text "null", so the hashCode calls
            // below still work.
            String tmDevice = "" + tm.getDeviceId();
            String tmSerial = "" + tm.getSimSerialNumber();
            String androidId = "" + android.provider.Settings.Secure.getString(
                    curActivity.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
            uniqueId =  deviceUuid.toString();
        }catch(Exception e){}
        return uniqueId;
	}

	/**
	 * Saves playerId, serverUrl and gameId to "preferencePlayer" before any check, so they persist
	 * even if a later step throws; every exception is caught and only logged at the end.
	 */
	public static void GcmMethod(String playerId, String serverUrl, String gameId){
        try {
        	Log.e("--CynetiaSlotUtils--GCM--", "Id: "+gameId);
			final Activity curActivity = UnityPlayer.currentActivity;
			SharedPreferences settings = curActivity.getSharedPreferences("preferencePlayer", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("preferencePlayerId", playerId);
			editor.putString("preferenceServerUrl", serverUrl);
			editor.putString("preferenceGameId", gameId);
			editor.commit();
        	
        	// A null here throws NullPointerException, which the outer catch logs, so nothing
        	// after this line runs.
        	checkNotNull(serverUrl, "SERVER_URL");
        	checkNotNull(SlotConstant.GCM_SENDER_ID, "SENDER_ID");
            // Make sure the device has the proper dependencies.
            GCMRegistrar.checkDevice(curActivity);
        	// Make sure the manifest was properly set - comment out this line
            // while developing the app, then uncomment it when it's ready.
        	GCMRegistrar.checkManifest(curActivity);

        	// Get GCM registration id
            final String regId = GCMRegistrar.getRegistrationId(curActivity);
            // Only an empty registration id starts GCM registration; a null id falls through to
            // the else branch.
            if ((regId != null && regId.equals(""))) {
                // Register with GCM
                Log.e("--CynetiaSlotUtils--GCM--", "regId is null");
                GCMRegistrar.register(curActivity, SlotConstant.GCM_SENDER_ID);
            } else {
            	Log.e("--CynetiaSlotUtils--GCM--", "regId is "+regId);
                // Device is already registered on GCM, check server.
                if (GCMRegistrar.isRegisteredOnServer(curActivity)) {
                    // Skips registration.
                } else {
                    // Try to register again, but not in the UI thread.
                    final Context context = curActivity;
                    // The task is kept in the static mRegisterTask while it runs; server
                    // registration happens off the UI thread, and a failed registration
                    // unregisters the device from GCM again.
                    mRegisterTask = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            // Register on our server
                            boolean registered = ServerUtilities.register(context, regId);
                            // Registering with the app server failed, so
                            // unregister the device from GCM.
                            if (!registered) {
                                GCMRegistrar.unregister(context);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // Runs on the UI thread after the background work finishes, clearing
                            // the reference so no finished task is held.
                            mRegisterTask = null;
                        }

                    };
                    mRegisterTask.execute(null, null, null);
                }
            }
        	
        } catch (Exception e) {
            Log.e("CynetiaSlotUtils", "GcmMethod"+e.toString());
        }
      }

    /**
     * Fails fast with a message naming the missing constant.
     */
    private static void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException(
              "Please set the " + name + " constant and recompile the app."
            );
        }
    }
  	
  	/**
  	 * Shared by GcmMethod and its anonymous task; null when no server registration is in flight.
  	 */
  	private static AsyncTask<Void, Void, Void> mRegisterTask;

	/**
	 * Schedules a one-shot RTC_WAKEUP broadcast to ClaimAlarmReceiver triggerAfterSeconds from
	 * now; for example, 3600 fires one hour after the call.
	 */
	public static void getClaimAlarm(int triggerAfterSeconds){
		Log.e("CynetiaSlotUtils", "-triggerAfterSeconds-" + triggerAfterSeconds);
		int requestCode=1;
		try {
			final Activity curActivity = UnityPlayer.currentActivity;
			Intent intent = new Intent(curActivity, ClaimAlarmReceiver.class);
			intent.setAction("claim");
			intent.setType("click");
			intent.setData(Uri.EMPTY);
			intent.addCategory("CLAIM");
			
			// The fixed request code and identical action, type, data and category make each call
			// match the same PendingIntent, so AlarmManager.set replaces any earlier claim alarm
			// rather than adding a second one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					curActivity, requestCode, intent, 0);
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.SECOND, triggerAfterSeconds);
			
			AlarmManager am = (AlarmManager) curActivity
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					pendingIntent);

		} catch (Exception e) {
			Log.e("CynetiaSlotUtils", "-getClaimAlarm-"+e.getMessage());
		}
	}

    /**
     * notification clean
     */
    public static void clearNf() {
        // Cancels every notification this app has posted.
        final Activity curActivity = UnityPlayer.currentActivity;
        NotificationManager notiManager = (NotificationManager) curActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notiManager.cancelAll();
    }

	public static void exit() {
        // Ends the current process at once, without finishing activities or running lifecycle
        // callbacks.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
	}
}
