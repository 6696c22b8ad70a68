package com.dalrator.sdk.ui.module.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.SpotliveModelHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.BackGroundViewModule;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.protocole.AyModuleUpdateInterface;
import com.dalrator.sdk.ui.module.protocole.LoginInterface;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.GetCodeForSMSButton;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The base of every screen: a view that UIViewAcitivity shows for one level
 * (AyTransaction). It holds the title bar (back, title, search, dazibao,
 * right button and icon), the content area (currentLayout for lists and
 * grids, the scrolling hasSlideCurrentLayout for forms and slide shows, a
 * "no data" text, the bottom bar underLoginUiViewLayout) and an embedded
 * login UI (phone/password login, SMS-code registration, profile page). It
 * syncs its level with the server (SpotLiveEngine.mountLevelDescription) and
 * hears updateList() when the level arrives; subclasses override the hooks.
 *
 * Z-order, bottom to top: background layer, title + content, views that
 * subclasses add to the module itself. In the content: hasSlideLayout,
 * currentLayout, no-data text, underLoginUiViewLayout, login UI.
 */
public class SpotliveModule extends FrameLayout implements AyModuleUpdateInterface, LoginInterface {

	/** Told by TelLoginTask after a login from the embedded login UI went through. */
	public interface ClearSmsLoginUiListener {
		public void clear();
	}

	public Context context;
	/** The hosting activity (the context when it is one). */
	public Activity currentActivity;
	/** The function name handed on to the product info screen. */
	public String function;
	public AyTransaction transaction;
	/** The item of this level. */
	public Item parentItem;
	/** The item in hand (this level's item until a subclass picks another). */
	public Item item;
	public String taskTag;
	public String titleName;
	public boolean mustLogin = false;
	public boolean hasMountData = false;
	public boolean isSearch = false;
	public boolean slideLayoutHasShow = false;
	public boolean dazibaoModule = false;
	/**
	 * Field initializers run before the constructor body, so buildUi() already sees this for the
	 * no-data text; a title size of 18 gives 15.
	 */
	public int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;
	/** Views that ayRecycle() releases; subclasses add theirs in clearChildMemery(). */
	public List allViewsInLayout = new ArrayList();
	public RefreshListView listView;
	public SlideViewModule slideViewModule;
	public FrameLayout.LayoutParams params;
	public FrameLayout.LayoutParams params_title;

	public LinearLayout view_layout;
	public RelativeLayout title_layout;
	public AyButton title_right_btn;
	public ImageView title_qrcode;
	public ScrollView hasSlideLayout;
	public LinearLayout hasSlideCurrentLayout;
	public LinearLayout currentLayout;
	public LinearLayout underLoginUiViewLayout;

	private TextView titleTxt;
	private ImageView backBtn;
	private ImageView searchBtn;
	private ImageView dazibaoBtn;
	private FrameLayout contentLayout;
	private LinearLayout nodataLayout;
	private TextView nodataDesc;
	private BackGroundViewModule backGroundViewModule;
	private Bundle savedInstanceState;
	private CustomProgressDialog progressDialog;
	/**
	 * Set by updateList(). startBackground() waits for it, so background images start only after
	 * the level data arrived.
	 */
	private boolean updated = false;
	/**
	 * Set by showSlide(). startSlide() does nothing until a subclass asks for a slide show.
	 */
	private boolean slideWanted = false;
	/**
	 * True only when setAndStart() mounted the level; loginSuccess() mounts again only then.
	 */
	private boolean levelMounted = false;
	/**
	 * Keeps startBackground() from starting a second timer and stopTimers() from stopping one that
	 * never started.
	 */
	private boolean bgTimerOn = false;

