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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.view.RefreshListView;

/**
 * Bidding in the logistics app 物流世界 (reached by its deep link): a shipper posts cargo from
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
		// The deep link changed the key. Later tests in this process expect the default app.
		SpotLiveEngine.SecretKey = CurrentApp.MEIMEI;
	}

	@Test
	public void cargoIsBidOnChosenCarriedAndRated() throws Exception {
		AppRun run = AppRun.start("wuliushijie");
		// Tab 1 reading 发现 shows the logistics app's tabs are built.
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return "发现".equals(r.tab(1).getText().toString());
			}
		}));
		run.tapTab(0);

		// the shipper posts cargo from Shanghai to Nanjing
		ShopTest.open(run, "发布货源");
		ShopTest.logIn(run, SHIPPER, "123456");
		// Each address screen takes the device's place, so the place is set before each row is
		// filled.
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
		assertNotNull(run.openWhenStarted());

		// a driver near Shanghai sees it; he bids 0, which is refused, then 800
		as(run, DRIVER);
		// This is about 30 km from the loading address (about 0.18° of latitude and 0.22° of
		// longitude away).
		at(31.05, 121.25);
		ShopTest.open(run, "附近货源");
		assertTrue(run.texts().toString(), run.waitForText("厢式货车 , 张江路100号 - 中山路1号"));
		Activity nearBy = run.top();
		// The search layout's parent, not the layout itself, takes the click.
		AppRun.click((View) run.view("wlsj_search_simple_layout").getParent());
		Activity route = AppRun.openStarted();
		city(route, "wlsj_enter_city_start", "上海市", "上海市");
		city(route, "wlsj_enter_city_end", "江苏省", "南京市");
		AppRun.click(route.findViewById(ResourceRegistry.getResourceId("R.id.wlsj_enter_city_search")));
		// The route result is delivered by hand. The list must then be searched by the chosen
		// cities before the row shows.
		answer(nearBy, route);
		assertTrue(run.waitForText("厢式货车 , 张江路100号 - 中山路1号"));
		openRow(run, "厢式货车 , 张江路100号 - 中山路1号");
		// A bid of 0 fails, and the details are reopened before the second bid.
		bid(run, "0");
		assertTrue(run.waitForText("竞标失败"));
		run.back();
		openRow(run, "厢式货车 , 张江路100号 - 中山路1号");
		bid(run, "800");
		assertTrue(run.waitForText("竞标成功"));
		run.back();
		run.back();
		ShopTest.open(run, "我的竞价");
		assertTrue(run.texts().toString(), run.waitForText("查看报价"));

		// the shipper finds that driver near by
		as(run, SHIPPER);
		ShopTest.open(run, "附近车主");
		assertTrue(run.texts().toString(), run.waitForText("车牌号 : 粤A12345"));

		// the shipper sees the bid, chooses it and pays on loading
		run.back();
		ShopTest.open(run, "我的货源");
		openRow(run, "查看竞价");
		assertTrue(run.waitForText("¥800.0"));
		run.tapText("¥800.0");
		AppRun.click(AppRun.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		assertNotNull(run.openWhenStarted());
		assertTrue(run.texts().toString(), run.waitForText("装车再付"));
		AppRun.click(run.view("choosebid_submit_delay"));
		assertTrue(ShopTest.toast(run, "订单已提交"));
		// The order is found by its goods, so the goods name must be unique among the server's
		// orders.
		final String number = AppRun.server().bidding.orderNumberOf("家具");
		// The order total is the chosen bid.
		assertEquals(800.0, AppRun.server().bidding.orderOf(number).getDouble("total"), 0);

		// loaded: the shipper pays; the payment plug-in takes no money, the provider's notice is played here
		order(run, number, "待支付");
		AppRun.click(run.view("wuliu_details_pay"));
		ok();
		Thread.sleep(300);
		assertEquals(200, AppRun.server().bidding.orderOf(number).getInt("paymentStatus"));
		assertTrue(AppRun.server().bidding.paid(number));

		// the driver starts the transit
		as(run, DRIVER);
		order(run, number, "开始运输");
		AppRun.click(run.view("wuliu_details_start"));
		ok();
		assertTrue(state(run, number, "shippingStatus", 15));

		// the shipper confirms the unloading: the order is done
		as(run, SHIPPER);
		order(run, number, "确认卸货");
		AppRun.click(run.view("wuliu_details_submit"));
		ok();
		assertTrue(run.waitForText("卸货完成"));
		assertTrue(state(run, number, "serviceStatus", 30));

		// the driver uploads the receipt
		as(run, DRIVER);
		Activity details = order(run, number, "确认完成");
		AppRun.click(run.view("wuliu_details_goods_img"));
		takePhoto(run, details);
		ShopTest.type(run, "wuliu_details_common", "货已送到,收货人签字");
		AppRun.click(run.view("wuliu_details_submit"));
		assertTrue(run.waitForText("上传成功"));
		ok();
		assertTrue(state(run, number, "shippingStatus", 14));
		assertEquals("货已送到,收货人签字", AppRun.server().bidding.orderOf(number).getString("dropComment"));

		// the shipper sees it done and rates the driver
		as(run, SHIPPER);
		order(run, number, "已完成");
		AppRun.click(run.view("wuliu_details_go_to_rate"));
		assertNotNull(run.openWhenStarted());
		run.step("click:title_right");
		((RatingBar) run.view("send_rating_bar")).setRating(5);
		run.step("type:send_rating_msg=准时送达,服务很好");
		View send = run.view("send_rating_msg");
		// This climbs from the message field to the nearest ancestor whose parent holds
		// title_right, so the send button of the rating form is clicked. The one looked up by id
		// from the top may be another.
		while (((View) send.getParent()).findViewById(ResourceRegistry.getResourceId("R.id.title_right")) == null) {
			send = (View) send.getParent();
		}
		AppRun.click(((View) send.getParent()).findViewById(ResourceRegistry.getResourceId("R.id.title_right")));
		assertTrue(run.waitForText("评价成功"));
		long driver = AppRun.server().users.userOfPhone(DRIVER).getLong("id");
		// This is the driver's first rating, kept under "user" and the driver's id.
		assertEquals(5.0, AppRun.server().ratings.of("user", driver).get(0).getDouble("qualityRating"), 0);
	}

	/** From the home level: my orders, then the order of that number, showing the text. */
	static Activity order(AppRun run, String number, String text) throws Exception {
		// Every other screen is closed first, so "我的运单" is opened from the home screen.
		while (run.top() != run.activity) {
			run.back();
		}
		ShopTest.open(run, "我的运单");
		// The list is refreshed so it shows the order's latest state from the server.
		pull(run.top().getWindow().getDecorView());
		assertTrue(run.texts().toString(), run.waitForText("订单编号: " + number));
		Activity details = openRow(run, "订单编号: " + number);
		assertTrue(run.texts().toString(), run.waitForText(text));
		return details;
	}

	/** Pulls the screen's list down to refresh it, as a finger does. */
	static void pull(View view) {
		if (view instanceof RefreshListView) {
			long now = android.os.SystemClock.uptimeMillis();
			// A drag from y 10 to y 1500 in 100 ms, 1490 px down, is long enough to trigger the
			// refresh.
			view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
			view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 1500, 0));
			view.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 1500, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// All children are visited, so a refreshing list anywhere in the tree is pulled, a nested
		// one too.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			pull(((ViewGroup) view).getChildAt(i));
		}
	}

	/** Confirms the dialog on top. */
	static void ok() throws Exception {
		AppRun.click(ShadowDialog.getLatestDialog().findViewById(ResourceRegistry.getResourceId("R.id.ay_dialog_ok")));
	}

	/** Waits until the server's order has the value. */
	static boolean state(AppRun run, final String number, final String key, final int value) throws Exception {
		return run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				try {
					return AppRun.server().bidding.orderOf(number).getInt(key) == value;
				} catch (Exception e) {
					// met cannot throw checked exceptions, so the JSON error is rethrown
					// unchecked.
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** The screen opened the app's camera: the test plays the system camera, then the user confirms the crop. */
	static void takePhoto(AppRun run, Activity screen) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		AppRun.takePhoto(screen);
	}

	/** Leaves the screens, logs out and logs in as another user from the user centre tab. */
	static void as(AppRun run, String phone) throws Exception {
		// The logout and the tab taps need the home screen on top.
		while (run.top() != run.activity) {
			run.back();
		}
		DalratorLoginAdapter.clearCookies(RuntimeEnvironment.getApplication());
		run.tapTab(2);
		ShopTest.logIn(run, phone, "123456");
		// The callers open their entries from tab 0.
		run.tapTab(0);
	}

	/** On the route search: the city of a field, chosen in the city picker (a province, then its city). */
	static void city(Activity route, String field, String province, String city) throws Exception {
		AppRun.click(route.findViewById(ResourceRegistry.getResourceId("R.id." + field)));
		Activity picker = AppRun.openStarted();
		assertTrue(AppRun.tapText(picker, province));
		assertTrue(AppRun.tapText(picker, city));
		answer(route, picker);
	}

	/** The screen that asked for a result gets the one the finished screen gave. */
	static void answer(Activity asker, Activity answering) {
		// Only a finished screen has its final result.
		assertTrue(answering.isFinishing());
		// Each call takes the next pending request of the asker, so requests are answered in the
		// order they were started.
		ShadowActivity.IntentForResult asked = shadowOf(asker).getNextStartedActivityForResult();
		shadowOf(asker).receiveResult(asked.intent, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens what a row of a list (one that listens to its own clicks) shows. */
	static Activity openRow(AppRun run, String text) throws Exception {
		AppRun.click(ShopTest.row(run, text));
		return run.openNext();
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
		ListView rows = (ListView) run.view("wuliushijie_step1_address_list");
		Thread.sleep(550);
		// The row's position is also its id.
		rows.performItemClick(rows.getChildAt(row), row, 0);
		Activity screen = run.openNext();
		ShopTest.type(run, "suyun_address_info_province", province);
		ShopTest.type(run, "suyun_address_info_city", city);
		ShopTest.type(run, "suyun_address_info_district", district);
		ShopTest.type(run, "suyun_address_info_street", street);
		ShopTest.type(run, "suyun_address_info_name", "联系人");
		ShopTest.type(run, "suyun_address_info_phone", "13800000009");
		AppRun.click(run.view("suyun_address_info_confirm"));
		// Confirming must finish the address screen and return to the cargo form.
		assertTrue(screen.isFinishing());
		run.back();
	}
}
