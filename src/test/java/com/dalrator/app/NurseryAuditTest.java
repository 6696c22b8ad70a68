/*
 * Drives three apps under Robolectric against the test server: a nursery marketplace where a
 * logged-in user publishes a booth and products and then finds them by search and nearby, and two
 * qualification audits. Tests run in name order, and the @After method clears cookies, wipes
 * stored levels when the engine's dao exists, and resets the app key so the next test starts
 * logged out in this app. start waits until the app it switched to shows its tabs, while loggedIn
 * and auditForm log in with the one phone. publish, takePhoto and photo play the camera and crop
 * screens, and after each submit the test reads the server's stores of booths, users and audits.
 */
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

import java.time.Duration;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;
import com.dalrator.sdk.engine.ResourceRegistry;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

/** The nursery-stock marketplace of miaomu; the qualification audits (toubiaobao, meimeidejia's merchant join). */
@RunWith(RobolectricTestRunner.class)
// in this order (other apps first, this one last): after the nursery or the join run, a deep link to another app did not switch in the same JVM
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NurseryAuditTest {
	/**
	 * The same account phone is used for every login here and again to look the user up on the
	 * server.
	 */
	private static final String PHONE = "13800000002";

	@After
	public void loggedOutInThisApp() {
		DalratorLoginAdapter.clearCookies(RuntimeEnvironment.getApplication());
		// the levels of the app that ran stay out of the next start's (as an app switch wipes them)
		if (SpotLiveEngine.itemDao != null) {
			MousekeTools.clearAllData();
		}
		// Resetting the key makes the next test start in this app, whichever app this test
		// switched to.
		SpotLiveEngine.SecretKey = CurrentApp.MEIMEI;
	}

	/** Starts the app of the key (null: this one) and waits until its tabs show (the switch to another app ends after the start). */
	private static AppRun start(String appKey, final int tab, final String title) throws Exception {
		AppRun run = AppRun.start(appKey);
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				// The tab may not exist yet while the switch is under way, so it is null-checked
				// before its text is read; the wait ends only when the tab at that index has the
				// given title.
				return r.tab(tab) != null && title.equals(r.tab(tab).getText().toString());
			}
		}));
		// Tab 0 is shown before returning, so every caller starts from the first tab.
		run.tapTab(0);
		return run;
	}

	/** Starts the app of the key and logs in from its user centre (tab). */
	private static AppRun loggedIn(String appKey, int tab) throws Exception {
		// The user centre's tab is recognised by the title 我的 before it is tapped and the login
		// form is filled.
		AppRun run = start(appKey, tab, "我的");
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
	private static void answered(AppRun run) throws Exception {
		// Going back from the picker hands its result to the form under it; the 300 ms wait lets
		// that result arrive.
		run.back();
		run.waitFor(300);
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
		// The failure message lists the screen's texts, so a wait that misses shows what was on
		// screen instead.
		assertTrue(text + " not in " + run.texts(), run.waitForText(text));
	}

	/** Publishes a product from 我的摊位 › 发布产品 (with a photo when asked). */
	private static void publish(AppRun run, String name, String kind, String price, boolean photo) throws Exception {
		run.step("tap:发布产品");
		Activity form = run.top();
		if (photo) {
			// The click passes child 0 of the grid as its view, so the grid must have laid out
			// that child; the pause in real time comes first.
			GridView pictures = (GridView) run.view("mm_release_good_imgs");
			Thread.sleep(550);
			pictures.performItemClick(pictures.getChildAt(0), 0, 0);
			takePhoto(run, form);
		}
		run.step("type:mm_release_good_title_name=" + name);
		run.step("type:mm_release_good_kind_name=" + kind);
		run.step("type:mm_release_good_price_name=" + price);
		run.step("type:mm_release_good_num_name=200");
		run.step("type:mm_release_good_height_name=3");
		run.step("type:mm_release_good_roughness_name=8");
		run.step("type:mm_release_good_crown_name=2");
		run.step("type:mm_release_good_tuqiu_name=60");
		run.step("click:mm_release_good_post");
		// The form is left only after the success text shows, so the next publish starts again
		// from the booth screen.
		waitForText(run, "发布成功");
		run.back();
	}

	/** The action sheet's 拍照: the app's camera screen, played by the test, then the crop screen, confirmed. */
	private static void takePhoto(AppRun run, Activity screen) throws Exception {
		// Camera permission is granted before 拍照 is tapped; the looper idles 300 ms on each side,
		// so the sheet is shown before the tap and the camera screen has started after it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(AppRun.tapText(screen, "拍照"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		AppRun.takePhoto(screen);
	}

	@Test
	public void nurseryBoothWithKindAndPlaceSellsProductsFoundByWordAndNearBy() throws Exception {
		AppRun run = loggedIn("miaomu", 3);
		// The location is set after login but before the booth form, and its latitude must come
		// back in the booth's first address, to within 1e-6.
		phoneAt(30.2741, 120.1551);
		run.tapTab(2);
		run.step("tap:发布摊位");
		// the new booth's photo goes with its release
		Activity form = run.top();
		GridView pictures = (GridView) run.view("mm_release_booth_imgs");
		Thread.sleep(550);
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		takePhoto(run, form);
		run.step("type:mm_release_booth_name_value=西湖苗圃");
		run.step("type:mm_release_booth_phone_value=13912345678");
		run.step("type:mm_release_booth_contact_value=陈师傅");
		// The area picker takes the province and then the city, and answered hands the choice back
		// to the booth form.
		run.step("click:mm_release_booth_area_value");
		run.step("tap:浙江省");
		run.step("tap:杭州市");
		answered(run);
		run.step("type:mm_release_booth_address_value=杭州市西湖区龙井路18号");
		run.step("click:mm_release_booth_point_value");
		run.step("click:mm_choose_location_confirm");
		answered(run);
		// Two kinds are ticked before confirming, and both must come back in the booth's label and
		// keywords.
		run.step("click:mm_release_booth_pinzhong");
		run.step("tap:乔木");
		run.step("tap:花卉");
		run.step("click:mm_choose_kind_confirm");
		answered(run);
		run.step("click:mm_release_booth_post");
		waitForText(run, "提交成功");
		// The server record shows how the form was stored: the two kinds joined with a full-width
		// comma as the label, the province and the kinds joined with semicolons as metaKeywords,
		// and one image from the photo.
		List<JSONObject> booths = AppRun.server().booths.boothsNamed("西湖苗圃");
		assertEquals(1, booths.size());
		JSONObject booth = booths.get(0);
		assertEquals("乔木，花卉", booth.getString("label"));
		assertEquals("浙江省;乔木;花卉", booth.getString("metaKeywords"));
		assertEquals(30.2741, booth.getJSONArray("addresses").getJSONObject(0).getDouble("latitude"), 1e-6);
		assertEquals(1, booth.getJSONArray("images").length());
		run.back();

		publish(run, "红枫精品苗", "红枫", "85", true);
		publish(run, "香樟树", "香樟", "320", false);
		// Both products must be stored under the booth's id, and the first one in the server's
		// list must carry one image.
		List<JSONObject> products = AppRun.server().booths.productsOf(booth.getLong("id"));
		assertEquals(2, products.size());
		assertEquals(1, products.get(0).getJSONArray("images").length());

		run.tapTab(0);
		run.step("tap:搜索云商品");
		// Searching for 红枫 must list the first product but not the second.
		run.step("type:search_edit_header_view=红枫");
		run.step("click:search_btn");
		waitForText(run, "红枫精品苗");
		assertTrue(!run.texts().contains("香樟树"));
		run.step("tap:红枫精品苗");
		// The price typed as 85 is shown as ¥85.0 on the product page, which also names its booth.
		waitForText(run, "¥85.0");
		waitForText(run, "西湖苗圃");
		run.back();
		run.back();

		// The nearby list must show the new booth, and its page must show the address typed into
		// the form.
		run.step("tap:附近商家");
		waitForText(run, "西湖苗圃");
		run.step("tap:西湖苗圃");
		waitForText(run, "杭州市西湖区龙井路18号");
	}

	/** From 首页 › 资质审核 (toubiaobao), logged in there, on the form page with the user type chosen. */
	private static AppRun auditForm(String userType) throws Exception {
		// This app's user centre is tab 2; 资质审核 asks for a login first, so the login form is
		// filled right after tapping it.
		AppRun run = start("toubiaobao", 2, "我的");
		run.step("tap:资质审核");
		run.step("type:login_ui_phone=" + PHONE);
		run.step("type:login_ui_psd=123456");
		run.step("click:login_ui_login");
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return DalratorLoginAdapter.hasLogin();
			}
		}));
		// The info page is opened and closed with back before the form's fields are filled.
		run.step("click:audit_textView2");
		run.step("click:audit_info");
		run.back();
		// Each choice field opens a picker from its registration_txt_value view, and the option is
		// then tapped by its text on the screen on top.
		AppRun.click(run.view("audit_user_type").findViewById(ResourceRegistry.getResourceId("R.id.registration_txt_value")));
		assertTrue(AppRun.tapText(run.top(), userType));
		AppRun.click(run.view("audit_company_apply_type").findViewById(ResourceRegistry.getResourceId("R.id.registration_txt_value")));
		assertTrue(AppRun.tapText(run.top(), "初次办理"));
		String[][] fields = { { "audit_company_name", "杭州绿源园林工程有限公司" }, { "audit_company_manager", "陈建国" },
				{ "audit_company_phone", "057188886666" }, { "audit_company_address", "杭州市西湖区文三路90号" },
				{ "audit_zip_code", "310012" }, { "audit_user_name", "陈晓" },
				{ "audit_user_Id_card_number", "330106198805061234" }, { "audit_user_tel", "13912345678" },
				{ "audit_user_email", "chenxiao@example.com" },
				{ "audit_company_apply_info_registation_number", "330106000123456" },
				{ "audit_company_apply_info_code", "MA2B3C4D5" } };
		// The text fields are filled with setText on each row's registration_value view rather
		// than through typing steps.
		for (String[] field : fields) {
			((TextView) run.view(field[0]).findViewById(ResourceRegistry.getResourceId("R.id.registration_value"))).setText(field[1]);
		}
		return run;
	}

	/** Takes the photo of the slot: the app's camera screen (played by the test), then the crop screen, confirmed. */
	private static void photo(AppRun run, String slot) throws Exception {
		// The screen is captured before the slot is clicked, so the photo goes back to the form
		// and not to the screen the click opens.
		Activity screen = run.top();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		AppRun.click(run.view(slot));
		AppRun.takePhoto(screen);
	}

	@Test
	public void auditWithItsPhotosIsUnderReview() throws Exception {
		AppRun run = auditForm("新用户");
		photo(run, "take_photo_code");
		photo(run, "take_photo_license");
		photo(run, "take_photo_id_card");
		photo(run, "take_photo_last");
		AppRun.click(run.view("audit_submit_layout"));
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return "提交成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// The server must hold one audit for this user in this app, with all four photos, and the
		// user's auditState must have become 1.
		JSONObject user = AppRun.server().users.userOfPhone(PHONE);
		List<JSONObject> audits = AppRun.server().audits.auditsOf("toubiaobao", user.getLong("id"));
		assertEquals(1, audits.size());
		assertEquals(4, audits.get(0).getJSONObject("photos").length());
		assertEquals(1, user.getInt("auditState"));

		// the user centre reads the profile again: the enterprise under review; the audit opened again keeps its form closed
		run.back();
		run.tapTab(2);
		waitForText(run, "杭州绿源园林工程有限公司");
		run.tapTab(0);
		run.step("tap:资质审核");
		run.step("click:audit_textView2");
		AppRun.click(run.view("audit_user_type").findViewById(ResourceRegistry.getResourceId("R.id.registration_txt_value")));
		waitForText(run, "正在审核中,请稍后...");
	}

	@Test
	public void auditOfANewUserWithoutAllPhotosIsRefused() throws Exception {
		AppRun run = auditForm("新用户");
		photo(run, "take_photo_code");
		// With one photo out of four, the refusal toast is already there right after the click, so
		// it is read without waiting, and no audit reaches the server.
		AppRun.click(run.view("audit_submit_layout"));
		assertEquals("请按提示上传所有图片", ShadowToast.getTextOfLatestToast());
		JSONObject user = AppRun.server().users.userOfPhone(PHONE);
		assertEquals(0, AppRun.server().audits.auditsOf("toubiaobao", user.getLong("id")).size());
	}

	@Test
	public void theMerchantJoinOfThisAppNeedsItsCertificatePhoto() throws Exception {
		// This app is started with a null key and is recognised by its fourth tab's title 服务.
		AppRun run = start(null, 3, "服务");
		run.tapTab(3);
		run.step("tap:商家入驻");
		run.step("type:login_ui_phone=" + PHONE);
		run.step("type:login_ui_psd=123456");
		run.step("click:login_ui_login");
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				// The wait needs both the login and the join form's name field on screen, because
				// the form shows only after login.
				return DalratorLoginAdapter.hasLogin() && r.view("mmdj_audit_join_name").isShown();
			}
		}));
		run.step("type:mmdj_audit_join_name=林晓");
		run.step("type:mmdj_audit_phone=13912345678");
		// Submitting without the certificate photo shows the prompt for it, and the server must
		// still hold no join for this user.
		run.step("click:mmdj_audit_submit");
		waitForText(run, "请选择化妆师资格证");
		JSONObject user = AppRun.server().users.userOfPhone(PHONE);
		assertEquals(0, AppRun.server().audits.auditsOf("YOUR_SECRET_KEY", user.getLong("id")).size());
		// Once the photo is taken, the same submit succeeds and stores exactly one join, with its
		// kind and one photo.
		AppRun.click(run.view("mmdj_audit_img"));
		takePhoto(run, run.top());
		run.step("click:mmdj_audit_submit");
		waitForText(run, "资料上传成功，请等待审核结果");
		List<JSONObject> joins = AppRun.server().audits.auditsOf("YOUR_SECRET_KEY", user.getLong("id"));
		assertEquals(1, joins.size());
		assertEquals("化妆师", joins.get(0).getJSONObject("data").getString("kind"));
		assertEquals(1, joins.get(0).getJSONObject("photos").length());
	}
}
