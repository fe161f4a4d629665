/*
 * Constants shared across the slot code. APP_PACKAGE is the process name MemoryUtils searches for,
 * GCM_SENDER_ID is checked and passed to GCM registration, and the message strings are
 * notification texts.
 */
package com.cynetia.free.casino.game.slots.utils;

public class SlotConstant {
	
	public static final String GOOGLE_ANALYTICS_PROPERTY_ID = "UA-XXXXXXXX-X";
	public static final String APP_PACKAGE = "com.valtavik.goldenfortune.macau.slots.free";
	public static final String APP_NAME = "Golden Fortune Slots";
	public static final String GAME_ID = "7001";
	
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String GCM_MESSAGE_1 =  "Free coins are ready, collect now!";
	public static final String GCM_MESSAGE_2 =  "Time to collect your free coins!";
	public static final String GCM_MESSAGE_3 =  "Bonus coins are ready, login to claim!";
}
