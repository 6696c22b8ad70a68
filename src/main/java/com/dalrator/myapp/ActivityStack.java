package com.dalrator.myapp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;

/** The app's open screens, oldest first; screens that have finished drop out. */
public class ActivityStack {
	private static final List<WeakReference<Activity>> stack = new ArrayList<WeakReference<Activity>>();

	public static void push(Activity activity) {
		prune();
		stack.add(new WeakReference<Activity>(activity));
	}

	/** The screen on top. */
	public static WeakReference<Activity> peek() {
		prune();
		return stack.isEmpty() ? new WeakReference<Activity>(null) : stack.get(stack.size() - 1);
	}

	/** Closes the screen on top. */
	public static void removeLast() {
		Activity top = peek().get();
		if (top != null) {
			stack.remove(stack.size() - 1);
			top.finish();
		}
	}

	/** Closes every screen above the first; the tabs embedded in the home screen stay with it. */
	public static void finishAll() {
		prune();
		for (int i = stack.size() - 1; i > 0; i--) {
			if (stack.get(i).get().getParent() == null) {
				stack.remove(i).get().finish();
			}
		}
	}

	/** The first screen, or the application when none is open. */
	public static Context getRoot() {
		prune();
		return stack.isEmpty() ? CrashApplication.getInstance() : stack.get(0).get();
	}

	private static void prune() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (activity == null || activity.isFinishing()) {
				stack.remove(i);
			}
		}
	}
}
