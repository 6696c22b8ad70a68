package com.dalrator.myapp;

/** What the app does after the user answers a dialog: it leaves the current screen. */
public class AppActions {
	public static void afterDialogClick() {
		ActivityStack.removeLast();
	}
}