	// the embedded login UI, built on first showLoginUi()
	View loginUiLayout;
	View xieyiLayout;
	ViewPager loginViewpager;
	EditText phone;
	EditText psd;
	EditText viewpager2_phone;
	EditText viewpager2_code_num;
	EditText viewpager2_psd;
	EditText viewpager2_psd_ag;
	GetCodeForSMSButton viewpager2_getcode;
	TextView viewpager2_title;
	TextView viewpager2_submit;
	EditText lastName;
	EditText firstName;
	EditText displayName;
	TextView birth;
	TextView sexView;
	String loginId;
	String loginPsd;
	String loginPsdAg;
	String loginSmsCode;
	/**
	 * Stays empty until the user picks a sex on the profile page.
	 */
	String sexChooseStr = "";
	boolean isNewUser = false;
	boolean register = false;
	boolean htmlIsShowing = false;

	public SpotliveModule(Context context) {
		super(context);
		buildUi(context);
	}

	public SpotliveModule(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildUi(context);
	}

	private void buildUi(Context context) {
		this.context = context;
		// With any other context currentActivity stays null, and initSpotliveModuleUi() never
		// hides the back button.
		if (context instanceof Activity) {
			currentActivity = (Activity) context;
		}
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params_title = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				DalratorConfSetting.title_height);
		setBackgroundColor(ThemeColors.colorWhite);

