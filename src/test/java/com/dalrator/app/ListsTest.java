/*
 * The app is driven to levels of type 1, and each level screen's module class is checked as the
 * layout its theme chooses. The module is reached through the current UIViewAcitivity, and tapped
 * children are traced through the itemId stored in SpotLiveEngine.userInfo. Paging is checked
 * twice: by scrolling to the end of a long list, and by calling MousekeTools directly with
 * handmade JSON pages.
 */
package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.BackGroundGalleryModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

/** A level of type 1 shows its children in the layout its theme chooses; load more; a child opens. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	/**
	 * clockFollows is static on AppRun, so it is set before every test of this class.
	 */
	@org.junit.Before
	public void slidesRunOnlyWhenDue() {
		AppRun.clockFollows = false;
	}


	/**
	 * Casts the current screen, so it works only when a UIViewAcitivity is on top.
	 */
	private static SpotliveModule module(AppRun run) {
		return ((UIViewAcitivity) run.screen()).spotliveModule;
	}

	/**
	 * ListView.getCount includes header and footer views such as a load-more footer, so they are
	 * subtracted to count data rows only.
	 */
	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Depth-first search that returns the first gallery found, or null when the tree has none.
	 * Leaf views end the loop at once because they are not ViewGroups.
	 */
	private static BackGroundGalleryModule backgrounds(View view) {
		if (view instanceof BackGroundGalleryModule) {
			return (BackGroundGalleryModule) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			BackGroundGalleryModule found = backgrounds(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void eachThemeShowsItsLevelReachedFromTheHomeTabs() throws Exception {
		AppRun run = AppRun.start(null);
		// tab, level, the screen its theme chooses, a child it shows (tapped: its id is the next level), or the title
		String[][] levels = { { "0", "家居好物", "StreamlineModule", "实木餐桌", "11002" },
				{ "0", "装修灵感", "WaterfallModule", "原木风卧室", "11202" }, { "0", "美家精选", "GlendoModule", "云朵沙发", "11621" },
				{ "0", "样板间实景", "SolarModule", "样板间实景" }, { "0", "家居资讯", "LableOnTitleModule", "瓷砖怎么选", "11812" },
				{ "0", "灵感长廊", "StreamWayModule", "灵感长廊" }, { "1", "精选家具", "ExplorerModule", "胡桃木衣柜 四门", "11102" },
				{ "1", "软装搭配", "BluetwinsModule", "黑白灰", "11302" }, { "1", "空间美学", "MosaicModule", "客厅", "11402" },
				{ "1", "家居分类", "SubwayModule", "家居分类" } };
		// Starting at -1 makes the first row tap its tab. After that a tab is tapped only when the
		// group changes, which relies on the rows being grouped by tab.
		int tab = -1;
		for (String[] level : levels) {
			if (tab != Integer.parseInt(level[0])) {
				tab = Integer.parseInt(level[0]);
				run.tapTab(tab);
			}
			assertTrue(level[1], run.tapText(level[1]));
			run.openNext();
			assertEquals(level[2], module(run).getClass().getSimpleName());
			if (level.length > 4) {
				// Tapping a child stores its id as itemId. getNextStartedActivity then removes the
				// child's start intent without opening it, so the back at the end of the loop
				// leaves the level screen.
				assertTrue(run.texts().toString(), run.tapText(level[3]));
				assertEquals(Long.parseLong(level[4]), SpotLiveEngine.userInfo.getLong("itemId", 0));
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			} else {
				assertTrue(run.texts().toString(), run.waitForText(level[3]));
			}
			// Some levels get extra checks: slide count, background count found by searching the
			// module, row count, or the two further screens of 美家精选.
			if (level[1].equals("家居好物")) {
				assertEquals(2, module(run).slideViewModule.getBgSizeFromTransaction());
			} else if (level[1].equals("样板间实景")) {
				assertEquals(3, backgrounds(module(run)).getBgSizeFromTransaction());
			} else if (level[1].equals("灵感长廊")) {
				assertEquals(2, rows(module(run).listView));
			} else if (level[1].equals("美家精选")) {
				// Each of the two further screens is opened and left with back before the level's
				// own back.
				assertTrue(run.tapText("更多"));
				run.openNext();
				assertEquals("GlendoPart2MoreModule", module(run).getClass().getSimpleName());
				assertTrue(run.waitForText("模块化书柜"));
				run.back();
				assertTrue(run.tapText("三十平米的小确幸"));
				run.openNext();
				assertEquals("ShowMoreBigtrip", module(run).getClass().getSimpleName());
				assertEquals(3, rows(module(run).listView));
				run.back();
			}
			run.back();
		}
	}

	@Test
	public void aChildOpensItsOwnScreen() throws Exception {
		AppRun run = AppRun.start(null);
		run.tapTab(0);
		run.tapText("家居好物");
		run.openNext();
		assertTrue(run.tapText("北欧布艺沙发"));
		run.openNext();
		assertEquals(11001L, SpotLiveEngine.userInfo.getLong("itemId", 0));
		assertTrue(run.texts().toString(), run.waitForText("三人位布艺沙发 浅灰"));
	}

	@Test
	public void theLongListLoadsItsSecondPageAtTheBottom() throws Exception {
		AppRun run = AppRun.start(null);
		run.tapTab(0);
		run.tapText("家居好物");
		run.openNext();
		final ListView list = module(run).listView;
		// The first page holds 20 rows.
		assertEquals(20, rows(list));

		// the list is flung to its end and comes to rest there
		list.setSelection(list.getCount() - 1);
		// setSelection takes effect only after layout, so the test waits, with a limit of 2000,
		// until the last position shows. The list is its own scroll listener, so the idle state is
		// then delivered by hand, as a fling coming to rest would deliver it.
		run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return list.getLastVisiblePosition() == list.getCount() - 1;
			}
		}, 2000);
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 20 rows become 26 once the second page is appended.
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return rows(list) == 26;
			}
		}));
		assertTrue(run.tapText("复古边几"));
		run.openNext();
		assertEquals(11026L, SpotLiveEngine.userInfo.getLong("itemId", 0));
	}

	/**
	 * Takes id and myOrder in pairs; for example, page(11003, 2) is one item with item_id 11003,
	 * myOrder 2, parentId 11000, type "1" and title 第11003件. An odd count of arguments throws at
	 * idsAndOrders[i + 1].
	 */
	private static String page(long... idsAndOrders) throws Exception {
		JSONArray page = new JSONArray();
		for (int i = 0; i < idsAndOrders.length; i += 2) {
			page.put(new JSONObject().put("item_id", idsAndOrders[i]).put("parentId", 11000).put("type", "1")
					.put("myOrder", idsAndOrders[i + 1]).put("title", "第" + idsAndOrders[i] + "件"));
		}
		return page.toString();
	}

	@Test
	public void aLoadedPageReplacesTheRowsFromItsPlaceOnAndKeepsThePagesBefore() throws Exception {
		AppRun.start(null);
		AyTransaction level = new AyTransaction(11000L, 10100L);
		// First page: four items at places 0 to 3.
		MousekeTools.saveDateToDB(level, page(11001, 0, 11002, 1, 11003, 2, 11004, 3), "", false);
		// the next page from place 2 on: 11004 is gone on the server
		MousekeTools.saveDateToDB(level, page(11003, 2), "", true);
		List<Long> ids = new ArrayList<Long>();
		for (Item item : MousekeTools.getShowItems(11000L, 20, 1)) {
			ids.add(item.getItemId());
		}
		// Items before place 2 (11001, 11002) are kept, 11003 is replaced by the new page, and
		// 11004 is dropped because the new page does not contain it.
		assertEquals("[11001, 11002, 11003]", ids.toString());
	}
}
