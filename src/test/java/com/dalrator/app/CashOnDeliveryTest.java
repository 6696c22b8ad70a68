package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.SpotLiveEngine;

/**
 * An order in a shop that takes cash on delivery (鑫隆家生鲜, reached by its deep link): the order is
 * confirmed in CheckOrderModule, made at CR_Shopping_Order and cancelled from my orders
 * (UserOrderListModule, UserOrderDetailsModule). Its own class: the deep link switches app
 * only as the first start of a process.
 */
@RunWith(RobolectricTestRunner.class)
public class CashOnDeliveryTest {

	/**
	 * Reset the cookies and the SecretKey the deep link switched, so later tests in the process
	 * run as this app.
	 */
	@After
	public void backToThisApp() {
		DalratorLoginAdapter.clearCookies(RuntimeEnvironment.getApplication());
		SpotLiveEngine.SecretKey = CurrentApp.MEIMEI;
	}

	@Test
	public void aCashOnDeliveryOrderIsListedAndCancelled() throws Exception {
		AppRun run = AppRun.start("xinlongjiashengxian");
		// The deep link's app is up once tab 1 reads 发现.
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return "发现".equals(r.tab(1).getText().toString());
			}
		}));
		run.tapTab(0);
		ShopTest.open(run, "生鲜超市");
		ShopTest.open(run, "有机草莓");
		ShopTest.open(run, "立即购买");
		ShopTest.logIn(run, "13800000002", "123456");
		ShopTest.address(run, "请填写联系人地址");
		run.tapText("支付宝快捷支付");
		run.tapText("货到付款");
		// The total is 44.9 only after 货到付款 is chosen in place of 支付宝快捷支付.
		assertTrue(run.texts().contains("¥44.9")); // 39.9 and 5 postage
		AppRun.click(run.view("check_order_bottom_post"));
		assertTrue(ShopTest.toast(run, "下单成功 (货到付款)"));

		ShopTest.myOrders(run, 2);
		assertTrue(run.waitForText("共1件  合计: ¥44.9"));
		String number = ShopTest.orders("13800000002", "xinlongjiashengxian").get(0).getString("number");
		ShopTest.open(run, "未付款");
		AppRun.click(run.view("title_right"));
		// The confirmation's 确定 is found by its text inside the latest dialog's window.
		AppRun.click(AppRun.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		assertTrue(ShopTest.toast(run, "订单已取消"));
		// After the cancellation, the server keeps the order with status 10, as in FreightTest.
		assertEquals(10, AppRun.server().orders.order(number).getInt("status"));
	}
}
