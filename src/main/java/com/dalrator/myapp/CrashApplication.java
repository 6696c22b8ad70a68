package com.dalrator.myapp;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import android.app.Activity;
import android.webkit.CookieSyncManager;
import android.app.Application;
import android.os.Environment;

/**
 * The application: keeps the open screens in ActivityStack, and writes an
 * uncaught crash into the folder that PostErrLog sends to the server on the next start.
 */
public class CrashApplication extends Application implements Thread.UncaughtExceptionHandler {
	private static CrashApplication instance;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// the web login (LoginActivity) syncs the WebView cookies through it
		CookieSyncManager.createInstance(this);
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void addActivity(Activity activity) {
		ActivityStack.push(activity);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "dalrator/dalratorCrash");
			dir.mkdirs();
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log")));
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
