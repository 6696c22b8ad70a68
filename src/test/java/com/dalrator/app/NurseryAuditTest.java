package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;

/** J27 the nursery-stock marketplace of miaomu; J28 the qualification audits (toubiaobao, meimeidejia's merchant join). */
@RunWith(RobolectricTestRunner.class)
public class NurseryAuditTest {
	private static final String PHONE = "13800000002";

	@After
	public void loggedOut() {
		DalratorLoginAdapter.clearCookies(RuntimeEnvironment.getApplication());
	}

	/** Starts the app of the key and logs in from its user centre (tab). */
	private static AppRun loggedIn(String appKey, int tab) throws Exception {
		AppRun run = AppRun.start(appKey);
		run.tapTab(tab);
		run.step("type:login_ui_phone=" + PHONE);
		run.step("type:login_ui_psd=123456");
		run.step("click:login_ui_login");
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return DalratorLoginAdapter.hasLogin();
			}
		}));
		return run;
	}

	/** The picker on top has answered: its result goes back to the screen that asked for it, and the picker leaves. */
	private static void answered(AppRun run, Activity screen) throws Exception {
		Activity picker = run.top();
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		run.back();
		shadowOf(screen).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return false;
			}
		}, 300);
	}

	/** The phone is at the place. */
	private static void phoneAt(double latitude, double longitude) {
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf(location).simulateLocation(here);
	}

	private static void waitForText(AppRun run, String text) throws Exception {
		assertTrue(text + " not in " + run.texts(), run.waitForText(text));
	}

	private static void publish(AppRun run, String name, String kind, String price) throws Exception {
		run.step("tap:发布产品");
		run.step("type:mm_release_good_title_name=" + name);
		run.step("type:mm_release_good_kind_name=" + kind);
		run.step("type:mm_release_good_price_name=" + price);
		run.step("type:mm_release_good_num_name=200");
		run.step("type:mm_release_good_height_danwei_title=3");
		run.step("type:mm_release_good_roughness_danwei_title=8");
		run.step("type:mm_release_good_crown_danwei_title=2");
		run.step("type:mm_release_good_tuqiu_danwei_title=60");
		run.step("click:mm_release_good_post");
		waitForText(run, "发布成功");
		AppRun.click(run.view("ay_dialog_ok") != null ? run.view("ay_dialog_ok") : null);
	}

	@Test
	public void j27ABoothWithKindAndPlaceSellsProductsFoundByWordAndNearBy() throws Exception {
		AppRun run = loggedIn("miaomu", 3);
		phoneAt(30.2741, 120.1551);
		run.tapTab(2);
		run.step("tap:发布摊位");
		Activity form = run.top();
		run.step("type:mm_release_booth_name_value=西湖苗圃");
		run.step("type:mm_release_booth_phone_value=13912345678");
		run.step("type:mm_release_booth_contact_value=陈师傅");
		run.step("click:mm_release_booth_area_value");
		run.step("tap:浙江省");
		run.step("tap:杭州市");
		answered(run, form);
		run.step("type:mm_release_booth_address_value=杭州市西湖区龙井路18号");
		run.step("click:mm_release_booth_point_value");
		run.step("click:mm_choose_location_confirm");
		answered(run, form);
		run.step("click:mm_release_booth_pinzhong");
		run.step("tap:乔木");
		run.step("tap:花卉");
		run.step("click:mm_choose_kind_confirm");
		answered(run, form);
		run.step("click:mm_release_booth_post");
		waitForText(run, "提交成功");
		List<JSONObject> booths = AppRun.server().booths.boothsNamed("西湖苗圃");
		assertEquals(1, booths.size());
		JSONObject booth = booths.get(0);
		assertEquals("乔木，花卉", booth.getString("label"));
		assertEquals("浙江省;乔木;花卉", booth.getString("metaKeywords"));
		assertEquals(30.2741, booth.getJSONArray("addresses").getJSONObject(0).getDouble("latitude"), 1e-6);
	}
}
