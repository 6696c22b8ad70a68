package com.dalrator.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;

import com.dalrator.sdk.engine.SpotLiveEngine;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test; run it by name, see README): starts the stub
 * server and the app, prints what the screen shows and saves target/screen.png.
 * -Dlog=true prints the app's log. -Dappkey=KEY starts another white-label app; -Dtab=N then taps tab N (0 to 4).
 * -Dsteps="tap:TEXT;type:ID=TEXT;click:ID;back" then does what a user does, in order (see AppRun.step).
 * The phone lets the app use its position and camera; between the steps a screen that closed itself
 * is left, and a screen the app started meanwhile (after an answer of the server) opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		// The permissions are granted before the app starts, so its first screen can already use
		// the position and the camera without asking.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
		AppRun run = AppRun.start(System.getProperty("appkey"));
		System.out.println("stub server: " + AppRun.server().base);
		print(run, "home");
		String tab = System.getProperty("tab");
		if (tab != null && tab.length() > 0) {
			run.tapTab(Integer.parseInt(tab));
			print(run, "tab " + tab);
		}
		String steps = System.getProperty("steps");
		if (steps != null && steps.length() > 0) {
			// Steps are split on ';' and trimmed, so no step's text can contain a ';'.
			for (String step : steps.split(";")) {
				// Settling before each step lets the step act on the screen a user would see at
				// that moment.
				settle(run);
				run.step(step.trim());
			}
			settle(run);
			print(run, "after " + steps);
			// This is the latest toast of the whole run, not necessarily one shown by the last
			// step.
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			System.out.println("stub server: messages received " + AppRun.server().messages.messages(SpotLiveEngine.SecretKey));
			System.out.println("stub server: shares kept " + AppRun.server().community.sharesOf(SpotLiveEngine.SecretKey, "sms")
					+ AppRun.server().community.sharesOf(SpotLiveEngine.SecretKey, "email"));
		}
		run.screenshot("target/screen.png");
		System.out.println("screenshot: target/screen.png");
	}

	/**
	 * Backs out of every screen on top that is finishing, but never out of run.activity, then
	 * opens a screen the app started meanwhile.
	 */
	private static void settle(AppRun run) throws Exception {
		boolean left = false;
		while (run.top() != run.activity && run.top().isFinishing()) {
			run.back();
			left = true;
		}
		// Only screens that were actually left get a result; without one, the wait is skipped.
		if (left) {
			// the screen below hears the result, and may ask the server, as after a step
			run.waitFor(1500);
		}
		run.openNext();
	}

	private static void print(AppRun run, String title) {
		System.out.println("---- " + title + " ----");
		for (String text : run.texts()) {
			System.out.println(text);
		}
	}
}
