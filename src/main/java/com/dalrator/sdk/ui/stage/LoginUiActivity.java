/*
 * Runs a login flow of three pages inside a ViewPager that cannot be swiped, so only button
 * listeners, back presses and setCurrentItem move between pages. onCreate builds all three pages
 * once, wires each button to a small listener holding this activity, and publishes the instance in
 * a static field. loginSuccess sets loggedIn and hides the login prompt of the top
 * UIViewAcitivity. It may also mount the pending level, then either finishes at once or, when on
 * the SMS page, stays open so the profile page can follow. Returning to page 0 after a login
 * finishes the screen, and onDestroy clears the static fields and stops the SMS button's timer.
 */
package com.dalrator.sdk.ui.stage;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.LoginInterface;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.GetCodeForSMSButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The login screen, opened whenever an action needs a logged-in user. Three
 * pages: log in with phone and password; register (or set a new password) with
 * an SMS code; complete the profile of a new user. The user agreement is shown
 * over the pages. The screen closes once the user is logged in.
 */
public class LoginUiActivity extends DalratorActivity implements LoginInterface, GetUserInfoInterface,
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
	/** Set by a caller that opens this screen from a button (not because its level needs a login). */
	public static boolean loginFromClickBtn = false;
	/** The open login screen, closed by the web login (LoginActivity) when it succeeds. */
	public static LoginUiActivity loginUiActivity;

	/**
	 * These indexes follow the order in which onCreate adds the pages, so reordering those adds
	 * means changing these values too.
	 */
	private static final int PAGE_LOGIN = 0;
	private static final int PAGE_SMS = 1;
	private static final int PAGE_INFO = 2;

	String loginId;
	String loginPsd;
	String loginSmsCode;
	String loginPsdAg;

	EditText phone;
	EditText psd;
	EditText viewpager2_phone;
	EditText viewpager2_psd;
	EditText viewpager2_psd_ag;
	EditText viewpager2_code_num;
	GetCodeForSMSButton viewpager2_getcode;
	ViewPager loginViewpager;
	/**
	 * loginSuccess reads this when the login happened on the SMS page, to decide whether the
	 * profile page follows; it starts as true.
	 */
	boolean isNewUser = true;
	/** After the SMS page: true when the user is new and completes the profile next. */
	boolean register = false;

	EditText lastName;
	EditText firstName;
	EditText displayName;
	TextView birth;
	/**
	 * The default matches the else branch of onCheckedChanged, so a profile with no choice made is
	 * sent as getSexStr("男") = "M".
	 */
	String sexChooseStr = "男";
	/**
	 * onBackPressed checks this first, so a back press closes the agreement before it moves
	 * between pages.
	 */
	boolean htmlIsShowing = false;

	private TextView titleTxt;
	private TextView smsTitle;
	private TextView smsSubmit;
	private WebView xieyiWebView;
	private RadioGroup sexGroup;
	/**
	 * Set by loginSuccess and cleared by loginUnSuccess; onPageSelected reads it to end the screen
	 * when page 0 is shown again.
	 */
	private boolean loggedIn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published before the layout is set. onDestroy clears it only while it still points here,
		// so closing an older instance does not wipe a newer one.
		loginUiActivity = this;
		setContentView(ResourceRegistry.getResourceId("R.layout.login_ui_activity"));

		View titleLayout = findViewById(ResourceRegistry.getResourceId("R.id.login_ui_title_layout"));
		titleLayout.setBackgroundColor(DalratorConfSetting.app_title_layout_color);
		titleTxt = (TextView) findViewById(ResourceRegistry.getResourceId("R.id.login_ui_title"));
		titleTxt.setTextColor(DalratorConfSetting.app_title_color);
		titleTxt.setTextSize(DalratorConfSetting.window_title_txtsize);
		ImageView back = (ImageView) findViewById(ResourceRegistry.getResourceId("R.id.login_ui_back"));
		back.setImageResource(DalratorConfSetting.app_back_icon);
		back.setOnClickListener(new LoginUiActivityBackListener(this));
		xieyiWebView = (WebView) findViewById(ResourceRegistry.getResourceId("R.id.login_ui_xieyi_web"));

		// The order of these adds fixes the page indexes: login 0, SMS 1, profile 2, matching the
		// PAGE_ constants.
		List pages = new ArrayList();
		pages.add(initLoginPage());
		pages.add(initSmsPage());
		pages.add(initInfoPage());
		// The non-swiping pager is created in code and given an id from the registry, which lets
		// Android save and restore its state, then added to fill the container.
		loginViewpager = new LockedViewPager(this);
		loginViewpager.setId(ResourceRegistry.getResourceId("R.id.login_ui_viewpager"));
		FrameLayout container = (FrameLayout) findViewById(ResourceRegistry.getResourceId("R.id.login_ui_pager_container"));
		container.addView(loginViewpager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		loginViewpager.setAdapter(new LoginPagerAdapter(pages));
		loginViewpager.setOnPageChangeListener(this);
		// Setting the listener does not report the page already shown, so this call sets the first
		// title by hand; loggedIn is still false here, so it cannot finish the screen.
		onPageSelected(PAGE_LOGIN);
	}

	private View initLoginPage() {
		View page = View.inflate(this, ResourceRegistry.getResourceId("R.layout.login_ui_page_login"), null);
		phone = (EditText) page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_phone"));
		psd = (EditText) page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_psd"));
		page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_login_btn")).setOnClickListener(
				new LoginUiActivityLoginListener(this));
		page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_register")).setOnClickListener(
				new LoginUiActivityRegisterListener(this));
		page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_sms_login")).setOnClickListener(
				new LoginUiActivitySmsLoginListener(this));
		page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_xieyi")).setOnClickListener(
				new LoginUiActivityAgreementListener(this));
		page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_web_login")).setOnClickListener(
				new WebLoginListener(this));
		return page;
	}

	private View initSmsPage() {
		View page = View.inflate(this, ResourceRegistry.getResourceId("R.layout.login_ui_page_sms"), null);
		page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_sms_back")).setOnClickListener(
				new LoginUiActivityFirstPageListener(this));
		smsTitle = (TextView) page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_sms_title"));
		viewpager2_phone = (EditText) page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_sms_phone"));
		viewpager2_code_num = (EditText) page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_sms_code"));
		viewpager2_psd = (EditText) page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_sms_psd"));
		viewpager2_psd_ag = (EditText) page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_sms_psd_ag"));
		viewpager2_getcode = (GetCodeForSMSButton) page.findViewById(ResourceRegistry
				.getResourceId("R.id.login_ui_sms_getcode"));
		viewpager2_getcode.setText("获取验证码");
		viewpager2_getcode.setSMSBtnListener(new LoginUiActivitySmsCodeListener(this));
		smsSubmit = (TextView) page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_sms_submit"));
		smsSubmit.setOnClickListener(new LoginUiActivitySmsSubmitListener(this));
		page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_sms_xieyi")).setOnClickListener(
				new LoginUiActivitySmsAgreementListener(this));
		return page;
	}

	private View initInfoPage() {
		View page = View.inflate(this, ResourceRegistry.getResourceId("R.layout.login_ui_page_info"), null);
		lastName = (EditText) page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_info_lastname"));
		firstName = (EditText) page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_info_firstname"));
		displayName = (EditText) page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_info_displayname"));
		birth = (TextView) page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_info_birth"));
		birth.setOnClickListener(new LoginUiActivityBirthListener(this));
		sexGroup = (RadioGroup) page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_info_sex"));
		sexGroup.setOnCheckedChangeListener(this);
		page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_info_submit")).setOnClickListener(
				new LoginUiActivityInfoSubmitListener(this));
		page.findViewById(ResourceRegistry.getResourceId("R.id.login_ui_info_skip")).setOnClickListener(
				new LoginUiActivityFirstPageListener(this));
		return page;
	}

	/** The SMS page registers a new user, or sets a new password for a known one. */
	final void changeViewPager2(boolean isNewUser) {
		// onPageSelected copies smsTitle into the window title, so this must run before switching
		// to the SMS page for the two titles to match.
		if (isNewUser) {
			smsTitle.setText("新用户注册");
			smsSubmit.setText("注册");
			viewpager2_psd.setHint("设置密码(至少6位)");
		} else {
			smsTitle.setText("短信验证登录");
			smsSubmit.setText("登录");
			viewpager2_psd.setHint("新密码(至少6位)");
		}
	}

	/**
	 * Clears every field of the SMS page, unlocks the phone field and stops the code button's
	 * timer, so the page starts blank for the next use.
	 */
	final void resetViewpager2() {
		viewpager2_phone.setText("");
		viewpager2_code_num.setText("");
		viewpager2_psd.setText("");
		viewpager2_psd_ag.setText("");
		viewpager2_phone.setEnabled(true);
		viewpager2_getcode.stopTimer();
	}

	/** Shows the user agreement over the pages. */
	final void showXieyi() {
		htmlIsShowing = true;
		xieyiWebView.setVisibility(View.VISIBLE);
		xieyiWebView.loadUrl("file:///android_asset/terms_of_use.html");
	}

	private void hideXieyi() {
		xieyiWebView.setVisibility(View.GONE);
		// The WebView hides at once; the runnable is posted on a Handler of the UI thread and runs
		// 200 ms later.
		new Handler().postDelayed(new LoginUiActivityHtmlHiddenRunnable(this), 200);
	}

	/** Logs in on the server's login page (LoginActivity, a WebView that closes this screen when it succeeds). */
	final void showWebLogin() {
		String url = DalratorConfSetting.CR_Web_Login_URL;
		// The URL is stored through the adapter and also passed to LoginActivity as the "weburl"
		// extra.
		DalratorLoginAdapter.saveLoginUrl(url);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("weburl", url);
		startActivity(intent);
	}

	/** The birthday picker. */
	final void showDialog() {
		Calendar c = Calendar.getInstance();
		// The picker opens on 1990-01-01 by default; Calendar months start at 0, so month 0 is
		// January.
		int year = 1990;
		int month = 0;
		int day = 1;
		// A birth text that splits into three parts is parsed: "1985-07-23" gives year 1985, month
		// 6 and day 23. Any other number of parts keeps the defaults. If a part is not a number,
		// the year becomes the current year minus 20 and the month and day keep whatever was
		// parsed before the failure, e.g. "abcd-07-23" gives month 0 and day 1.
		String[] parts = birth.getText().toString().split("-");
		if (parts.length == 3) {
			try {
				year = Integer.parseInt(parts[0]);
				month = Integer.parseInt(parts[1]) - 1;
				day = Integer.parseInt(parts[2]);
			} catch (NumberFormatException e) {
				year = c.get(Calendar.YEAR) - 20;
			}
		}
		new DatePickerDialog(this, new LoginUiActivityBirthDateSetListener(this), year, month, day).show();
	}

	/** The gender as the server stores it. */
	final String getSexStr(String sex) {
		// The constant comes first in each equals call, so a null argument falls through to ""
		// instead of throwing.
		if ("女".equals(sex)) {
			return "F";
		}
		if ("男".equals(sex)) {
			return "M";
		}
		return "";
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the female button, including -1 when the group is cleared, counts as
		// male.
		if (checkedId == ResourceRegistry.getResourceId("R.id.login_ui_info_sex_f")) {
			sexChooseStr = "女";
		} else {
			sexChooseStr = "男";
		}
	}

	@Override
	public void loginSuccess() {
		loggedIn = true;
		DalratorConfSetting.hasLogin = true;
		// Only a UIViewAcitivity on top of the stack has its module's login prompt hidden; any
		// other object on top is skipped.
		Object top = ActivityStack.peek().get();
		if (top instanceof UIViewAcitivity) {
			SpotliveModule module = ((UIViewAcitivity) top).getModuleLayout();
			if (module != null) {
				module.hideLoginUi();
			}
		}
		// The level that needed the login is mounted again only when this screen was not opened
		// from a button and all three static values exist.
		if (!loginFromClickBtn && DalratorLoginAdapter.transaction != null
				&& DalratorLoginAdapter.ayModuleUpdateInterface != null && SpotLiveEngine.instance != null) {
			SpotLiveEngine.instance.mountLevelDescription(DalratorLoginAdapter.transaction,
					DalratorLoginAdapter.ayModuleUpdateInterface);
		}
		// On the SMS page the screen stays open and register records whether the profile page
		// follows. On any other page the user info is tagged and saved, and the screen finishes.
		if (loginViewpager.getCurrentItem() == PAGE_SMS) {
			// a new user (as the SMS code request told) completes the profile next
			register = isNewUser;
		} else {
			DalratorLoginAdapter.tagEditUserInfo();
			DalratorLoginAdapter.saveUserInfo(this, null);
			finish();
		}
	}

	@Override
	public void loginUnSuccess() {
		loggedIn = false;
	}

	@Override
	public void afterGetUserInfo(String result) {
		// Skips a second finish when the screen is already closing, e.g. after loginSuccess has
		// finished it.
		if (!isFinishing()) {
			finish();
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (position == PAGE_LOGIN) {
			// After a login on the SMS page the screen stays open; coming back to page 0 by any
			// route ends it here instead of showing the login form again.
			if (loggedIn) {
				// back on the first page after logging in: the screen has done its job
				finish();
				return;
			}
			titleTxt.setText("登录");
		} else if (position == PAGE_SMS) {
			// Uses the title that changeViewPager2 last set for the SMS page.
			titleTxt.setText(smsTitle.getText());
		} else {
			titleTxt.setText("完善个人信息");
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onBackPressed() {
		// Back closes, in order: the agreement, then any page other than login (going to page 0,
		// which finishes the screen if already logged in), then the screen itself.
		if (htmlIsShowing) {
			hideXieyi();
		} else if (loginViewpager.getCurrentItem() != PAGE_LOGIN) {
			loginViewpager.setCurrentItem(PAGE_LOGIN);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer of the code button is stopped so that it does not outlive the screen.
		if (viewpager2_getcode != null) {
			viewpager2_getcode.stopTimer();
		}
		if (loginUiActivity == this) {
			loginUiActivity = null;
		}
		// Reset so that the next opening counts as one caused by a level, unless a caller sets the
		// flag again.
		loginFromClickBtn = false;
	}

	static class WebLoginListener implements View.OnClickListener {
		private final LoginUiActivity activity;

		WebLoginListener(LoginUiActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showWebLogin();
		}
	}

	/** The pages change only by the screen's buttons, not by swiping. */
	static class LockedViewPager extends ViewPager {
		LockedViewPager(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			// Returning false from both touch methods means the pager neither takes touches from
			// its children nor scrolls itself, so setCurrentItem is the only way to change pages.
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return false;
		}
	}

	static class LoginPagerAdapter extends PagerAdapter {
		private List pages;

		LoginPagerAdapter(List pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pages are built once and reused: this adds the stored view and destroyItem only
			// removes it, so the EditText fields held by the activity stay valid.
			View page = (View) pages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object returned by instantiateItem is the page view itself, so an identity
			// test is enough.
			return view == object;
		}
	}
}
