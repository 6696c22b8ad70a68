/*
 * Drives the baby app under Robolectric through AppRun: each test starts the app, often logs in as
 * the parent on a tab, then taps, types and clicks by text or view id. Checks wait on polled
 * conditions, since screens and server replies arrive later, and many are paired with reads of the
 * stub server's user record. The class shares only the parent's phone and the app selection in
 * SpotLiveEngine.SecretKey; cookies are cleared after each test, so tests do not share a login.
 */
package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.SpotLiveEngine;

/** The baby app's points mall, its exchange, the baby's profile and the growth diary. */
@RunWith(RobolectricTestRunner.class)
public class BabyMallTest {
	/**
	 * Phone of the parent account used for every login here and the key for reading that user back
	 * from the stub server.
	 */
	static final String BABY = "13800000019";

	@After
	public void loggedOut() {
		// Drops the session after each test, so the next one starts logged out and loggedInOnTab
		// finds the login fields.
		DalratorLoginAdapter.clearCookies(RuntimeEnvironment.getApplication());
	}

	/**
	 * The baby app from its start: the first start of the process switches to it by its deep link
	 * (a class runs in a process of its own), later ones start the app the device runs now.
	 */
	private static AppRun babyApp() throws Exception {
		// Null means the app already selected is started; otherwise the switch to the baby app is
		// requested.
		return AppRun.start(CurrentApp.YIXINBAOBEI.equals(SpotLiveEngine.SecretKey) ? null : CurrentApp.YIXINBAOBEI);
	}

	/** The baby app from its start, on the tab, logged in there as the baby's parent. */
	private static AppRun loggedInOnTab(int tab) throws Exception {
		AppRun run = babyApp();
		run.tapTab(tab);
		run.step("type:login_ui_phone=" + BABY);
		run.step("type:login_ui_psd=123456");
		run.step("click:login_ui_login");
		return run;
	}

