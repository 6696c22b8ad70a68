package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.stub.Merchants;
import android.widget.AdapterView;

/**
 * The merchants marketplace (美美的家 › 服务 › 附近商家) from the app's start. The car-care app
 * (CarCareTest) and the auto-parts app (AutoPartsTest) have classes of their own: the deep link
 * switches app only at the first start of a process (each test class runs in its own).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MerchantsCarCareTest {

	/**
	 * Runs after each test in this class. The login cookies, the app key and the buyer are static
	 * state that outlives a test, so each start begins logged out in this app.
	 */
	@After
	public void loggedOutInThisApp() {
		DalratorLoginAdapter.clearCookies(RuntimeEnvironment.getApplication());
		SpotLiveEngine.SecretKey = CurrentApp.MEIMEI;
		ShoppingPeople.shoppingPeople = new ShoppingPeople();
	}

	/** Starts the app through its deep link and waits until the switch to it shows its tabs. */
	static AppRun startApp(final String appKey) throws Exception {
		AppRun run = AppRun.start(appKey);
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				// The key alone does not show the switch is done; the second tab's title must be
				// 发现 as well.
				return appKey.equals(SpotLiveEngine.SecretKey) && "发现".equals(r.tab(1).getText().toString());
			}
		}));
		run.showCurrentTab();
		return run;
	}

	/** The phone stands in central Shanghai (人民广场). */
	static void standInShanghai() {
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		// The nearest-first order asserted in the first test is measured from this point.
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		here.setTime(System.currentTimeMillis());
		shadowOf(location).simulateLocation(here);
	}

	/** The row (the view whose parent is a list) that shows the text. */
	static View rowOf(AppRun run, String text) throws Exception {
		run.scrollTo(text);
		View view = AppRun.withText(run.top().getWindow().getDecorView(), text);
		// Climbs until the parent is a list. A text outside any list ends in a ClassCastException
		// once the parent is no longer a View.
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	@Test
	public void aCategoryListsItsNearbyMerchantsNearestFirstAndTheirGoodsOpen() throws Exception {
		AppRun run = AppRun.start(null);
		standInShanghai();
		run.tapTab(3);
		run.step("tap:附近商家");
		run.step("tap:家具商家");
		// the server sends 城南木作坊 first (its priority); 美家家具城 is nearer
		List<String> texts = run.texts();
		// The >= 0 check is needed because a missing 美家家具城 gives -1, which is less than any index.
		// A missing 城南木作坊 also gives -1, so the second comparison fails.
		assertTrue(texts.toString(), texts.indexOf("美家家具城") >= 0 && texts.indexOf("美家家具城") < texts.indexOf("城南木作坊"));
		// a merchant's goods are rows of a list inside its row: the row takes the tap
		AppRun.click(rowOf(run, "实木书柜"));
		run.openNext();
		assertTrue(run.texts().toString(), run.texts().contains("北美白橡木 五层"));
		run.back();
		// Back past the goods page and the category, to the 附近商家 screen where 找商家 is offered.
		run.back();
		run.step("tap:找商家：美家家具城");
		// The merchant search keeps only the named shop.
		assertTrue(run.texts().contains("美家家具城") && !run.texts().contains("城南木作坊"));
	}

	@Test
	public void aShopsPageShowsItsHoursCallsItAndOpensItsGoods() throws Exception {
		AppRun run = AppRun.start(null);
		standInShanghai();
		run.tapTab(3);
		run.step("tap:附近商家");
		run.step("tap:找商家：美家家具城");
		run.step("click:business_item_list_foot_in");
		// the shop's page: its hours, its number, its categories with their goods
		assertTrue(run.texts().toString(), run.texts().contains("上午:09:00-12:00 下午:13:00-21:00"));
		assertTrue(run.texts().contains("家具") && run.texts().contains("布艺沙发"));
		AppRun.click(run.view("business_details_head_phone"));
		// The phone button starts an intent rather than a screen; its URI is the shop's number.
		assertEquals("tel:021-60000001", run.nextStarted().getDataString());
		AppRun.click(rowOf(run, "实木书柜"));
		run.openNext();
		assertTrue(run.texts().toString(), run.texts().contains("北美白橡木书柜，五层隔板，包送货安装。"));
	}
}