		// Added before view_layout. A FrameLayout draws children in the order added, so this layer
		// stays behind the title and content.
		backGroundViewModule = new BackGroundViewModule(context);
		backGroundViewModule.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(backGroundViewModule, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		view_layout = new LinearLayout(context);
		view_layout.setOrientation(LinearLayout.VERTICAL);
		addView(view_layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		title_layout = (RelativeLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.spotlive_title_bar"), null);
		view_layout.addView(title_layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DalratorConfSetting.title_height));
		titleTxt = (TextView) findViewById(title_layout, ResourceRegistry.getResourceId("R.id.title_aylist"));
		backBtn = (ImageView) findViewById(title_layout, ResourceRegistry.getResourceId("R.id.title_share"));
		searchBtn = (ImageView) findViewById(title_layout, ResourceRegistry.getResourceId("R.id.title_search"));
		dazibaoBtn = (ImageView) findViewById(title_layout, ResourceRegistry.getResourceId("R.id.title_dazibao"));
		title_right_btn = (AyButton) findViewById(title_layout, ResourceRegistry.getResourceId("R.id.title_right"));
		title_qrcode = (ImageView) findViewById(title_layout, ResourceRegistry.getResourceId("R.id.title_qrcode"));
		backBtn.setOnClickListener(new SpotliveModuleBackListener(this));
		searchBtn.setOnClickListener(new SpotliveModuleSearchListener(this));
		dazibaoBtn.setOnClickListener(new SpotliveModuleDazibaoListener(this));
		title_qrcode.setOnClickListener(new SpotliveModuleQrCodeScanListener(this));
		// Styled here with the settings at build time; initSpotliveModuleUi() styles it again with
		// those of the running app.
		styleTitleBar();

		contentLayout = new FrameLayout(context);
		// A height of 0 with weight 1 makes the content take all the height the title bar leaves.
		view_layout.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		hasSlideLayout = new ScrollView(context);
		// Stretches hasSlideCurrentLayout to the full height when its content is shorter than the
		// screen.
		hasSlideLayout.setFillViewport(true);
		hasSlideLayout.setVisibility(View.GONE);
		hasSlideCurrentLayout = new LinearLayout(context);
		hasSlideCurrentLayout.setOrientation(LinearLayout.VERTICAL);
		hasSlideLayout.addView(hasSlideCurrentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// hasSlideLayout, currentLayout, nodataLayout, underLoginUiViewLayout and the login UI all
		// share params, so changing its fields changes every one of them.
		contentLayout.addView(hasSlideLayout, params);

		currentLayout = new LinearLayout(context);
		currentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(currentLayout, params);

		nodataLayout = new LinearLayout(context);
		nodataLayout.setGravity(Gravity.CENTER);
		nodataLayout.setVisibility(View.GONE);
		nodataDesc = new TextView(context);
		nodataDesc.setTextColor(ThemeColors.colorGray);
		nodataDesc.setTextSize(currentTxtSize);
		nodataDesc.setText(ResourceRegistry.getResourceId("R.string.module_nodata"));
		nodataLayout.addView(nodataDesc);
		contentLayout.addView(nodataLayout, params);

		underLoginUiViewLayout = new LinearLayout(context);
		underLoginUiViewLayout.setOrientation(LinearLayout.VERTICAL);
		underLoginUiViewLayout.setGravity(Gravity.BOTTOM);
		underLoginUiViewLayout.setVisibility(View.GONE);
		contentLayout.addView(underLoginUiViewLayout, params);
	}

	private void styleTitleBar() {
		title_layout.setBackgroundColor(DalratorConfSetting.app_title_layout_color);
		titleTxt.setTextColor(DalratorConfSetting.app_title_color);
		titleTxt.setTextSize(DalratorConfSetting.window_title_txtsize);
		backBtn.setImageResource(DalratorConfSetting.app_back_icon);
		// Checked after the configured colours, so the Kuaigou colours win.
		if (CurrentApp.currentAppIsKuaigou()) {
			title_layout.setBackgroundColor(ThemeColors.colorTangerine);
			titleTxt.setTextColor(ThemeColors.colorWhite);
		}
	}

	/**
	 * Called by the stage once the module is its content: applies the title
	 * settings of the running app, and hides the back button on a home tab
	 * (where it only has a use in the Kuaigou and QR-code apps).
	 */
	public void initSpotliveModuleUi() {
		// title_height is read again here, so a value set after construction takes effect.
		title_layout.getLayoutParams().height = DalratorConfSetting.title_height;
		params_title.height = DalratorConfSetting.title_height;
		styleTitleBar();
		// getParent() is non-null only for an activity embedded in another one, which is how a
		// home tab is told apart.
		boolean homeTab = currentActivity != null && currentActivity.getParent() != null;
		if (homeTab && !CurrentApp.currentAppIsKuaigou() && !CurrentApp.currentAppIsQrcode()) {
			backBtn.setVisibility(View.GONE);
		}
	}

	public void setSavedInstanceState(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
	}

	public Bundle getSavedInstanceState() {
		return savedInstanceState;
	}

	public void setTaskTag(String taskTag) {
		this.taskTag = taskTag;
	}

	/** parent.findViewById(id), for views of layouts the module inflated. */
	public View findViewById(View parent, int id) {
		if (parent == null) {
			return null;
		}
		return parent.findViewById(id);
	}

	public FragmentManager getFragmentManager() {
		// Works only when context is a FragmentActivity; any other context throws
		// ClassCastException.
		return ((FragmentActivity) context).getSupportFragmentManager();
	}

	// ------------------------------------------------------------ the level

	/** Shows the level: reads its item, then syncs it with the server (updateList() follows). */
	public void setAndStart(AyTransaction transaction) {
		// A null transaction is stored too; updateList() then only dismisses the progress dialog.
		this.transaction = transaction;
		if (transaction == null) {
			return;
		}
		// The title and title buttons come from local data first; the mount below brings the
		// server's version through updateList().
		readLevel();
		startSlide();
		Long id = transaction.getTransactionId();
		// There is no mount without an engine, for a null id, or for an id of 0 or less, so
		// updateList() never arrives from here in those cases.
		if (SpotLiveEngine.instance != null && id != null && id.longValue() > 0) {
			levelMounted = true;
			SpotLiveEngine.instance.mountLevelDescription(transaction, this);
		}
	}

	/** The level's data arrived (or changed): re-reads it. Subclasses refresh their views. */
	public void updateList() {
		// Set before startBackground(), which refuses to run until it is true.
		updated = true;
		if (transaction != null) {
			readLevel();
			startSlide();
			startBackground();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void readLevel() {
		// item is taken over only while it is null, so a subclass's choice survives re-reads. The
		// title is set only while titleName is null, so an explicit title is never replaced.
		parentItem = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		if (item == null) {
			item = parentItem;
		}
		if (titleName == null && parentItem != null) {
			setTitle(parentItem.getTitle());
		}
		Long id = transaction.getTransactionId();
		// Each button shows only while its type lookup returns at least one item, and it is
		// checked again on every update.
		searchBtn.setVisibility(MousekeTools.getItemsFromType(id, "22", 0).size() > 0 ? View.VISIBLE : View.GONE);
		dazibaoBtn.setVisibility(MousekeTools.getItemsFromType(id, "18", 0).size() > 0 ? View.VISIBLE : View.GONE);
	}

	/** True once the level was synced (updateList() ran). */
	public boolean isUpdate() {
		return updated;
	}

	/** The screen title the server gives the level. */
	public void setAyTitle(String title) {
		// null, "" and the text "null" all keep the previous title.
		if (title != null && !title.equals("") && !title.equals("null")) {
			setTitle(title);
		}
	}

	public void showProgressDialog() {
		// Created once and reused; a second call while it shows does nothing. updateList() and
		// ayRecycle() dismiss it.
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(context, 0);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/** Opens the screen of type `type` for that item (as MousekeTools.displayNextUi). */
	public void displayNextLevel(Long itemId, Long parentId, String type, String theme, Long spotLayout) {
		int nextType;
		try {
			// type is a decimal string with surrounding spaces trimmed, so " 7 " opens type 7. A
			// null or non-numeric type lands in the catch and opens nothing.
			nextType = Integer.parseInt(type.trim());
		} catch (Exception e) {
			AyLog.d("SpotliveModule", "no screen for type " + type);
			return;
		}
		MousekeTools.displayNextUi(itemId, parentId, nextType, theme, spotLayout, SpotLiveEngine.userInfo, context);
	}

	// ------------------------------------------------------------ life cycle hooks

	public void spotliveOnResume() {
		// Only a slide show that actually had images is restarted.
		if (slideViewModule != null && slideLayoutHasShow) {
			slideViewModule.startTimer();
		}
		startBackground();
		// Login is checked only for a level with mustLogin or a known item. The login UI is hidden
		// only when a login now exists, for example one made on another screen.
		if (transaction != null && (mustLogin || parentItem != null)) {
			if (DalratorLoginAdapter.needLogin(transaction, this, mustLogin)) {
				showLoginUi();
			} else if (loginUiIsShowing() && DalratorLoginAdapter.hasLogin()) {
				hideLoginUi();
			}
		}
	}

	public void spotliveOnPause() {
		stopTimers();
	}

	private void stopTimers() {
		// The slide timer is stopped every time. The background timer is stopped only if it was
		// started, and bgTimerOn is reset so the next resume can start it again.
		if (slideViewModule != null) {
			slideViewModule.stopTimer();
		}
		if (bgTimerOn) {
			backGroundViewModule.stopTimer();
			bgTimerOn = false;
		}
	}

	/** The screen goes away: stops timers, forgets the level and lets the views go. */
	public void ayRecycle() {
		// Timers stop first, so no timer touches views that are about to be emptied.
		stopTimers();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (transaction != null && SpotLiveEngine.spotliveModelHandler != null
				&& SpotliveModelHandler.transactionKeyUpdaterContainer != null) {
			SpotLiveEngine.spotliveModelHandler.unRegisterLevel(transaction);
		}
		clearChildMemery();
		for (Iterator iterator = allViewsInLayout.iterator(); iterator.hasNext();) {
			Object view = iterator.next();
			// AdapterView is skipped because its removeAllViews() throws
			// UnsupportedOperationException. Image views lose their drawable rather than being
			// removed.
			if (view instanceof ImageView) {
				((ImageView) view).setImageDrawable(null);
			} else if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
				((ViewGroup) view).removeAllViews();
			}
		}
		// Emptied so a second ayRecycle() does not work on stale entries; clearChildMemery()
		// refills it each time.
		allViewsInLayout.clear();
	}

	/** Subclasses add the views ayRecycle() should let go to allViewsInLayout. */
	public void clearChildMemery() {
		// Overrides must call super, or these three layouts are never emptied.
		allViewsInLayout.add(currentLayout);
		allViewsInLayout.add(hasSlideCurrentLayout);
		allViewsInLayout.add(underLoginUiViewLayout);
	}

	/** The back key: closes the agreement or the SMS page first; false lets the stage go back. */
	public boolean goBack() {
		// Order matters: the agreement closes before the SMS page returns to the login page. On
		// the login or profile page, false is returned.
		if (htmlIsShowing) {
			hideXieyi();
			return true;
		}
		if (loginUiIsShowing() && loginViewpager.getCurrentItem() == 1) {
			loginViewpager.setCurrentItem(0);
			return true;
		}
		return false;
	}

	/** A picked/taken image path (or another activity result) for the screen. */
	public void sendInitImageMessage(String path) {
	}

	/** A cropped image path for the screen. */
	public void sendCropImageMessage(String path) {
	}

	/** OnlyForVideoActivity: the screen turned; the module takes the new size. */
	public void screenSwitch(float width, float height) {
		// The float size is cut to whole pixels, so 1080.7 becomes 1080.
		setLayoutParams(new FrameLayout.LayoutParams((int) width, (int) height));
	}

	public void screenLandSpace() {
		title_layout.setVisibility(View.GONE);
	}

	public void screenPortrait() {
		title_layout.setVisibility(View.VISIBLE);
	}

	// ------------------------------------------------------------ title bar

	public void setTitle(String title) {
		// titleName stays null for a null title, so readLevel() may still set the level's title
		// later.
		titleName = title;
		titleTxt.setText(title == null ? "" : title);
	}

	public void hideTitle() {
		title_layout.setVisibility(View.GONE);
	}

	public void hideTitleTxt() {
		titleTxt.setVisibility(View.GONE);
	}

	public void hideBackBtn() {
		backBtn.setVisibility(View.GONE);
	}

	/** The right icon becomes the share button. */
	public void editRightBtn2Share() {
		// This replaces the QR-code scan listener set in buildUi(), so the button no longer scans
		// afterwards.
		title_qrcode.setImageResource(ResourceRegistry.getResourceId("R.drawable.shop_simple_share"));
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setEnabled(true);
		title_qrcode.setClickable(true);
		title_qrcode.setOnClickListener(new SpotliveModuleShareListener(this));
	}

	public void shareThisItem(Item item) {
		if (item == null) {
			return;
		}
		SpotLiveEngine.startShareActivity(context, String.valueOf(item.getItemId()), String.valueOf(item.getParentId()));
	}

	// ------------------------------------------------------------ content

	/** The layer behind the content (the level's background images). */
	public BackGroundViewModule getBackGroundViewModule() {
		return backGroundViewModule;
	}

	/** Lets what is behind the screen show through (a screen shown as a pop-up). */
	public void bgToTranstlate() {
		// The module itself has been white since buildUi(); the two layers above it are cleared as
		// well so nothing covers what lies behind.
		setBackgroundColor(Color.TRANSPARENT);
		backGroundViewModule.setBackgroundColor(Color.TRANSPARENT);
		view_layout.setBackgroundColor(Color.TRANSPARENT);
	}

	/** Shows the scrolling content (hasSlideCurrentLayout) with the level's slide show. */
	public void showSlide() {
		showSlidelayout();
		slideWanted = true;
		startSlide();
	}

	/** Starts the level's slide show; with true it sits in a list header, so the scrolling content stays hidden. */
	public void showSlide(boolean inListHeader) {
		if (!inListHeader) {
			showSlidelayout();
		}
		slideWanted = true;
		startSlide();
	}

	private void startSlide() {
		// A start that finds images sets slideLayoutHasShow, which blocks any further start. With
		// no images it stays false, so each updateList() tries again. A subclass must set
		// slideViewModule first.
		if (!slideWanted || slideLayoutHasShow || slideViewModule == null || transaction == null) {
			return;
		}
		slideViewModule.setAndStart(transaction, context);
		slideLayoutHasShow = slideViewModule.getBgSizeFromTransaction() > 0;
	}

	private void startBackground() {
		// Waits for updateList() and starts at most one timer. A level with no background images
		// starts none and is tried again on the next update or resume.
		if (bgTimerOn || transaction == null || !updated) {
			return;
		}
		backGroundViewModule.setAndStart(transaction, context);
		if (backGroundViewModule.getBgSizeFromTransaction() > 0) {
			backGroundViewModule.startTimer();
			bgTimerOn = true;
		}
	}

	public void showSlidelayout() {
		hasSlideLayout.setVisibility(View.VISIBLE);
	}

	public void hideSlidelayout() {
		hasSlideLayout.setVisibility(View.GONE);
	}

	public void showNodataLayout() {
		nodataLayout.setVisibility(View.VISIBLE);
	}

	public void hideNodataLayout() {
		nodataLayout.setVisibility(View.GONE);
	}

	public void setNodataDesc(String desc) {
		nodataDesc.setText(desc);
	}

	// ------------------------------------------------------------ login

	public void loginSuccess() {
		Toast.makeText(context, ResourceRegistry.getResourceId("R.string.module_login_success"), Toast.LENGTH_SHORT).show();
		// Mounts again only if setAndStart() did, so the level is fetched anew after the login.
		if (levelMounted && SpotLiveEngine.instance != null) {
			SpotLiveEngine.instance.mountLevelDescription(transaction, this);
		}
	}

	public void loginUnSuccess() {
		Toast.makeText(context, ResourceRegistry.getResourceId("R.string.module_login_failed"), Toast.LENGTH_SHORT).show();
	}

	/** The user must log in: before the profile is known, or to buy (ShopDetailsSimpleModule). */
	public void checkUserInfo() {
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			Toast.makeText(context, ResourceRegistry.getResourceId("R.string.module_userinfo_loading"), Toast.LENGTH_SHORT).show();
			DalratorLoginAdapter.tagEditUserInfo();
			DalratorLoginAdapter.saveUserInfo(context, null);
		}
	}

	private boolean loginUiIsShowing() {
		return loginUiLayout != null && loginUiLayout.getVisibility() == View.VISIBLE;
	}

	/** Covers the content with the login UI. */
	public void showLoginUi() {
		// Built on first use; the hook runs only when the login UI actually turns visible.
		if (loginUiLayout == null) {
			buildLoginUi();
		}
		if (loginUiIsShowing()) {
			return;
		}
		loginUiLayout.setVisibility(View.VISIBLE);
		afterShowLoginUi();
	}

	public void hideLoginUi() {
		// Does nothing when the login UI was never built or is already hidden.
		if (!loginUiIsShowing()) {
			return;
		}
		loginUiLayout.setVisibility(View.GONE);
		MousekeTools.hideSoftInputWindow(context);
		afterHideLoginUi();
	}

	/** Hook: the login UI was shown. */
	public void afterShowLoginUi() {
	}

	/** Hook: the login UI was hidden. */
	public void afterHideLoginUi() {
	}

	private void buildLoginUi() {
		loginUiLayout = View.inflate(context, ResourceRegistry.getResourceId("R.layout.spotlive_login_ui"), null);
		loginUiLayout.setVisibility(View.GONE);
		// Added after the other content views, so it draws above them; it is never removed
		// afterwards.
		contentLayout.addView(loginUiLayout, params);
		loginViewpager = (ViewPager) findViewById(loginUiLayout, ResourceRegistry.getResourceId("R.id.login_ui_viewpager"));
		xieyiLayout = findViewById(loginUiLayout, ResourceRegistry.getResourceId("R.id.login_ui_xieyi_layout"));
		findViewById(loginUiLayout, ResourceRegistry.getResourceId("R.id.login_ui_xieyi_close")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideXieyi();
					}
				});

		View page1 = View.inflate(context, ResourceRegistry.getResourceId("R.layout.spotlive_login_page_login"), null);
		phone = (EditText) findViewById(page1, ResourceRegistry.getResourceId("R.id.login_ui_phone"));
		psd = (EditText) findViewById(page1, ResourceRegistry.getResourceId("R.id.login_ui_psd"));
		findViewById(page1, ResourceRegistry.getResourceId("R.id.login_ui_login")).setOnClickListener(new SpotliveModulePhoneLoginListener(this));
		findViewById(page1, ResourceRegistry.getResourceId("R.id.login_ui_new_user")).setOnClickListener(new SpotliveModuleNewUserListener(this));
		findViewById(page1, ResourceRegistry.getResourceId("R.id.login_ui_forget")).setOnClickListener(new SpotliveModuleForgotPasswordListener(this));
		findViewById(page1, ResourceRegistry.getResourceId("R.id.login_ui_xieyi")).setOnClickListener(new SpotliveModuleAgreementListener(this));

		View page2 = View.inflate(context, ResourceRegistry.getResourceId("R.layout.spotlive_login_page_code"), null);
		viewpager2_title = (TextView) findViewById(page2, ResourceRegistry.getResourceId("R.id.login_ui2_title"));
		viewpager2_phone = (EditText) findViewById(page2, ResourceRegistry.getResourceId("R.id.login_ui2_phone"));
		viewpager2_code_num = (EditText) findViewById(page2, ResourceRegistry.getResourceId("R.id.login_ui2_code"));
		viewpager2_psd = (EditText) findViewById(page2, ResourceRegistry.getResourceId("R.id.login_ui2_psd"));
		viewpager2_psd_ag = (EditText) findViewById(page2, ResourceRegistry.getResourceId("R.id.login_ui2_psd_ag"));
		viewpager2_getcode = (GetCodeForSMSButton) findViewById(page2, ResourceRegistry.getResourceId("R.id.login_ui2_getcode"));
		viewpager2_getcode.setSMSBtnListener(new SpotliveModuleSmsCodeListener(this));
		viewpager2_getcode.setText(getResources().getString(ResourceRegistry.getResourceId("R.string.module_get_code")));
		viewpager2_submit = (TextView) findViewById(page2, ResourceRegistry.getResourceId("R.id.login_ui2_submit"));
		viewpager2_submit.setOnClickListener(new SpotliveModuleSmsSubmitListener(this));
		findViewById(page2, ResourceRegistry.getResourceId("R.id.login_ui2_back")).setOnClickListener(new SpotliveModuleSmsBackListener(this));
		findViewById(page2, ResourceRegistry.getResourceId("R.id.login_ui2_xieyi")).setOnClickListener(new SpotliveModuleSmsAgreementListener(this));

		View page3 = View.inflate(context, ResourceRegistry.getResourceId("R.layout.spotlive_login_page_info"), null);
		lastName = (EditText) findViewById(page3, ResourceRegistry.getResourceId("R.id.login_ui3_lastname"));
		firstName = (EditText) findViewById(page3, ResourceRegistry.getResourceId("R.id.login_ui3_firstname"));
		displayName = (EditText) findViewById(page3, ResourceRegistry.getResourceId("R.id.login_ui3_displayname"));
		sexView = (TextView) findViewById(page3, ResourceRegistry.getResourceId("R.id.login_ui3_sex"));
		sexView.setOnClickListener(new SpotliveModuleSexChooseListener(this));
		birth = (TextView) findViewById(page3, ResourceRegistry.getResourceId("R.id.login_ui3_birth"));
		birth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DatePickerDialog months count from 0, so the picker opens at 1 January 1990.
				new DatePickerDialog(context, new SpotliveModuleBirthDateListener(SpotliveModule.this), 1990, 0, 1).show();
			}
		});
		findViewById(page3, ResourceRegistry.getResourceId("R.id.login_ui3_submit")).setOnClickListener(new SpotliveModuleUserInfoSubmitListener(this));

		// This order fixes the indexes: 0 is login, 1 is SMS code and 2 is profile. goBack()
		// relies on index 1.
		List pages = new ArrayList();
		pages.add(page1);
		pages.add(page2);
		pages.add(page3);
		loginViewpager.setAdapter(new LoginPagerAdapter(pages));
		// pages change only by the buttons, not by swiping
		loginViewpager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/** Page 1 serves a new user (registration) or a known one (new password by SMS code). */
	void changeViewPager2(boolean isNewUser) {
		// register records which of the two uses the SMS page now serves.
		register = isNewUser;
		viewpager2_title.setText(ResourceRegistry.getResourceId(isNewUser ? "R.string.module_register_title"
				: "R.string.module_reset_title"));
		viewpager2_submit.setText(ResourceRegistry.getResourceId(isNewUser ? "R.string.module_register_submit"
				: "R.string.module_reset_submit"));
	}

	/** Empties page 1 and stops the SMS countdown. */
	void resetViewpager2() {
		viewpager2_phone.setText("");
		viewpager2_code_num.setText("");
		viewpager2_psd.setText("");
		viewpager2_psd_ag.setText("");
		viewpager2_getcode.stopTimer();
	}

	/** Shows the user agreement over the login UI. */
	void showXieyi() {
		// Before buildLoginUi() there is no agreement view, so this does nothing.
		if (xieyiLayout == null) {
			return;
		}
		MousekeTools.hideSoftInputWindow(context);
		xieyiLayout.setVisibility(View.VISIBLE);
		htmlIsShowing = true;
	}

	private void hideXieyi() {
		xieyiLayout.setVisibility(View.GONE);
		// the flag drops a moment later, so one back press does not also leave the screen
		postDelayed(new SpotliveModuleHtmlHiddenRunnable(this), 300);
	}

	/** Lets the user pick the sex on the profile page. */
	private void showDialog() {
		// Index 0 is male and 1 is female; which picks from this array.
		final String[] sexes = { getResources().getString(ResourceRegistry.getResourceId("R.string.module_sex_male")),
				getResources().getString(ResourceRegistry.getResourceId("R.string.module_sex_female")) };
		new AlertDialog.Builder(context).setItems(sexes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// sexChooseStr keeps the shown text, not the server code; getSexStr() converts it.
				sexChooseStr = sexes[which];
				sexView.setText(sexChooseStr);
				dialog.dismiss();
			}
		}).show();
	}

	/** The server's code of a sex: 男 → M, 女 → F. */
	private String getSexStr(String sex) {
		// Only these two exact strings match; any other text, including "" before a choice, gives
		// "".
		if ("男".equals(sex)) {
			return "M";
		} else if ("女".equals(sex)) {
			return "F";
		}
		return "";
	}

	// SpotliveModuleSexChooseListener and SpotliveModuleUserInfoSubmitListener reach the two private
	// methods above through these.
	static void showSexDialog(SpotliveModule module) {
		module.showDialog();
	}

	static String getSexStr(SpotliveModule module, String sex) {
		return module.getSexStr(sex);
	}

	/** The three pages of the login UI. */
	static class LoginPagerAdapter extends PagerAdapter {
		private final List pages;

		LoginPagerAdapter(List pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem() returns the page view itself, so identity is the match.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = (View) pages.get(position);
			// The same View instance is added each time. destroyItem() must remove it first,
			// because a view can have only one parent.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
