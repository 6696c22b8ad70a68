package com.dalrator.app;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.task.GetCurrentHostTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stub server and the app from its launcher, and reads what the screen shows. */
public class AppRun {
	private static StubServer server;

	public final SpotliveTabBarRootActivity activity;

	private AppRun(SpotliveTabBarRootActivity activity) {
		this.activity = activity;
	}

	/** The stub server of this JVM; the app's ServerHost setting points at it. */
	public static synchronized StubServer server() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("dalrator.server", server.base);
		}
		return server;
	}

	/** Starts the launcher (with the deep link ?appkey= when appKey is given) and waits for the home tabs. */
	public static AppRun start(String appKey) throws Exception {
		server();
		// a start is a new process: nothing of an earlier run is left running
		GetCurrentHostTask.stopDalratorTimer();
		SpotLiveEngine.instance = null;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (appKey != null && appKey.length() > 0) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("dalrator://start?appkey=" + appKey));
		}
		ActivityController<SpotliveTabBarRootActivity> controller = Robolectric
				.buildActivity(SpotliveTabBarRootActivity.class, intent).setup();
		AppRun run = new AppRun(controller.get());
		boolean tabs = run.waitFor(new Condition() {
			public boolean met(AppRun r) {
				return r.activity.getTabHost().getCurrentTab() >= 0 || r.texts().contains("可能是由于网络原因没能获取到数据，是否重启程序");
			}
		});
		if (tabs) {
			run.showCurrentTab();
		}
		return run;
	}

	public interface Condition {
		boolean met(AppRun run);
	}

	/** Runs the main looper (and lets the background tasks answer) until the condition holds or 20 s pass. */
	public boolean waitFor(Condition condition) throws Exception {
		return waitFor(condition, 20000);
	}

	public boolean waitFor(Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.met(this)) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Waits until the screen shows the text. */
	public boolean waitForText(final String text) throws Exception {
		return waitFor(new Condition() {
			public boolean met(AppRun run) {
				return run.texts().contains(text);
			}
		});
	}

	private static final String[] TABS = { "R.id.homeBtn", "R.id.btn1", "R.id.btn2", "R.id.btn3", "R.id.moreBtn" };

	public TextView tab(int position) {
		return (TextView) activity.findViewById(ResourceRegistry.getResourceId(TABS[position]));
	}

	/** Taps a bottom tab; its screen then shows in the tab content. */
	public void tapTab(int position) throws Exception {
		tab(position).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		showCurrentTab();
	}

	private Activity tabActivity;

	/**
	 * Robolectric's TabHost keeps the tabs' intents but starts no activity:
	 * start the current tab's one and put its window in the tab content, as
	 * the platform's LocalActivityManager does.
	 */
	public Activity showCurrentTab() throws Exception {
		TabHost host = activity.getTabHost();
		ShadowTabHost shadowHost = Shadow.extract(host);
		if (host.getCurrentTab() < 0) {
			return null;
		}
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowHost.getCurrentTabSpec());
		Intent intent = spec.getContentAsIntent();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.tabcontent);
		content.removeAllViews();
		tabActivity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
		content.addView(tabActivity.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idle();
		final int shown = texts().size();
		waitFor(new Condition() {
			public boolean met(AppRun run) {
				return run.texts().size() > shown;
			}
		}, 5000);
		return tabActivity;
	}

	public Activity tabActivity() {
		return tabActivity;
	}

	/**
	 * Starts the screen the app asked for last (an Intent of MousekeTools.displayNextUi or
	 * SpotliveModule.displayNextLevel) and lets it show; null when none was asked for.
	 */
	public Activity openNext() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity next = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return next;
	}

	/**
	 * Taps the shown view with the text: its row when it is in a list, else itself or the first
	 * clickable view around it. A row not shown yet is scrolled to first.
	 */
	public static boolean tapText(Activity screen, String text) throws InterruptedException {
		// the app lets a click through only 500 ms after the one before (AvoidDoubleClick)
		Thread.sleep(550);
		View view = find(screen.getWindow().getDecorView(), text);
		AbsListView scrolled = view == null ? findList(screen.getWindow().getDecorView()) : null;
		for (int i = 0; scrolled != null && view == null && i < scrolled.getCount(); i++) {
			scrolled.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			view = find(screen.getWindow().getDecorView(), text);
		}
		while (view != null && view.getParent() instanceof View) {
			View parent = (View) view.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				shadowOf(Looper.getMainLooper()).idle();
				return true;
			}
			if (view.isClickable()) {
				view.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return true;
			}
			view = parent;
		}
		return false;
	}

	private static AbsListView findList(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof AbsListView) {
			return (AbsListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				AbsListView found = findList(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the views that are shown, top to bottom, then those of the dialog on top. */
	public List<String> texts() {
		return texts(activity);
	}

	/** The texts a screen shows (as texts()). */
	public static List<String> texts(Activity screen) {
		List<String> texts = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (text.length() > 0 && !texts.contains(text)) {
				texts.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Draws the window into a PNG file. */
	public void screenshot(String path) throws Exception {
		screenshot(activity, path);
	}

	public static void screenshot(Activity screen, String path) throws Exception {
		View root = screen.getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
