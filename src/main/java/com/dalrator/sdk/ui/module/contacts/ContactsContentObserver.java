/*
 * Content observer, bound to the given handler, whose onChange ignores every change notification
 * it receives.
 */
package com.dalrator.sdk.ui.module.contacts;

import android.database.ContentObserver;
import android.os.Handler;

public class ContactsContentObserver extends ContentObserver {

	public ContactsContentObserver(Handler handler) {
		super(handler);
	}
	
	@Override
	public void onChange(boolean selfChange) {
	}
	
	
}
