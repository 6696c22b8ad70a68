/*
 * These tests drive the laundry and wallet screens through AppRun and ShopTest, then check both
 * the UI texts and the fake server's stored orders and wallet records. Payment never succeeds
 * here, so each order ends on the "支付失败" message and stays unpaid. Contacts come from a stub
 * content provider that is registered before the app starts. Static state (login cookies, app key,
 * basket) is reset after every test.
 */
package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShoppingPeople;

/**
 * The laundry (净衣坊, 首页 › 净衣坊 of this app): laundry goods into the basket and the laundry
 * order with its pickup time, the account top-up with a card, contacts invited by SMS.
 * The wallet of the wuliushijie app (首页 › 我的钱包): balance, records, withdrawal to Alipay.
 */
@RunWith(RobolectricTestRunner.class)
public class LaundryWalletTest {

	/**
	 * Every piece reset here is static: a login left over, the wuliushijie key set by the wallet
	 * test, or basket goods added in one test would otherwise carry into the next.
	 */
	@After
	public void loggedOutInThisApp() {
		DalratorLoginAdapter.clearCookies(RuntimeEnvironment.getApplication());
		SpotLiveEngine.SecretKey = CurrentApp.MEIMEI;
		ShoppingPeople.shoppingPeople = new ShoppingPeople();
	}

	/** Opens the laundry from the home tab. */
	static void laundry(AppRun run) throws Exception {
		run.tapTab(0);
		ShopTest.open(run, "净衣坊");
	}

	/** Chooses the day on the date picker the view opens, then the hour on the time picker. */
	static void pickup(AppRun run, Calendar when) throws Exception {
		// Each field opens its own dialog, taken from ShadowDialog as the latest one; the value
		// counts only once the positive button is clicked. Calendar.MONTH is zero-based, as
		// DatePickerDialog expects, so it is passed unchanged.
		AppRun.click(run.view("clean_order_getdate_context"));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		AppRun.click(date.getButton(Dialog.BUTTON_POSITIVE));
		AppRun.click(run.view("clean_order_gettime_context"));
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
		AppRun.click(time.getButton(Dialog.BUTTON_POSITIVE));
	}

	@Test
	public void twoLaundryGoodsAreOrderedWithTheirPickupTime() throws Exception {
		AppRun run = AppRun.start(null);
		laundry(run);
		ShopTest.open(run, "衬衫干洗");
		run.tapText("加入洗衣篮");
		run.back();
		ShopTest.open(run, "羽绒服清洗");
		run.tapText("加入洗衣篮");
		AppRun.click(run.view("pay_details_simple_bottom_cat"));
		run.openNext();
		assertTrue(run.texts().contains("合计: ¥54.0")); // 15 + 39
		ShopTest.open(run, "结算(2)");
		assertTrue(run.texts().contains("取件时间"));
		ShopTest.logIn(run, "13800000004", "123456");
		ShopTest.address(run, "请填写取件地址");

		// The app requires the pickup to be at least one hour after ordering, so the current time
		// is refused with a toast and no order is made.
		pickup(run, Calendar.getInstance()); // now: too soon
		AppRun.click(run.view("clean_order_bottom_post"));
		assertTrue(ShopTest.toast(run, "请选择下单之后至少1小时取件"));
		// Tomorrow at 10:30 clears the one-hour rule whatever the time of day the test runs.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 10);
		tomorrow.set(Calendar.MINUTE, 30);
		pickup(run, tomorrow);
		ShopTest.type(run, "clean_order_comment_context", "衬衫不要上浆");
		AppRun.click(run.view("clean_order_bottom_post"));
		assertTrue(run.waitForText("支付失败,您可以到订单列表继续支付"));

		// Exactly one order means the refused first submit created nothing on the server.
		List<JSONObject> orders = ShopTest.orders("13800000004", CurrentApp.MEIMEI);
		assertEquals(1, orders.size());
		// Zero-padded year, month and day; the app appends the hour and minute with dashes, then a
		// space and the remark.
		String day = String.format("%1$tY-%1$tm-%1$td", tomorrow);
		assertEquals("预约时间: " + day + "-10-30 衬衫不要上浆", orders.get(0).getString("comment"));
		ShopTest.myOrders(run, 4);
		assertTrue(run.waitForText("¥54.0"));
	}

