package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;

/**
 * Freight in the shunfengche app (reached by its deep link): a customer orders a ride (car type, the two
 * addresses, the fare of the route, Alipay that never pays), a driver on duty who sends his position
 * gets the order, the customer sees him in the order's details and on the map, a second order is
 * cancelled, and an order without a destination is refused.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the path's order; the driver's map screen, which polls, comes last
public class FreightTest {
	/**
	 * Both phones log in by turns on the same device. last() finds each one's orders by the user
	 * id of the phone.
	 */
	static final String CUSTOMER = "13900000011", DRIVER = "13900000012";
	/** 北京西站 and 北京南站: 6 km apart in a straight line. */
	static final double[] FROM = { 39.8946, 116.3213 }, TO = { 39.8654, 116.3786 };

	@After
	public void backToThisApp() {
		DalratorLoginAdapter.clearCookies(RuntimeEnvironment.getApplication());
		SpotLiveEngine.SecretKey = CurrentApp.MEIMEI;
	}

	@Test
	public void aCustomerOrdersARideAndSeesTheFareOfItsRoute() throws Exception {
		AppRun run = start();
		logIn(run, CUSTOMER);
		orderARide(run, "北京西站", "北京南站");
		// 5.9 km in a straight line: 30 for the first 5 km, 2.5 for the 6th
		assertTrue(run.waitForText("6.0公里"));
		assertTrue(run.texts().contains("约¥32.5小面包车"));
		submit(run);
		JSONObject order = last(CUSTOMER);
		assertEquals(32.5, order.getDouble("total"), 0.001);
		// supportDate is 0 until a driver takes the order.
		assertEquals(0, order.getJSONObject("shape").getLong("supportDate")); // waits for a driver
	}

	@Test
	public void aCustomerWhosePaymentFailedSubmitsAgain() throws Exception {
		AppRun run = start();
		logIn(run, CUSTOMER);
		orderARide(run, "北京西站", "北京南站");
		assertTrue(run.waitForText("6.0公里"));
		submit(run);
		final String first = last(CUSTOMER).getString("number");
		AppRun.click(run.view("suyun_order_sure_ok")); // 立即下单 again, Alipay still chosen
		// Met once the customer's newest order has another number: the second submit makes a new
		// order.
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				try {
					// last() returns null before any order exists. The exception from reading it
					// counts as "not yet".
					return !first.equals(last(CUSTOMER).getString("number"));
				} catch (Exception e) {
					return false;
				}
			}
		}));
	}

	@Test
	public void aFareEstimateShowsTheLengthOfTheRoute() throws Exception {
		AppRun run = start();
		orderARide(run, "北京西站", "北京南站");
		assertTrue(run.waitForText("6.0公里"));
		AppRun.click(run.view("suyun_order_sure_choose_pay_money")); // the fare: 车费预估
		run.openNext();
		assertTrue(run.texts().toString(), run.waitForText("5.9公里"));
		// 5.9 km is 0.9 km beyond the first 5 km, which gives the 2.5 on top of 30 in the fare
		// above.
		assertTrue(run.texts().toString(), run.texts().contains("超里程费(超出0.9公里)"));
	}

	@Test
	public void theDriverOnDutySendingHisPositionGetsTheOrderAndTheCustomerSeesHim() throws Exception {
		AppRun run = start();
		logIn(run, CUSTOMER);
		String number = orderAndLeave(run);

		// the driver: on duty, then near the pickup his phone reports where he is
		logIn(run, DRIVER);
		run.tapTab(2);
		ShopTest.open(run, "接单状态");
		AppRun.click(run.view("driver_update_startwork"));
		assertTrue(run.waitForText("停止接单"));
		// About 0.2 km from the pickup FROM: 0.0014° of latitude is about 156 m and 0.0017° of
		// longitude is about 145 m.
		at(new double[] { 39.8960, 116.3230 });
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				try {
					// optLong gives 0 while the order has no driverId. The loop waits until the
					// server assigns the order to this driver.
					return last(CUSTOMER).optLong("driverId") == AppRun.server().users.userOfPhone(DRIVER).getLong("id");
				} catch (Exception e) {
					return false;
				}
			}
		}));
		AppRun.click(run.view("driver_update_startwork")); // off duty again
		assertTrue(run.waitForText("开始接单"));
		run.back();
		ShopTest.open(run, "司机订单");
		// The driver's list is refreshed by a pull before the new order can be listed.
		pull(run, (ListView) AppRun.find(run.top().getWindow().getDecorView(), ListView.class));
		assertTrue(run.waitForText("订单编号: " + number));
		// he sets off to the pickup: the order is started
		openRow(run, "订单编号: " + number);
		assertTrue(run.waitForText("货主: 货主陈先生"));
		run.tapText("出发前往取货地: 北京西站");
		assertTrue(run.waitForText("到达取货地, 装货完成"));
		// Setting off moves the order's shippingStatus to 24 on the server.
		assertEquals(24, last(CUSTOMER).getJSONObject("shape").getInt("shippingStatus"));
		run.back();
		run.back();

		// the customer: the order's details show the driver, the map his position
		logIn(run, CUSTOMER);
		ShopTest.open(run, "我的订单");
		pull(run, (ListView) AppRun.find(run.top().getWindow().getDecorView(), ListView.class));
		assertTrue(run.waitForText("订单编号: " + number));
		openRow(run, "订单编号: " + number);
		assertTrue(run.waitForText("司机: 司机王师傅"));
		AppRun.click(run.view("suyun_service_user_map"));
		run.openNext();
		final com.amap.api.maps.MapView map = (com.amap.api.maps.MapView) AppRun.find(run.top().getWindow().getDecorView(),
				com.amap.api.maps.MapView.class);
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				// The map shows two markers. The first one is checked below against the position
				// the driver sent.
				return map.getMap().getMapScreenMarkers().size() == 2;
			}
		}));
		com.amap.api.maps.model.Marker driver = map.getMap().getMapScreenMarkers().get(0);
		assertEquals(39.8960, driver.getPosition().latitude, 1e-6);
		assertEquals(116.3230, driver.getPosition().longitude, 1e-6);
	}

	@Test
	public void theCustomerCancelsAnOrderNoDriverHasTaken() throws Exception {
		AppRun run = start();
		logIn(run, CUSTOMER);
		String number = orderAndLeave(run);
		ShopTest.open(run, "我的订单");
		pull(run, (ListView) AppRun.find(run.top().getWindow().getDecorView(), ListView.class));
		openRow(run, "订单编号: " + number);
		assertTrue(run.waitForText("取消订单"));
		AppRun.click(run.view("suyun_service_notify"));
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return r.top().isFinishing();
			}
		}));
		assertEquals(10, AppRun.server().orders.order(number).getInt("status"));
	}

	@Test
	public void anOrderWithoutADestinationIsRefused() throws Exception {
		AppRun run = start();
		chooseACar(run);
		address(run, 0, "北京西站", FROM);
		AppRun.click(run.view("suyun_order_next"));
		assertEquals("请先编辑地址", ShadowToast.getTextOfLatestToast());
		// Step 2 was never started.
		assertEquals(null, run.nextStarted());
	}

	static AppRun start() throws Exception {
		// Grant the location permissions before the start, so the app can take the fixes that at()
		// simulates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		AppRun run = AppRun.start("shunfengche");
		// The deep link's app is ready when tab 2 reads 司机. On failure, the message shows the
		// SecretKey and the screen's texts.
		boolean tabs = run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return "司机".equals(r.tab(2).getText().toString());
			}
		});
		assertTrue(SpotLiveEngine.SecretKey + " " + run.texts(), tabs);
		return run;
	}

	/** Logs in on 我的 (the user centre keeps the profile: a driver's screens ask it), back to 首页. */
	static void logIn(AppRun run, String phone) throws Exception {
		// Cookies are cleared first, so a customer and a driver can log in by turns in one test.
		DalratorLoginAdapter.clearCookies(RuntimeEnvironment.getApplication());
		run.tapTab(3);
		Activity tab = run.tabActivity();
		((TextView) tab.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_phone"))).setText(phone);
		((TextView) tab.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_psd"))).setText("123456");
		AppRun.click(tab.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_login")));
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				// The login is done once the adapter holds the user's info.
				return DalratorLoginAdapter.getUserInfoStr() != null;
			}
		}));
		run.tapTab(0);
	}

	/** Opens a row of a list (a row that listens to its own clicks). */
	static void openRow(AppRun run, String text) throws Exception {
		AppRun.click(ShopTest.row(run, text));
		run.openNext();
	}

	/** Pulls the list down and lets it go, as a finger does to refresh it. */
	static void pull(AppRun run, ListView list) throws Exception {
		// A drag from y=10 to y=1200 over 200 ms. The main looper then runs the work the release
		// started.
		long now = android.os.SystemClock.uptimeMillis();
		list.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_MOVE, 10, 1200, 0));
		list.onTouchEvent(android.view.MotionEvent.obtain(now, now + 200, android.view.MotionEvent.ACTION_UP, 10, 1200, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * The number of fixes simulated so far in the process. Each new fix is one step later.
	 */
	private static long fixes;

	/** The device is at a place now. */
	static void at(double[] place) throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(place[0]);
		here.setLongitude(place[1]);
		here.setTime(System.currentTimeMillis());
		// a minute after the last fix, as the app asks its updates (at most one a minute)
		fixes++;
		// The third fix, for example, is at 3 × 61 000 000 000 ns = 183 s, which is 61 s after the
		// second.
		here.setElapsedRealtimeNanos(fixes * 61000000000L);
		shadowOf(manager).simulateLocation(here);
	}

	/** 首页 › 叫车 › the first car type (小面包车): step 1. */
	static void chooseACar(AppRun run) throws Exception {
		run.tapTab(0);
		ShopTest.open(run, "叫车");
		ListView types = (ListView) AppRun.find(run.top().getWindow().getDecorView(), ListView.class);
		// The rows must exist first, because getChildAt(0) is null on an empty list.
		Thread.sleep(600);
		types.performItemClick(types.getChildAt(0), 0, 0);
		run.openNext();
		assertTrue(run.texts().contains("完善订单信息"));
	}

	/** Step 1 with the two addresses › step 2. */
	static void orderARide(AppRun run, String from, String to) throws Exception {
		chooseACar(run);
		address(run, 0, from, FROM);
		address(run, 1, to, TO);
		AppRun.click(run.view("suyun_order_next"));
		run.openNext();
	}

	/** Orders a ride (not paid: Alipay never pays) and goes back to 首页; the order's number. */
	static String orderAndLeave(AppRun run) throws Exception {
		orderARide(run, "北京西站", "北京南站");
		assertTrue(run.waitForText("6.0公里"));
		submit(run);
		// Three backs from step 2 lead to 首页: step 2, step 1, then the car types.
		run.back();
		run.back();
		run.back();
		return last(CUSTOMER).getString("number");
	}

	/** Edits an address of step 1, standing at the place. */
	static void address(AppRun run, int row, String street, double[] place) throws Exception {
		// The location is set before the address row opens its edit screen.
		at(place);
		AdapterView<?> list = (AdapterView<?>) run.view("suyun_order_address_list");
		Thread.sleep(600);
		list.performItemClick(list.getChildAt(row), row, 0);
		Activity step1 = run.top();
		Activity edit = AppRun.openStarted();
		((TextView) edit.findViewById(ResourceRegistry.getResourceId("R.id.suyun_address_info_street"))).setText(street);
		((TextView) edit.findViewById(ResourceRegistry.getResourceId("R.id.suyun_address_info_name"))).setText("陈先生");
		((TextView) edit.findViewById(ResourceRegistry.getResourceId("R.id.suyun_address_info_phone"))).setText("13900000011");
		edit.findViewById(ResourceRegistry.getResourceId("R.id.suyun_address_info_confirm")).performClick();
		// The edit screen's result is handed to step 1 by hand, as with the camera.
		shadowOf(step1).receiveResult(shadowOf(step1).getNextStartedActivityForResult().intent,
				shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(run.waitForText(street));
	}

	/** Step 2: Alipay, 立即下单; the order is made and Alipay does not pay it. */
	static void submit(AppRun run) throws Exception {
		AppRun.click(run.view("suyun_order_sure_choose_pay_layout"));
		run.tapText("支付宝快捷支付");
		AppRun.click(run.view("suyun_order_sure_ok"));
		assertTrue(run.waitForText("支付失败"));
	}

	/** The customer's or driver's newest order of the app, as the server keeps it. */
	static JSONObject last(String phone) throws Exception {
		long id = AppRun.server().users.userOfPhone(phone).getLong("id");
		List<JSONObject> orders = AppRun.server().freight.ordersOf("shunfengche");
		// Walk from the end of the server's list, so the last order of the phone is returned.
		for (int i = orders.size() - 1; i >= 0; i--) {
			if (orders.get(i).getLong("userId") == id) {
				return orders.get(i);
			}
		}
		// Null when the phone has no order. Callers that read it then throw, which the waiting
		// conditions treat as "not yet".
		return null;
	}
}
