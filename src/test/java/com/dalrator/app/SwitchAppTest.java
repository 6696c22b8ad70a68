/*
 * Starting with another white-label app's key switches to that app: the test waits for its tab
 * labels and checks the static key, which @After restores to the default app for later tests.
 */
package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.SpotLiveEngine;

/** Switching to another white-label app. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAppTest {

	@After
	public void backToThisApp() {
		SpotLiveEngine.SecretKey = CurrentApp.MEIMEI;
	}

	@Test
	public void aDeepLinkWithAnotherKeyStartsThatApp() throws Exception {
		AppRun run = AppRun.start("wuliushijie");
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return "发现".equals(r.tab(1).getText().toString());
			}
		}));
		assertEquals("wuliushijie", SpotLiveEngine.SecretKey);
		assertEquals("我的", run.tab(2).getText().toString());
	}
}
