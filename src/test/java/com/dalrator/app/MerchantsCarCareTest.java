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
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShoppingPeople;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

/** J21 merchants marketplace and J22 car care, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MerchantsCarCareTest {

	@After
	public void loggedOutInThisApp() {
		DalratorLoginAdapter.clearCookies(RuntimeEnvironment.getApplication());
		SpotLiveEngine.SecretKey = CurrentApp.MEIMEI;
		ShoppingPeople.shoppingPeople = new ShoppingPeople();
	}

	/** The phone stands in central Shanghai (人民广场). */
	private static void standInShanghai() {
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		here.setTime(System.currentTimeMillis());
		shadowOf(location).simulateLocation(here);
	}

	/** The row (the view whose parent is a list) that shows the text. */
	static View rowOf(AppRun run, String text) throws Exception {
		run.scrollTo(text);
		View view = find(run.top().getWindow().getDecorView(), text);
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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
		assertTrue(texts.toString(), texts.indexOf("美家家具城") >= 0 && texts.indexOf("美家家具城") < texts.indexOf("城南木作坊"));
		// a merchant's goods are rows of a list inside its row: the row takes the tap
		AppRun.click(rowOf(run, "实木书柜"));
		run.openNext();
		assertTrue(run.texts().toString(), run.texts().contains("北美白橡木 五层"));
		run.back();
		run.back();
		run.step("tap:找商家：美家家具城");
		assertTrue(run.texts().contains("美家家具城") && !run.texts().contains("城南木作坊"));
	}

	@Test
	public void choosingBrandSeriesAndModelShowsTheMatchingTires() throws Exception {
		AppRun run = AppRun.start("yangche");
		run.step("tap:选择车型");
		run.step("click:choose_car_local_current_addlayout");
		run.step("tap:朗逸");
		assertTrue(run.waitForText("1.6L 自动舒适版"));
		run.step("tap:1.6L 自动舒适版");
		// the chosen car's tyre size
		run.tapText("205/55R16");
		assertTrue(run.waitForText("米其林 浩悦 205/55R16"));
		assertTrue(run.texts().contains("马牌 CC6 205/55R16") && !run.texts().contains("米其林 浩悦 225/45R17"));
	}

	@Test
	public void anInstallOrderWithoutAShopIsRefused() throws Exception {
		AppRun run = AppRun.start("yangche");
		run.step("tap:轮胎商城");
		run.step("tap:马牌 CC6 205/55R16");
		run.step("tap:立即购买");
		AppRun.click(run.view("subsidy_installation"));
		AppRun.click(run.view("subsidy_order_bottom_post"));
		assertTrue(ShopTest.toast(run, "请选择安装门店"));
	}

	@Test
	public void anInstallOrderWithAShopAndATimeIsListedInMyOrders() throws Exception {
		AppRun run = AppRun.start("yangche");
		standInShanghai();
		run.step("tap:轮胎商城");
		run.step("tap:马牌 CC6 205/55R16");
		run.step("tap:立即购买");
		ShopTest.logIn(run, "13800000001", "123456");
		ShopTest.address(run, "联系人地址");
		AppRun.click(run.view("subsidy_installation"));
		AppRun.click(run.view("subsidy_yue_context"));
		run.openNext();
		assertTrue(run.waitForText("静安养车工坊"));
		AppRun.click(rowOf(run, "静安养车工坊"));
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
		AppRun.click(ShopTest.withText(run.top().getWindow().getDecorView(), "待付款"));
		run.openNext();
		assertTrue(run.waitForText("¥" + order.getDouble("total")));
		run.back();

		// the tyres reach the shop: the server says the order is delivered there
		order.put("status", 3);
		// an install order delivered to its shop is "not installed"
		AppRun.click(ShopTest.withText(run.top().getWindow().getDecorView(), "未安装"));
		run.openNext();
		AppRun.click(ShopTest.row(run, order.getString("number")));
		run.openNext();
		assertTrue(run.waitForText("未安装"));
		assertTrue(run.texts().contains("静安养车工坊"));
		AppRun.click(run.view("subsidy_order_details_ok"));
		assertTrue(run.waitForText("订单已完成"));
		assertEquals(4, order.getInt("status"));
	}
}
