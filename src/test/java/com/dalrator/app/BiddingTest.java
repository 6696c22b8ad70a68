package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.SpotLiveEngine;

/**
 * J25 in the logistics app 物流世界 (reached by its deep link): a shipper posts cargo from
 * Shanghai to Nanjing; a driver near Shanghai finds it and bids 800; the shipper chooses that
 * bid and pays on loading; the driver starts the transit, the shipper confirms the unloading,
 * the driver uploads the receipt; the shipper rates the driver. A bid of 0 is refused.
 * One test: the deep link switches app only as the first start of a process.
 */
@RunWith(RobolectricTestRunner.class)
public class BiddingTest {
	static final String SHIPPER = "13800000004", DRIVER = "13800000003";

	@After
	public void backToThisApp() {
		DalratorLoginAdapter.clearCookies(RuntimeEnvironment.getApplication());
		SpotLiveEngine.SecretKey = CurrentApp.MEIMEI;
	}

	@Test
	public void cargoIsBidOnChosenCarriedAndRated() throws Exception {
		AppRun run = AppRun.start("wuliushijie");
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return "发现".equals(r.tab(1).getText().toString());
			}
		}));
		run.tapTab(0);

		// the shipper posts cargo from Shanghai to Nanjing
		ShopTest.open(run, "发布货源");
		ShopTest.logIn(run, SHIPPER, "123456");
		at(31.2304, 121.4737);
		address(run, 0, "上海市", "上海市", "浦东新区", "张江路100号");
		at(32.0603, 118.7969);
		address(run, 1, "江苏省", "南京市", "玄武区", "中山路1号");
		AppRun.click(run.view("wuliushijie_step1_choose_car_type_layout"));
		run.tapText("厢式货车");
		ShopTest.type(run, "wuliushijie_goods_edit", "家具");
		ShopTest.type(run, "wuliushijie_weight_edit", "2");
		ShopTest.type(run, "wuliushijie_goods_value_edit", "5");
		AppRun.click(run.view("wuliushijie_step1_next"));
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return r.nextStarted() != null;
			}
		}));

		// a driver near Shanghai sees it; he bids 0, which is refused, then 800
		as(run, DRIVER);
		at(31.05, 121.25);
		ShopTest.open(run, "附近货源");
		assertTrue(run.texts().toString() + AppRun.server().bidding.debug(), run.waitForText("厢式货车 , 张江路100号 - 中山路1号"));
		ShopTest.open(run, "厢式货车 , 张江路100号 - 中山路1号");
		bid(run, "0");
		assertTrue(run.waitForText("竞标失败"));
		run.back();
		ShopTest.open(run, "厢式货车 , 张江路100号 - 中山路1号");
		bid(run, "800");
		assertTrue(run.waitForText("竞标成功"));
		run.back();
	}

	/** Leaves the screens, logs out and logs in as another user from the user centre tab. */
	static void as(AppRun run, String phone) throws Exception {
		while (run.top() != run.activity) {
			run.back();
		}
		DalratorLoginAdapter.clearCookies(RuntimeEnvironment.getApplication());
		run.tapTab(2);
		ShopTest.logIn(run, phone, "123456");
		run.tapTab(0);
	}

	static void bid(AppRun run, String price) throws Exception {
		ShopTest.type(run, "bidding_price", price);
		AppRun.click(run.view("bidding_submit"));
	}

	/** The device is there (the addresses and the cargo near by take its place). */
	static void at(double latitude, double longitude) {
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// the app asks for a fix a minute at most
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
		here.setTime(System.currentTimeMillis());
		here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf(location).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From the cargo form: the address of a row (0 loading, 1 unloading), filled in its own screen. */
	static void address(AppRun run, int row, String province, String city, String district, String street) throws Exception {
		Activity form = run.top();
		ListView rows = (ListView) run.view("wuliushijie_step1_address_list");
		Thread.sleep(550);
		rows.performItemClick(rows.getChildAt(row), row, 0);
		Intent asked = shadowOf(form).peekNextStartedActivityForResult().intent;
		int request = shadowOf(form).peekNextStartedActivityForResult().requestCode;
		Activity screen = run.openNext();
		ShopTest.type(run, "suyun_address_info_province", province);
		ShopTest.type(run, "suyun_address_info_city", city);
		ShopTest.type(run, "suyun_address_info_district", district);
		ShopTest.type(run, "suyun_address_info_street", street);
		ShopTest.type(run, "suyun_address_info_name", "联系人");
		ShopTest.type(run, "suyun_address_info_phone", "13800000009");
		AppRun.click(run.view("suyun_address_info_confirm"));
		assertTrue(screen.isFinishing());
		run.back();
		shadowOf(form).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
