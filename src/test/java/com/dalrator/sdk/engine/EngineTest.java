/*
 * Checks the engine core under Robolectric in three parts. The first is how a module type and
 * theme pick a screen class. The second is how a level's JSON, once saved, is stored and listed
 * back. The third is what displayNextUi writes and which activity it starts. Each test calls
 * AppRun.start(null) first, because the engine is reached through shared statics such as
 * SpotLiveEngine.instance and SpotLiveEngine.userInfo.
 */
package com.dalrator.sdk.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.dalrator.app.AppRun;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.stage.base.OnlyForVideoActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

/** The rules of the engine core: the type → screen table, storing a synced level, and navigation. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	/**
	 * Compares screens by simple class name. A null module would throw here, which is why the
	 * unknown-type case below calls makeModuleTypeInstance directly.
	 */
	private static String screen(int type, String theme, UIViewAcitivity activity) {
		return SpotLiveEngine.instance.makeModuleTypeInstance(type, theme, 0L, activity).getClass().getSimpleName();
	}

	@Test
	public void typesAndThemesChooseTheirScreens() throws Exception {
		AppRun run = AppRun.start(null);
		UIViewAcitivity activity = (UIViewAcitivity) run.tabActivity();
		assertEquals("StreamlineModule", screen(1, "", activity));
		// Type 1 gives a different screen with theme "6" than with "", so the theme takes part in
		// the choice.
		assertEquals("ExplorerModule", screen(1, "6", activity));
		assertEquals("MapDetailsModule", screen(100024, "", activity));
		assertEquals("ShowHtmlModule", screen(100047, "", activity));
		assertEquals("SwitchViewModule", screen(100013, "", activity));
		assertEquals("UserInfo_weidao", screen(25, "", activity));
		// An unmapped type gives null rather than a default screen.
		assertNull(SpotLiveEngine.instance.makeModuleTypeInstance(99, "", 0L, activity));
	}

	/**
	 * Builds the level item (type "1", childChangedDate "77") and then one type "2" child per id.
	 * Each child's myOrder counts down from the count, so level(500, 503, 502, 501) gives 503
	 * order 3, 502 order 2 and 501 order 1.
	 */
	private static String level(long levelId, long... childIdsInOrder) {
		StringBuilder json = new StringBuilder("[{\"item_id\":" + levelId
				+ ",\"parentId\":1,\"type\":\"1\",\"title\":\"level\",\"childChangedDate\":\"77\"}");
		for (int i = 0; i < childIdsInOrder.length; i++) {
			json.append(",{\"item_id\":" + childIdsInOrder[i] + ",\"parentId\":" + levelId + ",\"type\":\"2\",\"myOrder\":"
					+ (childIdsInOrder.length - i) + ",\"title\":\"t" + childIdsInOrder[i] + "\"}");
		}
		return json.append("]").toString();
	}

	private static List<Long> children(long levelId) {
		List<Long> ids = new ArrayList<Long>();
		// Keeps the ids in the order getShowItems returns them, so the list also tests the sort.
		for (Item item : MousekeTools.getShowItems(levelId, 0, 1)) {
			ids.add(item.getItemId());
		}
		return ids;
	}

	@Test
	public void aSyncedLevelIsStoredAndListedInItsOrder() throws Exception {
		AppRun.start(null);
		AyTransaction level = new AyTransaction(500L, 1L);
		MousekeTools.saveDateToDB(level, level(500, 503, 502, 501), "", false);
		List<Long> expected = new ArrayList<Long>();
		expected.add(501L);
		expected.add(502L);
		expected.add(503L);
		// The children come back as 501, 502, 503, the reverse of the JSON order, which matches
		// ascending myOrder.
		assertEquals(expected, children(500));
		assertEquals("77", MousekeTools.getItemFromItemId(500L, null).getChildChangedDate());

		// The second save passes true as its last argument and lists only 502, after which the
		// level holds 502 alone and the earlier children are gone.
		MousekeTools.saveDateToDB(level, level(500, 502), "", true);
		expected.clear();
		expected.add(502L);
		assertEquals(expected, children(500));
	}

	@Test
	public void displayNextUiWritesNextUiAndOpensTheScreensActivity() throws Exception {
		AppRun run = AppRun.start(null);
		// Type 7 must open OnlyForVideoActivity, and the target's type, itemId, parentId and theme
		// must land in userInfo.
		MousekeTools.displayNextUi(10111L, 10101L, 7, "3", 3, SpotLiveEngine.userInfo, run.activity);
		Intent started = shadowOf(run.activity).getNextStartedActivity();
		assertEquals(OnlyForVideoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(7, SpotLiveEngine.userInfo.getInt("type", 0));
		assertEquals(10111L, SpotLiveEngine.userInfo.getLong("itemId", 0));
		assertEquals(10101L, SpotLiveEngine.userInfo.getLong("parentId", 0));
		assertEquals("3", SpotLiveEngine.userInfo.getString("theme", ""));

		// Type 2 opens UIViewAcitivity instead.
		MousekeTools.displayNextUi(10111L, 10101L, 2, "", 2, SpotLiveEngine.userInfo, run.activity);
		assertEquals(UIViewAcitivity.class.getName(),
				shadowOf(run.activity).getNextStartedActivity().getComponent().getClassName());
	}
}
