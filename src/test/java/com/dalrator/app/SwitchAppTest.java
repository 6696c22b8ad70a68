/*
 * Robolectric tests that start the app under another app key and check what ends up in the shared
 * static SpotLiveEngine.SecretKey. One test checks that the key and the tab labels follow the
 * start argument. The other makes the app-info request fail while a screen is opened, then checks
 * that the key and the stored item count are unchanged. Tests run in name order, and the @After
 * method puts the default key back because the key is static and would otherwise leak into the
 * next test.
 */
package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.stub.StubServer;

/** Switching to another white-label app. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SwitchAppTest {

	@After
	public void backToThisApp() {
		SpotLiveEngine.SecretKey = CurrentApp.MEIMEI;
	}

	@Test
	public void aDeepLinkWithAnotherKeyStartsThatApp() throws Exception {
		AppRun run = AppRun.start("wuliushijie");
		// Polls until tab 1 carries its new label; only then are the key and the other tab
		// checked.
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return "发现".equals(r.tab(1).getText().toString());
			}
		}));
		assertEquals("wuliushijie", SpotLiveEngine.SecretKey);
		assertEquals("我的", run.tab(2).getText().toString());
	}

	@Test
	public void aSwitchThatFailsKeepsThisAppsData() throws Exception {
		AppRun run = AppRun.start("yangche");
		run.step("tap:选择车型");
		run.step("click:choose_car_local_current_addlayout");
		assertTrue(run.waitForText("朗逸"));
		while (run.top() != run.activity) {
			run.back();
		}
		// Counted only after backing out to the root activity and before the failing request, so
		// any wipe or import during the attempt changes the number compared at the end.
		long items = SpotLiveEngine.itemDao.count();
		// AppRun.fail returns the route it replaced, which the finally block restores even when an
		// assertion throws.
		StubServer.Route info = AppRun.fail("/zapp/appinfo");
		try {
			MousekeTools.displayNextUi(null, null, 100063, "", null, SpotLiveEngine.userInfo, run.activity);
			run.openNext();
			assertTrue(run.tapText("中国人民大学"));
			// A fixed pause that lets whatever the tap started finish before the key and the count
			// are read.
			run.waitFor(2000);
		} finally {
			AppRun.server().route("/zapp/appinfo", info);
		}
		assertEquals("yangche", SpotLiveEngine.SecretKey);
		assertEquals(items, SpotLiveEngine.itemDao.count());
	}
}
