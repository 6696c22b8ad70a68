/*
 * Process-wide singleton that serializes a DalratorEvent to JSON and sends it through
 * LocalBroadcastManager. The intent's action is the event name, so only in-app receivers
 * registered for that name, such as DalratorEventListener subclasses, receive it.
 */
package com.dalrator.sdk.system.event;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class DalratorEventBinder {

	private static DalratorEventBinder instance = null;
	
	public static synchronized DalratorEventBinder getInstance() {
		if (instance == null) {
			instance = new DalratorEventBinder();
		}
		return instance;
	}
	
	private void sendMessage(String serliaze, Context context, String notificationName){
		Intent intent = new Intent(notificationName);
		// add data
		intent.putExtra(DalratorEvent._INTENT_EVENT_KEY_, serliaze);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public void fireNotification(DalratorEvent event, Context context) {
		String serializeString = event.toJSON();
		sendMessage(serializeString, context, DalratorEventListener._EVENT_BACKGROUND_IMAGE_);
	}

	public void fireNotification(DalratorEvent event, Context context, String notificationName) {
		String name = DalratorEventListener._EVENT_BACKGROUND_IMAGE_;
		// A null name falls back to _EVENT_BACKGROUND_IMAGE_, the same channel the two-argument
		// overload always uses.
		if (notificationName != null) {
			name = notificationName;
		}
		String serializeString = event.toJSON();
		sendMessage(serializeString, context, name);
	}
}
