package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyShopsModule;

/**
 * Car care (养车) from the app's start: a tyre with installation is refused without an install
 * shop, then ordered with the nearest shop and a time; it is listed in my orders and follows the
 * state the server gives it; then brand, series and model are chosen and the car's tyres shown: one
 * is bought with an install shop, and the tyre shop lists the tyres that fit the car.
 * One test: the deep link switches app only at the first start of a process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CarCareTest {

	@After
	public void backToThisApp() {
		DalratorLoginAdapter.clearCookies(RuntimeEnvironment.getApplication());
		SpotLiveEngine.SecretKey = CurrentApp.MEIMEI;
		ShoppingPeople.shoppingPeople = new ShoppingPeople();
	}

	@Test
	public void anInstallOrderNeedsAShopIsListedAndFollowsTheServerThenTheCarGetsItsTyres() throws Exception {
		AppRun run = MerchantsCarCareTest.startApp("yangche");
		MerchantsCarCareTest.standInShanghai();
		run.step("tap:轮胎商城");
		run.step("tap:马牌 CC6 205/55R16");
		run.step("tap:立即购买");
		AppRun.click(run.view("subsidy_installation"));
		// installed, but no shop chosen: refused before the login
		AppRun.click(run.view("subsidy_order_bottom_post"));
		assertTrue(ShopTest.toast(run, "请选择安装门店"));
		assertEquals(0, ShopTest.orders("13800000001", "yangche").size());

		ShopTest.logIn(run, "13800000001", "123456");
		ShopTest.address(run, "联系人地址");
		AppRun.click(run.view("subsidy_yue_context"));
		run.openNext();
		assertTrue(run.waitForText("静安养车工坊"));
		AppRun.click(MerchantsCarCareTest.rowOf(run, "静安养车工坊"));
		run.back();
		assertTrue(run.texts().contains("静安养车工坊"));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		AppRun.click(run.view("subsidy_getdate_context"));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		AppRun.click(date.getButton(DialogInterface.BUTTON_POSITIVE));
		AppRun.click(run.view("subsidy_gettime_context"));
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(10, 30);
		AppRun.click(time.getButton(DialogInterface.BUTTON_POSITIVE));
		AppRun.click(run.view("subsidy_order_bottom_post"));
		assertTrue(run.waitForText("支付失败,您可以到订单列表继续支付"));
		JSONObject order = ShopTest.orders("13800000001", "yangche").get(0);
		assertEquals("静安养车工坊", order.getJSONObject("booth").getString("name"));

		while (run.top() != run.activity) {
			run.back();
		}
		run.tapTab(2);
		// the order shortcuts sit in the head of the user centre's list
		AppRun.click(AppRun.withText(run.top().getWindow().getDecorView(), "待付款"));
		run.openNext();
		assertTrue(run.waitForText("¥" + order.getDouble("total")));
		run.back();

		// the tyres reach the shop: the server says the order is delivered there
		order.put("status", 3);
		// an install order delivered to its shop is "not installed"
		AppRun.click(AppRun.withText(run.top().getWindow().getDecorView(), "未安装"));
		run.openNext();
		AppRun.click(ShopTest.row(run, order.getString("number")));
		run.openNext();
		assertTrue(run.waitForText("未安装"));
		assertTrue(run.texts().contains("静安养车工坊"));
		// 导航 leads to the shop
		AppRun.click(run.view("subsidy_order_details_map"));
		Intent navi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(31.2310, navi.getDoubleExtra("naviEndLatKey", 0), 0);
		assertEquals(121.4740, navi.getDoubleExtra("naviEndLonKey", 0), 0);
		AppRun.click(run.view("subsidy_order_details_ok"));
		assertTrue(run.waitForText("订单已完成"));
		assertEquals(4, order.getInt("status"));

		// the car: brand 大众, series 朗逸, model 1.6L 自动舒适版; its tyres
		while (run.top() != run.activity) {
			run.back();
		}
		run.tapTab(0);
		run.step("tap:选择车型");
		run.step("click:choose_car_local_current_addlayout");
		run.step("tap:朗逸");
		assertTrue(run.waitForText("1.6L 自动舒适版"));
		run.step("tap:1.6L 自动舒适版");
		// the chosen car's tyre size
		run.tapText("205/55R16");
		assertTrue(run.waitForText("米其林 浩悦 205/55R16"));
		assertTrue(run.texts().contains("马牌 CC6 205/55R16") && !run.texts().contains("米其林 浩悦 225/45R17"));
		// a brand narrows the list; 全部 (all) shows every tyre again
		run.step("click:choose_tirekind_price_brand");
		run.step("tap:米其林");
		assertTrue(run.texts().toString(), run.texts().contains("米其林 浩悦 205/55R16") && !run.texts().contains("马牌 CC6 205/55R16"));
		run.step("click:choose_tirekind_price_brand");
		run.step("tap:全部");
		assertTrue(run.texts().toString(), run.texts().contains("米其林 浩悦 205/55R16") && run.texts().contains("马牌 CC6 205/55R16"));

		// a tyre of the list opens itself, the last one too (the list's first row is its refresh header)
		run.tapText("米其林 浩悦 205/55R16");
		run.openNext();
		assertTrue(run.texts().toString(), run.texts().contains("品牌: 米其林"));
		run.back();
		run.tapText("马牌 CC6 205/55R16");
		run.openNext();
		assertTrue(run.texts().toString(), run.texts().contains("品牌: 马牌"));
		// bought now: its order takes an install shop
		run.step("tap:立即购买");
		AppRun.click(run.view("subsidy_installation"));
		// the shop list opened above was left without being destroyed: a phone's back recycles it
		SubsidyShopsModule.idSet = SubsidyShopsModule.tagSet = "";
		AppRun.click(run.view("subsidy_yue_context"));
		run.openNext();
		assertTrue(run.texts().toString(), run.waitForText("徐汇轮胎服务中心"));
		AppRun.click(MerchantsCarCareTest.rowOf(run, "徐汇轮胎服务中心"));
		run.back();
		assertTrue(run.texts().toString(), run.texts().contains("马牌 CC6 205/55R16") && run.texts().contains("徐汇轮胎服务中心"));

		// the tyre shop lists the tyres that fit the chosen car
		while (run.top() != run.activity) {
			run.back();
		}
		run.step("tap:轮胎商城");
		assertTrue(run.waitForText("马牌 CC6 205/55R16"));
		assertTrue(run.texts().contains("米其林 浩悦 205/55R16") && !run.texts().contains("米其林 浩悦 225/45R17"));
	}
}
