/*
 * Robolectric tests of logging in, SMS registration, logging out, the company registration form
 * with a camera avatar, the web login, a level that needs a login, profile editing, following, and
 * the rows of the user centre. Helpers look up views by bare resource names through
 * ResourceRegistry, type and click on them, and poll with AppRun.waitFor conditions that read
 * toasts, dialogs, texts or a started activity. Results are confirmed against the stub server's
 * user store as well as the screen. After each test the cookies are cleared, and a test that
 * changed the app key has its stored levels wiped before the default key is restored.
 */
package com.dalrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalrator.sdk.adapter.DalratorFollowAdapter;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.fragment.UserInfoInterface;
import com.dalrator.sdk.ui.module.task.UploadFollowJsonToServer;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.stub.StubServer;

/** Log in / register / log out, the user centre and the profile. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

	@After
	public void loggedOutInThisApp() {
		DalratorLoginAdapter.clearCookies(RuntimeEnvironment.getApplication());
		// The wipe runs only when a test left another key set, so another app's levels are not
		// read back by the next test.
		if (!CurrentApp.MEIMEI.equals(SpotLiveEngine.SecretKey)) {
			wipeLevels();
			SpotLiveEngine.SecretKey = CurrentApp.MEIMEI;
		}
	}

	/** The levels of another app stay out of this one's (as an app switch wipes them). */
	private static void wipeLevels() {
		// clearAllData is skipped when the item DAO was never set up.
		if (SpotLiveEngine.itemDao != null) {
			MousekeTools.clearAllData();
		}
	}

	private static View view(Activity shown, String id) {
		// Callers pass bare id names such as "login_ui_phone"; the "R.id." prefix is added here
		// before ResourceRegistry resolves them.
		return shown.findViewById(ResourceRegistry.getResourceId("R.id." + id));
	}

	private static void type(Activity shown, String id, String text) {
		((TextView) view(shown, id)).setText(text);
	}

	/** Taps the row of a list that shows the text (scrolling the list to it). */
	private static void tapRow(Activity shown, String text) throws Exception {
		View root = shown.getWindow().getDecorView();
		AdapterView<?> rows = AppRun.find(root, AdapterView.class);
		// Selects one position at a time and idles the main looper so the list lays out the new
		// rows. The loop stops once the text is on screen or the positions run out; with the text
		// at position 7, it stops after selecting position 6 or 7.
		for (int p = 0; AppRun.withText(root, text) == null && p < rows.getCount(); p++) {
			rows.setSelection(p);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View row = AppRun.withText(root, text);
		// Climbs from the matching TextView to the row that is a direct child of the AdapterView,
		// because getPositionForView needs that row.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		Thread.sleep(600);
		// The position and the adapter's id for it are passed to performItemClick, so the item
		// listener gets the same arguments as a real tap.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the button of the dialog on top. */
	private static void answerDialog(String button) throws Exception {
		AppRun.click(AppRun.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button));
	}

	/** Waits until the latest toast says the text. */
	private static boolean toast(AppRun run, final String text) throws Exception {
		return run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				// An exact match, so a toast with any extra text does not count.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000);
	}

	/** Waits until the screen asked for the next one, and opens it. */
	private static Activity next(AppRun run) throws Exception {
		// A one-element array lets the anonymous condition hand the activity back; checked
		// exceptions are wrapped because met cannot throw them. If nothing opens within 10
		// seconds, null is returned.
		final Activity[] opened = new Activity[1];
		run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				try {
					opened[0] = AppRun.openStarted();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				return opened[0] != null;
			}
		}, 10000);
		return opened[0];
	}

	/** Waits until a screen opened over the tabs shows the text. */
	private static boolean shows(AppRun run, final Activity shown, final String text) throws Exception {
		return run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				// Reads the texts of the given activity, not the top one.
				return AppRun.texts(shown).contains(text);
			}
		});
	}

	/** Waits until the user centre shows the user's name. */
	private static boolean showsUser(AppRun run, final String name) throws Exception {
		return run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return name.equals(((TextView) view(r.tabActivity(), "userinfo_weidao_username")).getText().toString());
			}
		});
	}

	private static boolean loginUiShown(AppRun run) {
		// isShown is false as soon as the view or any ancestor is hidden, so this turns false once
		// a login replaces the login UI.
		return view(run.tabActivity(), "login_ui_viewpager").isShown();
	}

	/** The user centre (tab 我的) of a fresh start. */
	private static AppRun userCentre() throws Exception {
		AppRun run = AppRun.start(null);
		run.tapTab(4);
		return run;
	}

	/** On the login UI of a screen: asks an SMS code for the number and sends it with the password. */
	private static void sendCode(AppRun run, String phone, String code, String password) throws Exception {
		Activity tab = run.tabActivity();
		AppRun.click(view(tab, "login_ui_new_user"));
		type(tab, "login_ui2_phone", phone);
		AppRun.click(view(tab, "login_for_china_getcodebtn"));
		assertTrue(toast(run, "验证码已发送，请注意查收短信"));
		// A null code means the code the stub server recorded as sent to that number; any other
		// value is typed as given.
		type(tab, "login_ui2_code", code == null ? AppRun.server().users.codeSentTo(phone) : code);
		type(tab, "login_ui2_psd", password);
		type(tab, "login_ui2_psd_ag", password);
		AppRun.click(view(tab, "login_ui2_submit"));
	}

	/** On the login UI of a screen: logs in with the number and the password. */
	private static void logIn(AppRun run, String phone, String password) throws Exception {
		Activity tab = run.tabActivity();
		type(tab, "login_ui_phone", phone);
		type(tab, "login_ui_psd", password);
		// Only taps login; each caller asserts the outcome itself (toast, dialog or user name).
		AppRun.click(view(tab, "login_ui_login"));
	}

	@Test
	public void aNewNumberRegistersLogsOutAndLogsInAgainWithItsPassword() throws Exception {
		AppRun run = userCentre();
		assertTrue(loginUiShown(run));
		sendCode(run, "13912340001", null, "654321");
		assertTrue(toast(run, "登录成功"));
		// After the SMS login, the name form appears and must be submitted before the user centre
		// shows the display name.
		type(run.tabActivity(), "login_ui3_lastname", "陈");
		type(run.tabActivity(), "login_ui3_displayname", "陈家小院");
		AppRun.click(view(run.tabActivity(), "login_ui3_submit"));
		assertTrue(showsUser(run, "陈家小院"));
		assertFalse(loginUiShown(run));

		AppRun.click(view(run.tabActivity(), "userinfo_exit_layout"));
		// Logging out asks for confirmation; the login UI returns only after the dialog is
		// answered.
		answerDialog("确定");
		assertTrue(loginUiShown(run));

		// A fresh start must not show the name, so seeing it after the password login proves it
		// came back from the server.
		run = userCentre();
		assertFalse(run.texts().contains("陈家小院"));
		logIn(run, "13912340001", "654321");
		assertTrue(showsUser(run, "陈家小院"));
		assertFalse(loginUiShown(run));
	}

	@Test
	public void aWrongSmsCodeIsRefused() throws Exception {
		AppRun run = userCentre();
		sendCode(run, "13912340002", "000000", "654321");
		assertTrue(toast(run, "验证码不正确"));
		assertTrue(loginUiShown(run));
		// The refused code must also leave no user at the server.
		assertEquals(null, AppRun.server().users.userOfPhone("13912340002"));
	}

	@Test
	public void aWrongPasswordAndAnUnregisteredNumberAreTold() throws Exception {
		AppRun run = userCentre();
		logIn(run, "13800000001", "999999");
		assertTrue(run.waitForText("密码错误，请重新输入"));
		// The wrong-password dialog is dismissed before the second attempt.
		answerDialog("确定");
		logIn(run, "13912340003", "999999");
		assertTrue(run.waitForText("您还没有注册"));
		assertTrue(loginUiShown(run));
	}

	@Test
	public void theRegistrationFormTellsARegisteredNumberAndSignsUpWithAnAvatar() throws Exception {
		AppRun run = AppRun.start(null);
		run.tapTab(3);
		assertTrue(run.waitForText("送货与安装"));
		tapRow(run.tabActivity(), "企业会员注册");
		Activity form = next(run);
		((TextView) view(form, "registration_tel").findViewById(ResourceRegistry.getResourceId("R.id.registration_value"))).setText("13800000001");
		// The check button is tried first with a number that already exists, which must be refused
		// before the real sign-up.
		AppRun.click(view(form, "registration_check"));
		assertTrue(run.waitForText("此账号已经存在"));
		answerDialog("确定");

		// the avatar: the app's camera screen, the test plays the system camera
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		AppRun.click(view(form, "registration_logo"));
		Activity camera = next(run);
		// The app's camera screen starts the system capture intent; the test answers it with a 40
		// x 40 bitmap under "data", as the system camera does.
		ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, photo);
		// The camera screen's own result is then delivered to the form as the answer to the
		// request the form started.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
				shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

		String[][] fields = { { "registration_tel", "13912340004" }, { "registration_psd", "112233" },
				{ "registration_psd_again", "112233" }, { "registration_company_name", "陈氏家具" },
				{ "registration_company_address", "上海市长宁路1号" }, { "registration_email", "chen@example.com" } };
		// Each pair is a field's container id and the value typed into its inner
		// registration_value text.
		for (String[] field : fields) {
			((TextView) view(form, field[0]).findViewById(ResourceRegistry.getResourceId("R.id.registration_value"))).setText(field[1]);
		}
		AppRun.click(view(form, "registration_submit"));
		assertTrue(run.waitForText("注册成功"));
		assertEquals("陈氏家具", AppRun.server().users.userOfPhone("13912340004").getString("organizationName"));
		// The server must hold both the company name, stored as organizationName, and an avatar.
		assertTrue(AppRun.server().users.userOfPhone("13912340004").has("avatar"));
	}

	@Test
	public void theWebLoginLogsIn() throws Exception {
		AppRun run = AppRun.start(null);
		// an action that needs a login opens the login screen so
		LoginUiActivity.loginFromClickBtn = true;
		run.activity.startActivity(new Intent(run.activity, LoginUiActivity.class));
		Activity login = next(run);
		AppRun.click(view(login, "login_ui_web_login"));
		Activity web = next(run);
		WebView page = (WebView) view(web, "login_activity_webview");
		String url = shadowOf(page).getLastLoadedUrl();

		// the test plays the WebView: the page's form, posted, answers with the cookies and a redirect
		HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, get.getResponseCode());
		// Keeps only the name=value part of the session cookie, dropping attributes such as the
		// path.
		String session = get.getHeaderField("Set-Cookie").split(";")[0];
		HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		post.setRequestProperty("Cookie", session);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		post.getOutputStream().write("phone=13800000002&password=123456".getBytes("UTF-8"));
		assertEquals(302, post.getResponseCode());
		// The session cookie and every cookie set by the post go into CookieManager for the page
		// URL before the redirect is handed over, as a WebView would have stored them.
		CookieManager.getInstance().setCookie(url, session);
		for (Map.Entry<String, List<String>> header : post.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
				for (String cookie : header.getValue()) {
					CookieManager.getInstance().setCookie(url, cookie);
				}
			}
		}
		// Gives the redirect target to the page's WebViewClient, then idles the main looper so the
		// work it posts runs before the checks.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, post.getHeaderField("Location"));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(DalratorLoginAdapter.hasLogin());
		assertTrue(login.isFinishing());
		run.tapTab(4);
		assertTrue(showsUser(run, "老张木作"));
	}

	@Test
	public void aLevelThatNeedsALoginShowsItsItemsAfterTheLogin() throws Exception {
		AppRun run = AppRun.start(null);
		run.tapTab(3);
		assertTrue(run.waitForText("送货与安装"));
		tapRow(run.tabActivity(), "会员专享");
		Activity level = next(run);
		// The level itself shows the login UI until a user is logged in.
		assertTrue(view(level, "login_ui_viewpager").isShown());
		type(level, "login_ui_phone", "13800000001");
		type(level, "login_ui_psd", "123456");
		AppRun.click(view(level, "login_ui_login"));
		assertTrue(toast(run, "登录成功"));
		// After the login, the same screen hides the login UI and loads the member-only items.
		assertFalse(view(level, "login_ui_viewpager").isShown());
		assertTrue(shows(run, level, "会员专享价：实木餐桌八折"));
	}

	@Test
	public void theDisplayNameEditedIsShownAfterARestart() throws Exception {
		AppRun run = userCentre();
		logIn(run, "13800000004", "123456");
		assertTrue(showsUser(run, "家居达人"));
		AppRun.click(view(run.tabActivity(), "userinfo_weidao_img"));
		Activity edit = next(run);
		type(edit, "edit_userinfo_displayName", "家居达人小周");
		type(edit, "edit_userinfo_city", "苏州");
		// the server cannot take the edit: the user is told, and sends it again
		StubServer.Route update = AppRun.fail("/zapp/user/update");
		try {
			AppRun.click(view(edit, "title_right"));
			assertTrue(toast(run, "设置失败"));
		} finally {
			AppRun.server().route("/zapp/user/update", update);
		}
		run.waitFor(500);
		AppRun.click(view(edit, "title_right"));
		assertTrue(toast(run, "设置成功"));

		// A restart reads the profile again; both edited fields are also checked at the server.
		run = userCentre();
		assertTrue(showsUser(run, "家居达人小周"));
		assertEquals("家居达人小周", AppRun.server().users.userOfPhone("13800000004").getString("displayName"));
		assertEquals("苏州", AppRun.server().users.userOfPhone("13800000004").getString("city"));
	}

	@Test
	public void aUserFollowedIsListedUnderFollowing() throws Exception {
		// an app whose user centre is the social one (followers, following), on a device where it runs alone
		wipeLevels();
		SpotLiveEngine.SecretKey = "bihuashijie";
		AppRun run = AppRun.start(null);
		run.tapTab(2);
		logIn(run, "13800000001", "123456");
		assertTrue(toast(run, "登录成功"));
		final boolean[] followed = new boolean[1];
		// a follow button asks first whether a request for the item runs already
		assertFalse(UploadFollowJsonToServer.hasExcused(500002L));
		// The callback only flips a flag, which the condition below polls.
		DalratorFollowAdapter.sendFollowRequest(500002L, run.tabActivity(), new UserInfoInterface() {
			public void updateAdapter(String result) {
				followed[0] = true;
			}
		});
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				return followed[0];
			}
		}));
		assertTrue(DalratorFollowAdapter.hasFollowed(500002L));
		AppRun.click(view(run.tabActivity(), "tv_tab_following"));
		assertTrue(run.waitForText("老张木作"));
	}

	@Test
	public void aRowOfTheUserCentreOpensItsScreen() throws Exception {
		AppRun run = userCentre();
		logIn(run, "13800000001", "123456");
		assertTrue(showsUser(run, "小美设计师"));
		tapRow(run.tabActivity(), "用户协议");
		Activity terms = next(run);
		assertTrue(shows(run, terms, "用户协议"));

		tapRow(run.tabActivity(), "系统消息");
		assertTrue(run.waitFor(new AppRun.Condition() {
			public boolean met(AppRun r) {
				// The list's joined texts must hold the message and its reply separated by a
				// newline, so the row format matters here.
				return r.texts().toString().contains("沙发什么时候到货？\n回复: 您好，您订购的布艺沙发预计本周五送达。");
			}
		}));
	}
}
