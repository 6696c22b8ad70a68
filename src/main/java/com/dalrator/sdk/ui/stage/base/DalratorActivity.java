/*
 * Base fragment activity that makes sure the engine and the resource registry exist, and tags
 * itself with a creation timestamp. A Home-press listener sets a flag that onResume checks, so
 * returning after Home shows the host switch dialog once. The watcher runs only between onResume
 * and onPause. On destroy, tasks registered under the tag are deleted. It also offers locale
 * switching and a foreground check.
 */
package com.dalrator.sdk.ui.stage.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.HomeWatcher;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.GetCurrentHostTask;

import java.util.List;
import java.util.Locale;

public class DalratorActivity extends FragmentActivity {
	public String taskTag;

	boolean hasBeHome = false;
	private HomeWatcher homeWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawable(null);

		// Without an engine instance, control goes to MousekeTools.startDalrator and the activity
		// finishes itself; finish() only marks it to close, so the rest of onCreate still runs.
		if (SpotLiveEngine.instance == null) {
			MousekeTools.startDalrator(this);
			finish();
		}

		int size = ResourceRegistry.size();
		// Resources are mounted only while the registry is empty, so later activities reuse the
		// first mount.
		if (size == 0) {
			ResourceRegistry
					.mountRessources("com.dalrator.apps.meimeidejia.R");
		}

		// Per-instance tag, used in onDestroy to delete every task registered under it.
		taskTag = System.currentTimeMillis() + "";

		homeWatcher = new HomeWatcher(this);
		homeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

			@Override
			public void onHomePressed() {
				hasBeHome = true;
			}

			@Override
			public void onHomeLongPressed() {

			}
		});

	}

	public void finish() {
		super.finish();
	}

	protected void switchLanguage(String language) {
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		if (language.equals("en")) {
			configuration.locale = Locale.ENGLISH;
		} else {
			configuration.locale = Locale.SIMPLIFIED_CHINESE;
		}
		resources.updateConfiguration(configuration, dm);

		PreferenceUtil.commitString("language", language);
	}

	public SpotliveModule getModuleLayout() {
		return null;
	}

	protected void onResume() {
		super.onResume();
		if (homeWatcher != null) {
			homeWatcher.startWatch();
		}
		// The flag is cleared before the dialog is shown, so one Home press gives at most one
		// dialog.
		if (hasBeHome) {
			hasBeHome = false;
			GetCurrentHostTask.showSwitchDialog(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (homeWatcher != null) {
			homeWatcher.stopWatch();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		BaseTask.deleteTaskByTag(taskTag);
		if (homeWatcher != null) {
			homeWatcher = null;
		}
	}

	/**
	 * 判断程序是否在前台运行
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as not being in the foreground.
		if (appProcesses == null)
			return false;

		// Returns true only for a process whose name equals the package name and whose importance
		// is foreground; processes with other names never count.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}

}
