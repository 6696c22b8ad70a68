package com.dalrator.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (not a test; run it by name, see README): starts the stub
 * server and the app, prints what the screen shows and saves target/screen.png.
 * -Dlog=true prints the app's log. -Dappkey=KEY starts another white-label app; -Dtab=N then taps tab N (0 to 4);
 * -Dtap=TEXT,TEXT,... then taps the views showing these texts one after the other (scrolling lists to them) and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("log")) {
			ShadowLog.stream = System.out;
		}
		AppRun run = AppRun.start(System.getProperty("appkey"));
		System.out.println("stub server: " + AppRun.server().base);
		print(run, "home");
		String tab = System.getProperty("tab");
		if (tab != null && tab.length() > 0) {
			run.tapTab(Integer.parseInt(tab));
			print(run, "tab " + tab);
		}
		String taps = System.getProperty("tap");
		if (taps != null && taps.length() > 0) {
			for (String text : taps.split(",")) {
				if (run.tapText(text)) {
					run.openNextScreen();
				}
				print(run, "tap " + text);
			}
		}
		run.screenshot("target/screen.png");
		System.out.println("screenshot: target/screen.png");
	}

	private static void print(AppRun run, String title) {
		System.out.println("---- " + title + " ----");
		for (String text : run.texts()) {
			System.out.println(text);
		}
	}
}