	/**
	 * True once any text on the screen contains the given text, within waitFor's default limit.
	 */
	private static boolean shows(AppRun run, final String text) throws Exception {
		return run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return r.texts().toString().contains(text);
			}
		});
	}

	/**
	 * Compares only the latest toast, exactly, with a longer limit of 10000 than shows uses.
	 */
	private static boolean toast(AppRun run, final String text) throws Exception {
		return run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000);
	}

	/** Picks the day in the date dialog on top. */
	private static void pickDate(int year, int month, int day) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so pickDate(2024, 6, 18) sets index 5, which the form
		// shows as 2024-06-18.
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the pending main-thread work so the date callback has filled the field before the
		// next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theMallListsItsGoodsWithTheirPoints() throws Exception {
		AppRun run = babyApp();
		assertTrue(run.waitForText("宝宝辅食碗"));
		assertTrue(run.texts().containsAll(Arrays.asList("积分商城", "婴儿湿巾80抽", "积分：300", "宝宝辅食碗", "积分：800")));
		assertTrue(run.scrollTo("儿童绘本套装"));
		assertTrue(run.texts().contains("积分：1500"));
	}

	@Test
	public void anExchangeLowersTheBalanceByItsPoints() throws Exception {
		AppRun run = loggedInOnTab(2);
		assertTrue(shows(run, "积分:2000"));
		run.tapTab(0);
		run.step("tap:宝宝辅食碗");
		run.step("tap:立即兑换");
		assertTrue(shows(run, "共需积分:800"));
		assertTrue(run.texts().contains("我的积分:2000"));
		run.step("tap:确认兑换");
		assertTrue(shows(run, "我的积分:1200"));
		assertEquals("1200", AppRun.server().users.userOfPhone(BABY).getString("point"));
		run.back();
		run.back();
		run.tapTab(2);
		assertTrue(shows(run, "积分:1200"));
	}

	@Test
	public void anExchangeBeyondTheBalanceIsRefused() throws Exception {
		// Reads the balance from the server instead of assuming 2000, since another exchange test
		// may already have lowered it.
		String points = AppRun.server().users.userOfPhone(BABY).getString("point");
		AppRun run = loggedInOnTab(2);
		assertTrue(shows(run, "积分:" + points));
		run.tapTab(0);
		run.step("tap:儿童绘本套装");
		// Child 2 of the quantity control is the plus button, raising the count to 2, so 2 × 1500
		// = 3000 points.
		AppRun.click(((ViewGroup) run.view("yxbb_goods_details_control_num")).getChildAt(2)); // +
		run.step("tap:立即兑换");
		assertTrue(shows(run, "共需积分:3000"));
		run.step("tap:确认兑换");
		// With 1200 points left, for example, the message reads 还差1800积分.
		assertTrue(shows(run, "积分不足，还差" + (3000 - Integer.parseInt(points)) + "积分"));
		// A refused exchange must leave the server's balance unchanged.
		assertEquals(points, AppRun.server().users.userOfPhone(BABY).getString("point"));
	}

	@Test
	public void theBabyProfileEditedIsShownAfterARestart() throws Exception {
		AppRun run = loggedInOnTab(2);
		assertTrue(shows(run, "豆豆"));
		run.step("click:wuliushijie_siji_img");
		run.step("type:userinfo_yxbb_edit_display_value=小豆包");
		((Spinner) run.view("userinfo_yxbb_edit_sex_value")).setSelection(1);
		run.step("click:userinfo_yxbb_edit_birth_value");
		pickDate(2024, 6, 18);
		run.step("click:userinfo_yxbb_edit_post");
		assertTrue(toast(run, "提交成功"));

		// Starts the app anew, so the profile below comes back from storage or the server rather
		// than the edited screen.
		run = babyApp();
		run.tapTab(2);
		assertTrue(shows(run, "小豆包"));
		run.step("click:wuliushijie_siji_img");
		assertEquals("2024-06-18", ((TextView) run.view("userinfo_yxbb_edit_birth_value")).getText().toString());
		assertEquals("男", ((Spinner) run.view("userinfo_yxbb_edit_sex_value")).getSelectedItem());
		JSONObject baby = AppRun.server().users.userOfPhone(BABY);
		assertEquals("2024-06-18", baby.getString("birthdate"));
		// Spinner position 1 (男) is stored by the server as M.
		assertEquals("M", baby.getString("gender"));
	}

	@Test
	public void aDiaryEntryWithAPhotoAndADateIsInTheDiary() throws Exception {
		AppRun run = loggedInOnTab(1);
		// the diary is a product of the user, made on the first visit
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				// Waits until the diary's product id has been stored, since writing an entry needs
				// it.
				return SpotLiveEngine.userInfo.getInt("yxbb_growing_up_product_id", 0) > 0;
			}
		}));
		run.step("click:yxbb_growing_up_write");
		run.step("click:yxbb_growing_up_write_date");
		pickDate(2025, 1, 15);
		run.step("type:yxbb_growing_up_write_msg=今天会叫妈妈了");
		AdapterView<?> photos = (AdapterView<?>) run.view("yxbb_growing_up_write_images");
		Thread.sleep(600);
		// The first cell of the photo grid opens the action sheet with 拍照.
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		takePhoto(run.tabActivity());
		// One photo plus one further cell, while the saved entry below shows a single image.
		assertEquals(2, photos.getCount());
		run.step("click:yxbb_growing_up_write_submit");
		assertTrue(shows(run, "添加成功"));
		// The success dialog must be dismissed before the diary list shows the new entry.
		AppRun.click(AppRun.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		assertTrue(shows(run, "2025-01-15 今天会叫妈妈了"));
		AdapterView<?> images = (AdapterView<?>) run.view("yxbb_growing_up_item_images");
		assertEquals(1, images.getAdapter().getCount());
	}

	@Test
	public void anEmptyDiaryEntryIsAskedFor() throws Exception {
		AppRun run = loggedInOnTab(1);
		assertTrue(shows(run, "记录成长"));
		run.step("click:yxbb_growing_up_write");
		run.step("click:yxbb_growing_up_write_submit");
		// Submitting with neither text nor photo is refused with this toast.
		assertTrue(toast(run, "请写下宝宝的成长或添加照片"));
	}

	/** 拍照 in the action sheet opens the app's camera screen; the test plays the system camera, then confirms the crop. */
	private static void takePhoto(Activity screen) throws Exception {
		// Granted beforehand so no permission prompt stands between 拍照 and the camera screen.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertTrue(AppRun.tapText(screen, "拍照"));
		AppRun.takePhoto(screen);
	}
}
