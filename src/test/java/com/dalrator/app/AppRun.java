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

	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	/**
	 * Starts the screen the app asked for last (MousekeTools.displayNextUi keeps an Intent under
	 * Robolectric) as the platform would, and waits until what it shows settles; texts() then reads it.
	 */
	public Activity openNextScreen() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		screens.add(Robolectric.buildActivity(type, intent).setup());
		// until it shows more than it did at first and then stays the same for a moment (parts of a
		// screen load one after the other), or shows the same for longer (a screen of pictures)
		final int shown = texts().size();
		final List<List<String>> seen = new ArrayList<List<String>>();
		waitFor(new Condition() {
			public boolean met(AppRun run) {
				seen.add(run.texts());
				int n = seen.size();
				boolean settled = n > 6 && seen.get(n - 1).equals(seen.get(n - 7));
				return settled && (seen.get(n - 1).size() > shown || n > 40 && seen.get(n - 1).equals(seen.get(n - 41)));
			}
		}, 8000);
		return screen();
	}

	/** The screen on top: the last one opened, else the current tab's. */
	public Activity screen() {
		return screens.isEmpty() ? tabActivity : screens.get(screens.size() - 1).get();
	}

	/** Leaves the screen on top (the back key), back to the one below it. */
	public void back() {
		screens.remove(screens.size() - 1).pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view that shows the text: its row when it sits in a list or grid, else itself or the first clickable view around it. */
	public boolean tapText(String text) throws Exception {
		View view = find(topWindow(), text);
		if (view == null) {
			view = scrollTo(topWindow(), text);
		}
		if (view == null) {
			return false;
		}
		Thread.sleep(550); // a person does not tap twice within AvoidDoubleClick's interval
		for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				shadowOf(Looper.getMainLooper()).idle();
				return true;
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return true;
			}
		}
		return false;
	}

	private View topWindow() {
		return screens.isEmpty() ? activity.getWindow().getDecorView() : screen().getWindow().getDecorView();
	}

	/** Scrolls the lists and grids of the screen row by row until one shows the text, as a person would look for it. */
	private View scrollTo(View root, String text) {
		List<AdapterView<?>> lists = new ArrayList<AdapterView<?>>();
		lists(root, lists);
		for (AdapterView<?> list : lists) {
			for (int position = 0; position < list.getCount(); position++) {
				list.setSelection(position);
				shadowOf(Looper.getMainLooper()).idle();
				View found = find(root, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void lists(View view, List<AdapterView<?>> lists) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof AdapterView) {
			lists.add((AdapterView<?>) view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				lists(group.getChildAt(i), lists);
			}
		}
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
		List<String> texts = new ArrayList<String>();
		collect(topWindow(), texts);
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

	/** Draws the window (of the screen on top) into a PNG file. */
	public void screenshot(String path) throws Exception {
		View root = topWindow();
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
