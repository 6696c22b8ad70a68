package com.dalrator.app;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.task.GetCurrentHostTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.stub.StubServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stub server and the app from its launcher, and reads what the screen shows. */
public class AppRun {
	private static StubServer server;
	/** false: waiting runs what is due without moving the app's clock (screens whose slides re-post themselves). */
	public static boolean clockFollows = true;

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

	/** From now on the server answers the path with an error (500); returns the path's route, to be put back. */
	public static StubServer.Route fail(String path) throws Exception {
		StubServer.Route route = server().routeOf(path);
		server().route(path, new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) {
				return StubServer.Reply.text(500, "{\"err\":500}");
			}
		});
		return route;
	}

	/** Starts the launcher (with the deep link ?appkey= when appKey is given) and waits for the home tabs. */
	public static AppRun start(String appKey) throws Exception {
		server();
		if (Boolean.getBoolean("log")) {
			ShadowLog.stream = System.out;
		}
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
			// the app's clock moves on as the real one does
			if (clockFollows) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			} else {
				shadowOf(Looper.getMainLooper()).idle();
			}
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
	/** The tabs' activities, by the tab's intent: each is kept as the user left it. */
	private final Map<Intent, ActivityController<? extends Activity>> tabs = new HashMap<Intent, ActivityController<? extends Activity>>();

	/**
	 * Robolectric's TabHost keeps the tabs' intents but starts no activity:
	 * start the current tab's one (or resume the one it kept, pausing the tab left)
	 * and put its window in the tab content, as the platform's LocalActivityManager does.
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
		ActivityController<? extends Activity> kept = tabs.get(intent);
		for (ActivityController<? extends Activity> left : tabs.values()) {
			if (left.get() == tabActivity && left != kept) {
				left.pause();
				if (kept != null) {
					kept.resume();
				}
			}
		}
		if (kept == null) {
			tabs.put(intent, Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume());
		}
		tabActivity = tabs.get(intent).get();
		content.addView(tabActivity.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idle();
		final int shown = texts().size();
		waitFor(new Condition() {
			public boolean met(AppRun run) {
				return run.texts().size() > shown;
			}
		}, kept == null ? 5000 : 0);
		return tabActivity;
	}

	public Activity tabActivity() {
		return tabActivity;
	}

	/** A screen with tabs of its own (a TabActivity such as the favorites): its current tab's activity in its tab content. */
	public static Activity showTabOf(android.app.TabActivity screen) throws Exception {
		TabHost host = screen.getTabHost();
		ShadowTabHost shadowHost = Shadow.extract(host);
		if (host.getCurrentTab() < 0) {
			return null;
		}
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowHost.getCurrentTabSpec());
		Intent intent = spec.getContentAsIntent();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.tabcontent);
		content.removeAllViews();
		Activity tab = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
		content.addView(tab.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idle();
		return tab;
	}

	/** A user's tap: a moment after the last one (the app ignores double taps), then the app runs on. */
	public static void click(View view) throws InterruptedException {
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the next activity of this app that it asked for (a screen opened by displayNextUi, a scanner ...), or null. */
	public static Activity openStarted() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// requests to other apps (the album, the dialer ...) are played by the test itself
		while (intent != null && intent.getComponent() == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity opened = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return opened;
	}

	/** The texts an activity shows. */
	public static List<String> texts(Activity shown) {
		List<String> texts = new ArrayList<String>();
		collect(shown.getWindow().getDecorView(), texts);
		return texts;
	}

	/** The screens opened over the tabs (displayNextUi / displayNextLevel), the top one last. */
	private final List<Activity> screens = new ArrayList<Activity>();
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();

	/** The activity whose window is on top: the last opened screen, or the launcher with its tabs. */
	public Activity top() {
		return screens.isEmpty() ? activity : screens.get(screens.size() - 1);
	}

	/** The intent the app started last (from any of its windows or the application), or null. */
	public Intent nextStarted() {
		Intent intent = shadowOf(top()).getNextStartedActivity();
		return intent != null ? intent : shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	/** Starts the screen the app asked for (a screen opened by MousekeTools.displayNextUi is an intent) and waits for its texts. */
	public Activity openNext() throws Exception {
		return open(nextStarted());
	}

	private Activity open(Intent intent) throws Exception {
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (!screens.isEmpty()) {
			controllers.get(controllers.size() - 1).pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		Activity screen = controller.get();
		screens.add(screen);
		controllers.add(controller);
		shadowOf(Looper.getMainLooper()).idle();
		if (screen instanceof android.app.TabActivity) {
			showTabOf((android.app.TabActivity) screen);
		}
		final int shown = texts().size();
		waitFor(new Condition() {
			public boolean met(AppRun run) {
				return run.texts().size() > shown;
			}
		}, 3000);
		return screen;
	}

	/** The screen on top: the last one opened, else the current tab's screen. */
	public Activity screen() {
		return screens.isEmpty() ? tabActivity : top();
	}

	/**
	 * Leaves the top screen, as the back key does (or after the screen closed itself); a screen started for a
	 * result hands its result (code and data) to the screen below, which resumes, as the platform does.
	 */
	public void back() throws Exception {
		Activity screen = screens.remove(screens.size() - 1);
		controllers.remove(controllers.size() - 1);
		screen.finish();
		Object asked = ReflectionHelpers.callInstanceMethod(Shadow.extract(((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()),
				"getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, screen.getIntent()));
		if ((Integer) ReflectionHelpers.getField(asked, "requestCode") >= 0) {
			shadowOf(screen()).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		}
		if (!controllers.isEmpty()) {
			controllers.get(controllers.size() - 1).resume();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view that shows the text (in a dialog or popup window on top first): a row of a list, or the view (or its nearest clickable parent). */
	public boolean tapText(String text) throws Exception {
		View view = shown(text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on the screen: " + texts());
		}
		Thread.sleep(550); // AvoidDoubleClick lets one click through each 500 ms
		View child = view;
		for (android.view.ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
			if (parent instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				shadowOf(Looper.getMainLooper()).idle();
				return true;
			}
			child = (View) parent;
		}
		View target = view;
		while (!target.isClickable() && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		target.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	/**
	 * One user step: "tap:TEXT" taps the text, "click:ID" clicks the view R.id.ID, "type:ID=TEXT"
	 * types into the field R.id.ID (or into the one text field of the row R.id.ID), "back" leaves the screen, "tab:N" taps the bottom tab N,
	 * "touch:X,Y" touches the topmost window (a dialog that shows, else the top screen) at the pixel X,Y of its screenshot, "place:LAT,LNG" is the
	 * phone's position from now on, "photo" is the picture the system camera takes for the app's camera
	 * screen, "album:TEXT" is the picture the user picks in the album (the QR code of TEXT, of the stub
	 * server's address when TEXT is a path; none for "album:"),
	 * "end" flings the lists and RecyclerViews of the top screen to their ends, "sms:ID=PHONE" types the SMS code
	 * that the number got into the field R.id.ID. A screen that a tap, click, touch or album starts is opened.
	 */
	public void step(String step) throws Exception {
		String arg = step.substring(step.indexOf(':') + 1);
		if (step.equals("back")) {
			back();
		} else if (step.startsWith("tab:")) {
			tapTab(Integer.parseInt(arg));
		} else if (step.startsWith("type:") || step.startsWith("sms:")) {
			String value = arg.substring(arg.indexOf('=') + 1);
			View field = view(arg.substring(0, arg.indexOf('=')));
			// a row that holds one text field (a RegistrationItemView) takes the text in that field
			(field instanceof TextView ? (TextView) field : find(field, EditText.class)).setText(step.startsWith("sms:") ? server().users.codeSentTo(value) : value);
			shadowOf(Looper.getMainLooper()).idle();
		} else if (step.startsWith("place:")) {
			Location here = new Location(LocationManager.NETWORK_PROVIDER);
			here.setLatitude(Double.parseDouble(arg.split(",")[0]));
			here.setLongitude(Double.parseDouble(arg.split(",")[1]));
			here.setTime(System.currentTimeMillis());
			// the app takes a fix a minute at most
			here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + 61000000000L * ++fixes);
			shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
			shadowOf(Looper.getMainLooper()).idle();
		} else if (step.equals("photo")) {
			// the app's camera screen on top asked the system camera for a picture
			shadowOf(top()).receiveResult(shadowOf(top()).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888)));
			shadowOf(Looper.getMainLooper()).idle();
		} else if (step.equals("end")) {
			List<AbsListView> lists = new ArrayList<AbsListView>();
			lists(top().getWindow().getDecorView(), AbsListView.class, lists);
			for (AbsListView list : lists) {
				fling(list);
			}
			List<RecyclerView> recyclers = new ArrayList<RecyclerView>();
			lists(top().getWindow().getDecorView(), RecyclerView.class, recyclers);
			for (RecyclerView recycler : recyclers) {
				while (scrollOn(recycler)) {
					// to its end, the next page coming meanwhile
				}
			}
			waitFor(recyclers.isEmpty() ? 0 : 1500);
		} else {
			if (step.startsWith("album:")) {
				// the album the top screen asked for (ACTION_PICK) hands back the picture the user picks
				ShadowActivity.IntentForResult pick = shadowOf(top()).getNextStartedActivityForResult();
				while (!Intent.ACTION_PICK.equals(pick.intent.getAction())) {
					pick = shadowOf(top()).getNextStartedActivityForResult();
				}
				// a path stands for that address of the stub server (an app's code: /zapp/appinfo?appkey=KEY)
				String text = arg.startsWith("/") ? server().base + arg : arg;
				shadowOf(top()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qrPicture(text))));
			} else if (step.startsWith("tap:")) {
				tapText(arg);
			} else if (step.startsWith("touch:")) {
				Thread.sleep(550);
				long now = SystemClock.uptimeMillis();
				float x = Float.parseFloat(arg.split(",")[0]), y = Float.parseFloat(arg.split(",")[1]);
				View window = windows().get(0);
				// the window as the screen shows it: the frames the phone draws meanwhile settle its scrolls and pages
				Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
				for (int frames = 0; frames < 3; frames++) {
					window.draw(frame);
				}
				window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			} else {
				Thread.sleep(550);
				view(arg).performClick();
			}
			Intent intent = nextStarted();
			if (intent != null && intent.getComponent() == null) {
				System.out.println("started: " + intent);
			}
			open(intent);
			waitFor(1500);
		}
	}

	/** Lets the app work for the time, as a user waits (the server's answers come in meanwhile). */
	public void waitFor(long millis) throws Exception {
		waitFor(new Condition() {
			public boolean met(AppRun run) {
				return false;
			}
		}, millis);
	}

	/** The view R.id.NAME of the top screen (of the current tab's screen when no screen is open over the tabs). */
	public View view(String name) {
		int id = ResourceRegistry.getResourceId("R.id." + name);
		View view = top().findViewById(id);
		return view == null && screens.isEmpty() && tabActivity != null ? tabActivity.findViewById(id) : view;
	}

	/** Scrolls the lists of the windows on top (dialogs, popups, the top screen), as a finger would, until the text shows; false if no row shows it. */
	public boolean scrollTo(String text) throws Exception {
		return shown(text) != null;
	}

	/** The view that shows the text in the topmost window that has it, its lists scrolled to it; or null. */
	private View shown(String text) {
		for (View root : windows()) {
			View found = withText(root, text);
			List<android.widget.AbsListView> lists = new ArrayList<android.widget.AbsListView>();
			lists(root, android.widget.AbsListView.class, lists);
			for (int i = 0; found == null && i < lists.size(); i++) {
				for (int position = 0; found == null && position < lists.get(i).getCount(); position++) {
					lists.get(i).setSelection(position);
					shadowOf(Looper.getMainLooper()).idle();
					found = withText(root, text);
				}
			}
			List<RecyclerView> recyclers = new ArrayList<RecyclerView>();
			lists(root, RecyclerView.class, recyclers);
			for (int i = 0; found == null && i < recyclers.size(); i++) {
				while (found == null && scrollOn(recyclers.get(i))) {
					found = withText(root, text);
				}
			}
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The windows the phone shows, topmost first: the dialogs and popup windows over the top screen, then its window. */
	public List<View> windows() {
		List<View> windows = new ArrayList<View>();
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		View screen = top().getWindow().getDecorView();
		for (int i = roots.size() - 1; i >= 0 && roots.get(i) != screen; i--) {
			Context owner = roots.get(i).getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (roots.get(i).isShown() && !(owner instanceof Activity && ((Activity) owner).isFinishing())
					&& ((WindowManager.LayoutParams) roots.get(i).getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
				windows.add(roots.get(i));
			}
		}
		windows.add(screen);
		return windows;
	}

	private static long fixes;

	/** Flings the list to its end as a finger does: the scroll states its listener hears, the rows it scrolls by. */
	private void fling(AbsListView list) throws Exception {
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		if (listener == null) {
			return;
		}
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		list.setSelection(list.getCount() - 1);
		final AbsListView flung = list;
		waitFor(new Condition() {
			public boolean met(AppRun run) {
				return flung.getLastVisiblePosition() == flung.getCount() - 1;
			}
		}, 2000);
		listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown views (in view) of the type: lists (AbsListView) or RecyclerViews. */
	private static <T extends View> void lists(View view, Class<T> type, List<T> lists) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (type.isInstance(view)) {
			lists.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				lists(group.getChildAt(i), type, lists);
			}
		}
	}

	/** Drags the RecyclerView down by a screen, its scroll listeners hearing the move; false at its end. */
	private static boolean scrollOn(RecyclerView recycler) {
		if (!recycler.canScrollVertically(1)) {
			return false;
		}
		recycler.scrollBy(0, recycler.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	/** A picture (300 by 300) with the QR code of the text, as the album holds it; a blank picture for an empty text. */
	public static File qrPicture(String text) throws Exception {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = text.length() == 0 ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
		BufferedImage picture = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				picture.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		File file = File.createTempFile("qrcode", ".png");
		ImageIO.write(picture, "png", file);
		return file;
	}

	/** The shown view (in view) that shows the text. */
	public static View withText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the views that are shown on the top window, top to bottom, then those of the dialogs and popup windows over it. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		List<View> windows = windows();
		for (int i = windows.size() - 1; i >= 0; i--) {
			collect(windows.get(i), texts);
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

	/** Draws the topmost window (a dialog that shows, else the top screen) into a PNG file. */
	public void screenshot(String path) throws Exception {
		screenshot(windows().get(0), path);
	}

	/**
	 * Taps the shown view with the text: its row when it is in a list, else itself or the first
	 * clickable view around it. A row not shown yet is scrolled to first.
	 */
	public static boolean tapText(Activity screen, String text) throws InterruptedException {
		// the app lets a click through only 500 ms after the one before (AvoidDoubleClick)
		Thread.sleep(550);
		View view = withText(screen.getWindow().getDecorView(), text);
		AbsListView scrolled = view == null ? findList(screen.getWindow().getDecorView()) : null;
		for (int i = 0; scrolled != null && view == null && i < scrolled.getCount(); i++) {
			scrolled.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			view = withText(screen.getWindow().getDecorView(), text);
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

	/** The first view (in view) of the type. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static void screenshot(View root, String path) throws Exception {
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

	/** Waits until the app asks for a screen (after its request is answered, say) and opens it; null if none comes. */
	public Activity openWhenStarted() throws Exception {
		final Intent[] asked = new Intent[1];
		waitFor(new Condition() {
			public boolean met(AppRun run) {
				asked[0] = run.nextStarted();
				return asked[0] != null;
			}
		});
		return open(asked[0]);
	}

	/** The app's camera screen that a tap on screen opened: plays the system camera's photo, then confirms the crop. */
	public static void takePhoto(Activity screen) throws Exception {
		Activity camera = openStarted();
		ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888));
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, photo);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
				shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		Activity cropper = openStarted();
		if (!tapText(cropper, "确定")) {
			throw new AssertionError("no 确定 on the crop screen");
		}
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
				shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
