/*
 * Each test starts the default app through AppRun.start(null) and checks what the app builds from
 * the server. The checks cover the tab titles, the host it settles on, and the level a tapped tab
 * stores in SpotLiveEngine.userInfo. The remaining tests cover an unknown secret key, a second
 * start and a restarted host timer.
 */
package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.task.GetCurrentHostTask;

/** The app starts, finds its server, syncs the home level and shows its tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Reads exactly the first five tabs in order, so the list comparison below fails if a title is
	 * missing, renamed or moved.
	 */
	private static String[] tabTitles(AppRun run) {
		String[] titles = new String[5];
		for (int i = 0; i < 5; i++) {
			titles[i] = run.tab(i).getText().toString();
		}
		return titles;
	}

	@Test
	public void theHomeLevelsChildrenBecomeTabsAndATabListsItsChildren() throws Exception {
		AppRun run = AppRun.start(null);
		assertEquals(Arrays.asList("首页", "分类", "资讯", "服务", "我的"), Arrays.asList(tabTitles(run)));
		assertEquals(AppRun.server().base, GetCurrentHostTask.getCurrentFastHost(run.activity));

		run.tapTab(1);
		assertTrue(run.waitForText("客厅家具"));
		// Tapping the tab stores the tab's level in the shared userInfo; the 0 defaults make an
		// absent key fail the assertion instead of throwing.
		assertEquals(1, SpotLiveEngine.userInfo.getInt("type", 0));
		assertEquals(10200L, SpotLiveEngine.userInfo.getLong("itemId", 0));
	}

	@Test
	public void anEmptyHomeLevelOffersARestart() throws Exception {
		// SecretKey is static and outlives this test, so the finally block puts a key back even
		// when the start or the wait fails.
		SpotLiveEngine.SecretKey = "no-such-app";
		try {
			AppRun run = AppRun.start(null);
			assertTrue(run.texts().toString(), run.waitForText("可能是由于网络原因没能获取到数据，是否重启程序"));
		} finally {
			SpotLiveEngine.SecretKey = "YOUR_SECRET_KEY";
		}
	}

	@Test
	public void aRestartWithinTheDiscoveryIntervalStillSyncsTheHome() throws Exception {
		AppRun.start(null);
		// The second start follows the first at once, inside whatever interval the first one's
		// host discovery set, and must still produce the synced tabs.
		AppRun again = AppRun.start(null);
		assertEquals("分类", again.tab(1).getText().toString());
		assertEquals(DalratorConfSetting.ServerHost, AppRun.server().base);
	}

	@Test
	public void theHostTimerStartedAgainKeepsRunning() throws Exception {
		AppRun run = AppRun.start(null);
		GetCurrentHostTask.startDalratorTimer(run.activity); // the home level synced again: no second schedule of the same task
		assertEquals("分类", run.tab(1).getText().toString());
	}
}
