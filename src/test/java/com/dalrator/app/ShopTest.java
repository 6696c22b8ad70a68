package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.stub.StubServer;

/**
 * Goods, cart, checkout, payment and my orders; coupons. In this app (美美的家) an
 * order is confirmed in SubsidyOrderModule (Alipay, coupons); a shop that takes cash on
 * delivery confirms it in CheckOrderModule (CashOnDeliveryTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@After
	public void loggedOutInThisApp() {
		DalratorLoginAdapter.clearCookies(RuntimeEnvironment.getApplication());
		SpotLiveEngine.SecretKey = CurrentApp.MEIMEI;
		// the next start is a new process: the buyer is read again from the preferences
		ShoppingPeople.shoppingPeople = new ShoppingPeople();
	}

	/** Waits until the latest toast starts with the text. */
	static boolean toast(AppRun run, final String text) throws Exception {
		return run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				String shown = ShadowToast.getTextOfLatestToast();
				return shown != null && shown.startsWith(text);
			}
		}, 10000);
	}

	/** Opens the screen a tap asks for. */
	static void open(AppRun run, String text) throws Exception {
		run.tapText(text);
		run.openNext();
	}

	/** The row of a list showing the text (a row that listens to its own clicks). */
	static View row(AppRun run, String text) throws Exception {
		assertTrue(run.scrollTo(text));
		View view = AppRun.withText(run.top().getWindow().getDecorView(), text);
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	static void type(AppRun run, String id, String text) {
		((TextView) run.view(id)).setText(text);
	}

	/** On the login UI of the screen: logs in with the number and the password. */
	static void logIn(AppRun run, String phone, String password) throws Exception {
		type(run, "login_ui_phone", phone);
		type(run, "login_ui_psd", password);
		AppRun.click(run.view("login_ui_login"));
		assertTrue(toast(run, "登录成功"));
	}

	/** From the shop's level: the goods page, its quantity, into the cart, back. */
	static void intoCart(AppRun run, String goods, int quantity) throws Exception {
		open(run, goods);
		ViewGroup number = (ViewGroup) run.view("pay_details_simple_control_num");
		for (int i = 1; i < quantity; i++) {
			AppRun.click(number.getChildAt(2)); // its "+"
		}
		run.tapText("加入购物车");
		run.back();
	}

	/** From a goods page: the cart. After a login its first tap fetches the profile that buying needs. */
	static void openCart(AppRun run) throws Exception {
		if (!CurrentApp.checkUserInfo()) {
			AppRun.click(run.view("pay_details_simple_bottom_cat"));
			assertTrue(run.waitFor(new AppRun.Condition() {
				public boolean met(AppRun r) {
					return CurrentApp.checkUserInfo();
				}
			}));
		}
		AppRun.click(run.view("pay_details_simple_bottom_cat"));
		run.openNext();
	}

	/** On the order confirmation: a new delivery address (this app asks for an ID card number too). */
	static void address(AppRun run, String tap) throws Exception {
		open(run, tap);
		type(run, "edit_order_name_context", "王美");
		type(run, "edit_order_phone_context", "13800000001");
		type(run, "edit_order_address_context", "上海市长宁路1号");
		type(run, "edit_order_id_context", "310105199001011234");
		AppRun.click(run.view("title_right"));
		run.back();
	}

	/** From the tabs: my orders (the user centre is the last tab). */
	static void myOrders(AppRun run, int userTab) throws Exception {
		while (run.top() != run.activity) {
			run.back();
		}
		run.tapTab(userTab);
		open(run, "我的订单");
	}

	/** The user's orders at the server. */
	static List<JSONObject> orders(String phone, String appKey) throws Exception {
		return AppRun.server().orders.ordersOf(AppRun.server().users.userOfPhone(phone).getLong("id"), appKey);
	}

	@Test
	public void twoGoodsGoIntoTheCartAndTheirAlipayOrderStaysUnpaid() throws Exception {
		AppRun run = AppRun.start(null);
		run.tapTab(0);
		open(run, "家居商城");
		intoCart(run, "北欧布艺三人座", 2);
		intoCart(run, "实木餐桌", 1);
		open(run, "羊毛地毯");
		AppRun.click(run.view("pay_details_simple_bottom_cat"));
		logIn(run, "13800000002", "123456");
		openCart(run);
		assertTrue(run.texts().contains("合计: ¥7597.0")); // 2 x 2999 + 1599

		open(run, "结算(3)");
		address(run, "联系人地址");
		AppRun.click(run.view("subsidy_order_bottom_post"));
		assertTrue(run.waitForText("支付失败,您可以到订单列表继续支付"));
		assertEquals(1, orders("13800000002", CurrentApp.MEIMEI).size());

		myOrders(run, 4);
		assertTrue(run.waitForText("待付款"));
		assertTrue(run.texts().contains("¥7597.0"));
		AppRun.click(row(run, "待付款"));
		run.openNext();
		assertTrue(run.waitForText("去付款"));
		AppRun.click(run.view("subsidy_order_details_ok"));
		assertTrue(toast(run, "支付宝支付不可用，订单未支付"));
		assertEquals(Integer.valueOf(1), Integer.valueOf(orders("13800000002", CurrentApp.MEIMEI).get(0).getInt("status")));

		// the server cannot tell the order's state: the order is not shown
		run.back();
		StubServer.Route state = AppRun.fail("/zapp/order/state");
		try {
			AppRun.click(row(run, "待付款"));
			run.openNext();
			assertTrue(run.waitForText("订单详情获取失败"));
			assertFalse(run.texts().contains("去付款"));
		} finally {
			AppRun.server().route("/zapp/order/state", state);
		}
	}

	@Test
	public void aClaimedCouponLowersTheOrderAndIsSpent() throws Exception {
		AppRun run = AppRun.start(null);
		run.tapTab(4);
		type(run, "login_ui_phone", "13800000001");
		type(run, "login_ui_psd", "123456");
		AppRun.click(run.view("login_ui_login"));
		assertTrue(toast(run, "登录成功"));
		run.tapTab(0);
		open(run, "家居商城");
		open(run, "领优惠券");
		assertTrue(run.waitForText("已领:0张  剩余:100张"));
		run.tapText("立即领取");
		assertTrue(toast(run, "获取优惠券成功"));
		run.tapText("立即领取");
		assertTrue(toast(run, "您不能再领取优惠券了")); // one each
		open(run, "我的优惠券");
		assertTrue(run.waitForText("可使用: 1 张"));
		run.back();
		run.back();

		open(run, "北欧布艺三人座");
		run.tapText("加入购物车");
		openCart(run);
		open(run, "结算(1)");
		address(run, "联系人地址");
		assertTrue(run.waitForText("有可用的优惠券"));
		open(run, "有可用的优惠券");
		assertTrue(run.waitForText("满1000减200"));
		run.tapText("满1000减200");
		run.back();
		assertTrue(run.texts().contains("¥2799.0")); // 2999 - 200
		AppRun.click(run.view("subsidy_order_bottom_post"));
		assertTrue(run.waitForText("支付失败,您可以到订单列表继续支付"));

		myOrders(run, 4);
		assertTrue(run.waitForText("¥2799.0"));
		assertEquals(200.0, orders("13800000001", CurrentApp.MEIMEI).get(0).getDouble("off"), 0);
	}

	@Test
	public void anInvoiceWithoutATitleIsNotOrdered() throws Exception {
		AppRun run = AppRun.start(null);
		run.tapTab(0);
		open(run, "家居商城");
		open(run, "实木餐桌");
		open(run, "立即购买");
		int before = orders("13800000003", CurrentApp.MEIMEI).size();
		logIn(run, "13800000003", "123456");
		address(run, "联系人地址");
		run.tapText("不开发票");
		run.tapText("个人");
		AppRun.click(run.view("subsidy_order_bottom_post"));
		assertTrue(toast(run, "请输入发票抬头"));
		assertEquals(before, orders("13800000003", CurrentApp.MEIMEI).size());
		run.tapText("个人"); // no invoice after all
		run.tapText("不开发票");
	}

	@Test
	public void aReopenedGoodsPageShowsTheServersNewPriceOfTheChosenVariant() throws Exception {
		AppRun run = AppRun.start(null);
		run.tapTab(0);
		open(run, "家居商城");
		open(run, "羊毛地毯");
		run.back();
		// the server has changed the goods since: the phone's copy is older (米白 at 1 yuan)
		Item stored = MousekeTools.getItemFromItemId(15031L, 15003L);
		JSONObject options = new JSONObject(stored.getOptions());
		options.getJSONObject("data").getJSONObject("DT-1623-W").put("attrPrice", "1");
		stored.setOptions(options.toString());
		SpotLiveEngine.itemDao.update(stored);
		Item level = MousekeTools.getItemFromItemId(15003L, null);
		level.setChildChangedDate("0815");
		SpotLiveEngine.itemDao.update(level);

		open(run, "羊毛地毯");
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				Item item = MousekeTools.getItemFromItemId(15031L, 15003L);
				return item.getOptions().contains("899");
			}
		}));
		run.waitFor(1000);
		run.tapText("米白");
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return "899".equals(((TextView) r.view("pay_details_simple_price_current")).getText().toString());
			}
		}, 5000));
	}
}
