/*
 * Posts the device's GCM registration id to the game server as a URL-encoded form and records
 * through GCMRegistrar whether the server now holds it. Both register and unregister go through
 * post, which takes the server's base URL from the "preferencePlayer" preferences, so
 * "preferenceServerUrl" must be stored before either is called. register also sends the player and
 * game ids kept there, as empty strings if they are missing. A failed post is only logged:
 * register then returns false, and unregister leaves the registered-on-server flag as it was.
 */
package com.cynetia.free.casino.game.slots.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers and unregisters the device on the game server.
 */
public final class ServerUtilities {

	private static final String TAG = "--ServerUtilities--";

	/** 在游戏服务器上注册 **/
	public static boolean register(Context context, String regId) {
		SharedPreferences settings = context.getSharedPreferences("preferencePlayer", Context.MODE_PRIVATE);
		try {
			post(context, "/register", "regId=" + URLEncoder.encode(regId, "UTF-8")
					+ "&playerId=" + URLEncoder.encode(settings.getString("preferencePlayerId", ""), "UTF-8")
					+ "&gameId=" + URLEncoder.encode(settings.getString("preferenceGameId", ""), "UTF-8"));
			GCMRegistrar.setRegisteredOnServer(context, true);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "register():" + e.toString());
			return false;
		}
	}

	/** 从游戏服务器注销 **/
	public static void unregister(Context context, String regId) {
		try {
			post(context, "/unregister", "regId=" + URLEncoder.encode(regId, "UTF-8"));
			GCMRegistrar.setRegisteredOnServer(context, false);
		} catch (IOException e) {
			Log.e(TAG, "unregister():" + e.toString());
		}
	}

	private static void post(Context context, String path, String body) throws IOException {
		String serverUrl = context.getSharedPreferences("preferencePlayer", Context.MODE_PRIVATE).getString("preferenceServerUrl", "");
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// Any status outside 200 to 299 becomes an IOException; a 500, for example, makes
			// register return false without setting the flag.
			if (status / 100 != 2) {
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			conn.disconnect();
		}
	}
}