	@Test
	public void aTopUpCardOfTheSeedIsBoughtForItsPriceAndStaysUnpaid() throws Exception {
		AppRun run = AppRun.start(null);
		// Login is on the 我的 tab, index 4 in the default app.
		run.tapTab(4);
		ShopTest.logIn(run, "13800000001", "123456");
		laundry(run);
		ShopTest.open(run, "账户充值");
		AppRun.click(run.view("top_up_submit"));
		// Submitting without a card gives only this toast; no order reaches the server.
		assertTrue(ShopTest.toast(run, "请选择充值卡"));
		AppRun.click(run.view("top_up_money"));
		run.tapText("300 元"); // the seed's cards: 100, 300, 500 yuan
		AppRun.click(run.view("top_up_submit"));
		assertTrue(run.waitForText("支付失败,您可以到订单列表继续支付"));
		List<JSONObject> orders = ShopTest.orders("13800000001", CurrentApp.MEIMEI);
		// The order's total is the card's price of 260, not its face value of 300.
		assertEquals(260.0, orders.get(0).getDouble("total"), 0); // the card's price
		assertEquals(1, orders.get(0).getInt("status")); // not paid: nothing goes on the account
	}

	/** The phone's contacts, as the contacts provider answers them. */
	public static class Contacts extends ContentProvider {
		/**
		 * Returning true lets Robolectric treat the provider as ready.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone._ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER });
			cursor.addRow(new Object[] { 1, "张伟", "13900000001" });
			cursor.addRow(new Object[] { 2, "李娜", "13900000002" });
			cursor.addRow(new Object[] { 3, "王芳", "13900000003" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The provider is read-only in effect: insert returns null, and delete and update report
		 * zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void contactsAreSortedByPinyinAndTheChosenOneGetsTheInvitation() throws Exception {
		// The provider must be registered under ContactsContract.AUTHORITY before the app starts,
		// so that the app's contact query reaches it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AppRun run = AppRun.start(null);
		laundry(run);
		ShopTest.open(run, "邀请好友");
		assertTrue(run.waitForText("张伟"));
		List<String> texts = run.texts();
		// Pinyin initials L, W, Z give 李娜, 王芳, 张伟.
		assertTrue(texts.indexOf("李娜") < texts.indexOf("王芳") && texts.indexOf("王芳") < texts.indexOf("张伟"));
		run.tapText("王芳");
		assertTrue(run.texts().contains("邀请"));
		// Confirming the dialog sends the invitation; Robolectric's SmsManager shadow keeps the
		// last text, whose number and opening are checked.
		AppRun.click(ShadowDialog.getLatestDialog().findViewById(ResourceRegistry.getResourceId("R.id.ay_dialog_ok")));
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900000003", sent.getDestinationAddress());
		assertTrue(sent.getText().startsWith("净衣坊,足不出户,轻松洗衣！"));
	}

	@Test
	public void theWalletShowsTheBalanceRecordsAWithdrawalOf200AndRefuses50() throws Exception {
		// In wuliushijie the login screen is on tab 2.
		AppRun run = AppRun.start("wuliushijie");
		run.tapTab(2);
		ShopTest.logIn(run, "13800000003", "123456");
		run.tapTab(0);
		ShopTest.open(run, "我的钱包");
		// The seeded balance for this user is 1200.
		assertTrue(run.waitForText("¥1200.0"));
		assertTrue(run.texts().contains("1500.0")); // income: the balance and what was withdrawn
		ShopTest.open(run, "提现");
		ShopTest.type(run, "wlsj_2alipay_money", "50");
		ShopTest.type(run, "wlsj_2alipay_id", "li@example.com");
		ShopTest.type(run, "wlsj_2alipay_name", "李强");
		AppRun.click(run.view("wlsj_2alipay_submit"));
		// 50 is under the minimum of 100, so the app shows a dialog and makes no request; OK
		// closes it.
		assertTrue(run.waitForText("最低提现100元"));
		AppRun.click(ShadowDialog.getLatestDialog().findViewById(ResourceRegistry.getResourceId("R.id.ay_dialog_ok")));
		// Only the amount is typed again; the account and name fields keep their text.
		ShopTest.type(run, "wlsj_2alipay_money", "200");
		AppRun.click(run.view("wlsj_2alipay_submit"));
		assertTrue(run.waitForText("提现申请已成功发送"));

		long user = AppRun.server().users.userOfPhone("13800000003").getLong("id");
		// The newest withdrawal request is the last PAYREQ record.
		List<JSONObject> asked = AppRun.server().wallet.recordsOf(user, "PAYREQ");
		assertEquals("提现到支付宝 200元 (li@example.com) 处理中", asked.get(asked.size() - 1).getString("name"));
		// 1200 - 200 = 1000: the amount leaves the balance as soon as the request is made, while
		// the request is still in progress.
		assertEquals(1000.0, AppRun.server().users.userOfPhone("13800000003").getDouble("mainCredit"), 0);
		AppRun.click(ShadowDialog.getLatestDialog().findViewById(ResourceRegistry.getResourceId("R.id.ay_dialog_ok")));
		run.back();
		ShopTest.open(run, "提现记录");
		assertTrue(run.waitForText("提现到支付宝 200元 (li@example.com) 处理中"));
		// The refused 50 left no record.
		assertFalse(run.texts().contains("提现到支付宝 50元 (li@example.com) 处理中"));
	}
}
