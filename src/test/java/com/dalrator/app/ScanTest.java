/*
 * Drives the app's QR scanner under Robolectric. Each test starts the app, feeds a generated QR
 * picture to the scanner as the album's pick, and checks the screen the app opens for the decoded
 * text: an app-switch confirmation, plain text, a URL, a download offer or the scan history.
 * scan() leaves the decoded result with the scanner, and waitForScreen() then polls until AppRun
 * reports the screen the app started. Some tests switch apps and so change the static
 * SpotLiveEngine.SecretKey, which the @After method restores.
 */
package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;

/** Scanning a QR code from a picture, and what the app does with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

	@After
	public void backToThisApp() {
		// The key is static and outlives the test, so without this reset a test after a switch
		// would start in the other app.
		SpotLiveEngine.SecretKey = CurrentApp.MEIMEI;
	}

	/** Opens the scanner from the title bar of the tab screen and gives it the picture as the album's choice. */
	private static void scan(AppRun run, String text) throws Exception {
		// Ids are resolved by name through ResourceRegistry rather than through R constants.
		AppRun.click(run.tabActivity().findViewById(ResourceRegistry.getResourceId("R.id.title_qrcode")));
		Activity scanner = AppRun.openStarted();
		AppRun.click(scanner.findViewById(ResourceRegistry.getResourceId("R.id.qrcode_scanner_album")));
		// The scanner may start other activities for a result before the album pick, so the loop
		// skips requests until it reaches the ACTION_PICK one.
		ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
		while (!Intent.ACTION_PICK.equals(pick.intent.getAction())) {
			pick = shadowOf(scanner).getNextStartedActivityForResult();
		}
		// The result must carry the scanner's own request code, or onActivityResult would not
		// treat it as the album's answer.
		int request = pick.requestCode;
		shadowOf(scanner).callOnActivityResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppRun.qrPicture(text))));
		// Runs the queued main-thread work, so the decoding and the screen it starts have happened
		// before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each poll turns the next started intent into a running activity. The one-element array
	 * carries it out of the anonymous class, and checked exceptions are wrapped because met cannot
	 * throw them. If the wait ends with no screen, the method returns null.
	 */
	private static Activity waitForScreen(AppRun run) throws Exception {
		final Activity[] opened = new Activity[1];
		run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				try {
					opened[0] = AppRun.openStarted();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				return opened[0] != null;
			}
		});
		return opened[0];
	}

	/**
	 * The stub server's appinfo URL with a known appkey gives a confirmation naming that app; OK
	 * switches, and the test waits for that app's second tab label.
	 */
	@Test
	public void anAppCodeSwitchesToThatApp() throws Exception {
		AppRun run = AppRun.start(null);
		scan(run, AppRun.server().base + "/zapp/appinfo?appkey=wuliushijie");
		Activity confirm = waitForScreen(run);
		assertTrue(AppRun.texts(confirm).toString(), AppRun.texts(confirm).contains("物流世界"));
		AppRun.click(confirm.findViewById(ResourceRegistry.getResourceId("R.id.switch_btn_ok")));
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return "发现".equals(r.tab(1).getText().toString());
			}
		}));
		assertEquals("wuliushijie", SpotLiveEngine.SecretKey);
	}

	/** The switch reloads the tabs; the last tab of this app (我的, the fifth) is not one of the baby app's three. */
	@Test
	public void aSwitchFromTheLastTabShowsTheFewerTabsOfTheOtherApp() throws Exception {
		AppRun run = AppRun.start(null);
		// The switch starts from index 4, a tab the other app does not have.
		run.tapTab(4);
		scan(run, AppRun.server().base + "/zapp/appinfo?appkey=yixinbaobei");
		AppRun.click(waitForScreen(run).findViewById(ResourceRegistry.getResourceId("R.id.switch_btn_ok")));
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return "积分商城".equals(r.tab(0).getText().toString());
			}
		}));
		assertEquals("我的", run.tab(2).getText().toString());
		// Tabs beyond the other app's three stay in the bar but are hidden, so index 4 still
		// resolves.
		assertEquals(android.view.View.GONE, run.tab(4).getVisibility());
	}

	@Test
	public void plainTextIsShownAsTheScannedCode() throws Exception {
		AppRun run = AppRun.start(null);
		// Text that is not a URL is shown as it was encoded.
		scan(run, "美美的家 客服热线 400-800-1234");
		Activity shown = waitForScreen(run);
		assertTrue(AppRun.texts(shown).toString(), AppRun.texts(shown).contains("美美的家 客服热线 400-800-1234"));
	}

	@Test
	public void aUrlOpensInTheWebPageScreen() throws Exception {
		AppRun run = AppRun.start(null);
		String url = AppRun.server().base + "/zapp/htmlstyle?type=1";
		scan(run, url);
		Activity shown = waitForScreen(run);
		// The result screen first shows the URL; only its open button starts the web screen.
		assertTrue(AppRun.texts(shown).toString(), AppRun.texts(shown).contains(url));
		AppRun.click(shown.findViewById(ResourceRegistry.getResourceId("R.id.scanned_layout_openurl")));
		Activity web = AppRun.openStarted();
		// Checks the type value the app left in SpotLiveEngine.userInfo on opening, then that the
		// WebView loaded exactly the scanned URL.
		assertEquals(100011, SpotLiveEngine.userInfo.getInt("type", 0));
		android.webkit.WebView view = AppRun.find(web.getWindow().getDecorView(), android.webkit.WebView.class);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void anUnknownAppCodeOffersTheDownloadAndScansAreRemembered() throws Exception {
		AppRun run = AppRun.start(null);
		scan(run, AppRun.server().base + "/zapp/appinfo?appkey=no-such-app");
		Activity shown = waitForScreen(run);
		assertTrue(AppRun.texts(shown).toString(), AppRun.texts(shown).contains(AppRun.server().base + "/zapp/download"));
		// An unknown key offers the download URL and adds nothing to the scan history.
		assertEquals(0, MousekeTools.getHistoryHandler().readAllHistory().size());

		scan(run, AppRun.server().base + "/zapp/appinfo?appkey=wuliushijie");
		waitForScreen(run);
		// Type 100016 opens the history screen, which after the second scan lists the known app.
		MousekeTools.displayNextUi(null, null, 100016, "", 0L, SpotLiveEngine.userInfo, run.activity);
		Activity history = AppRun.openStarted();
		assertTrue(AppRun.texts(history).toString(), AppRun.texts(history).contains("物流世界"));
	}

	/** J13: the user opens a remembered app from the scan history, does not switch, and opens it again. */
	@Test
	public void aScannedAppOpensFromTheHistoryEachTime() throws Exception {
		AppRun run = AppRun.start(null);
		scan(run, AppRun.server().base + "/zapp/appinfo?appkey=wuliushijie");
		// Finishing the confirmation without pressing OK leaves this app active, so each later tap
		// starts from the same key.
		waitForScreen(run).finish();
		MousekeTools.displayNextUi(null, null, 100016, "", 0L, SpotLiveEngine.userInfo, run.activity);
		Activity history = AppRun.openStarted();
		// Two rounds show that a row still opens the confirmation after a confirmation was
		// dismissed.
		for (int i = 0; i < 2; i++) {
			assertTrue(AppRun.tapText(history, "物流世界"));
			Activity confirm = waitForScreen(run);
			assertTrue("tap " + (i + 1), confirm != null && AppRun.texts(confirm).contains("物流世界"));
			confirm.finish();
		}
	}
}
