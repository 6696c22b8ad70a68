/*
 * Base receiver that subscribes to a named local broadcast channel, turns each received JSON extra
 * back into a DalratorEvent and hands it to processEvent. Every registration is also recorded with
 * its Context in a static list. unSetupListener uses that list to drop one receiver's records, and
 * unsetAllListener uses it to unregister every receiver still recorded.
 */
package com.dalrator.sdk.system.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public abstract class DalratorEventListener extends BroadcastReceiver{

	final public static String _EVENT_BACKGROUND_IMAGE_ = "img_update_event";
	final public static String _EVENT_NEW_DATA_RECEIVED_ = "data_save_to_db_over";
	final public static String _EVENT_NEXT_REQUEST_ = "next_request_event";
	final public static String _EVENT_START_DOWNLOAD_BACKGROUND_ = "start_download_background";

	class ListenerClass
	{
		Context context;
		String eventName;
		BroadcastReceiver receiver;
		public ListenerClass(Context context, String eventName, BroadcastReceiver receiver)
		{
			this.context = context;
			this.eventName = eventName;
			this.receiver = receiver;
		}
	}
	private static List listenerClassContainer = new ArrayList();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String serliaze = intent.getStringExtra(DalratorEvent._INTENT_EVENT_KEY_);
		// fromJSON returns null when the extra is not valid event JSON, so processEvent must
		// accept null.
		DalratorEvent event = DalratorEvent.fromJSON(serliaze);
		processEvent(event);
	}

	public void setupListener(Context context) {
		setupListener(context, null);
	}

	public void setupListener(Context context, String eventName) {
		String name = eventName;
		// A null name subscribes to _EVENT_BACKGROUND_IMAGE_, the same default DalratorEventBinder
		// uses.
		if (null == name) {
			name = DalratorEventListener._EVENT_BACKGROUND_IMAGE_;
		}
		LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(name));
		DalratorEventListener.ListenerClass listenerClass = new DalratorEventListener.ListenerClass(context, name, this);
		// Calling this twice for the same receiver adds two filters and two records.
		listenerClassContainer.add(listenerClass);
	}

	public void unSetupListener(Context context) {
		// Unregistering removes every filter this receiver holds, so all of its records are
		// removed too. The loop walks backwards so that each removal does not shift indexes it has
		// yet to visit.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
		for (int i = listenerClassContainer.size() - 1; i >= 0; i--) {
			if (((DalratorEventListener.ListenerClass)listenerClassContainer.get(i)).receiver == this) {
				listenerClassContainer.remove(i);
			}
		}
	}

	public static void unsetAllListener() {
		for (int i = 0; i < listenerClassContainer.size(); i++) {
			DalratorEventListener.ListenerClass listenerClass = (DalratorEventListener.ListenerClass)listenerClassContainer.get(i);
			LocalBroadcastManager.getInstance(listenerClass.context).unregisterReceiver(listenerClass.receiver);
		}
		// The list is cleared only after the loop, so each record's Context is still available for
		// unregistering.
		listenerClassContainer.clear();
	}

	public abstract void processEvent(DalratorEvent event);
}
