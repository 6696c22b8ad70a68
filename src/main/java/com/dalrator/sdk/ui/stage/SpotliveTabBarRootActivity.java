/*
 * Builds and runs the app's root screen: a TabHost of up to five tabs driven by a RadioGroup,
 * shown behind a start-up image while the engine, server host and home-page items load. onCreate
 * sets up the engine, host timer, start image and default buttons. Once the engine reports through
 * updateList, the home items are read and capped at five, and each one becomes a radio button, a
 * tab intent and an icon loaded off the UI thread. Shared static state (TabHost, display metrics,
 * icon map, reload flag, switch counter) lets static helpers such as reload rebuild the tabs on
 * the live instance. Selection changes go through a message handler that recolours buttons and
 * saves the chosen item to "next_ui" preferences.
 */
package com.dalrator.sdk.ui.stage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.CrashApplication;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.items.ServerDataSynchroHandler;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Switch_App;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.handler.ServerDataFromQrcode;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.HomeTabBarDrawable;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.system.DalratorTimer;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.protocole.AyModuleUpdateInterface;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.GetCurrentHostTask;
import com.dalrator.sdk.ui.module.task.GetGuodutuTask;
import com.dalrator.sdk.ui.stage.base.BaseTabActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpPost;

public class SpotliveTabBarRootActivity extends BaseTabActivity implements
		RadioGroup.OnCheckedChangeListener, AyModuleUpdateInterface {

	static final String TAG = SpotliveTabBarRootActivity.class
			.getSimpleName();
	public static DisplayMetrics dm;
	private static TabHost mHost;
	private static SpotliveTabBarRootActivity main;
	/**
	 * Tab cap: cutMoreItems trims the item list to this many, matching the five radio buttons and
	 * the five intent fields.
	 */
	private static final int mostSize = 5;
	private static TabWidget tabWidget;
	private RadioButton radioButton_first, radioButton_second,
			radioButton_third, radioButton_fourth, radioButton_fifth;
	private LinearLayout isFullLayout;
	/**
	 * Set true once items have arrived and the start image is hidden; reset to false on create and
	 * in reset().
	 */
	public static boolean homePagePictureHasDimiss = false;
	/**
	 * Suffix added to every tab tag, so tabs built after a switch get new tags: "ONE0" before a
	 * changeSwitch call, "ONE1" after it.
	 */
	private static int switchAppState;
	static AyTransaction transaction;
	private SpotliveImageView siv_donghuatupian;
	private static String tag;
	private Intent intent_0;
	private Intent intent_1;
	private Intent intent_2;
	private Intent intent_3;
	private Intent intent_4;
	private GetGuodutuTask ayfo;
	private Bitmap bit;
	private ImageView full_img;
	private DalratorTimer dalratorTimer;
	private TimerTask task;
	private Bitmap bm_diyici;
	private SpotliveBitmap webImage;
	/**
	 * Set by reload() and consumed in updateList, which then clears the old tabs and dismisses
	 * reloadDialog instead of starting the host timer.
	 */
	private static boolean reload = false;
	private static CustomProgressDialog reloadDialog;
	private StartSwitchAppTask appTask;
	/**
	 * Static map from item id to HomeTabBarDrawable, filled by InitTabHost and read by
	 * setRadioBtnTextColor to swap selected and unselected icons.
	 */
	public static Map tabBarDrawables;
	/**
	 * Static handler created at class load and shared by all instances, unlike updateTabBar, which
	 * is created per instance.
	 */
	public static Handler updateDate = new SpotliveTabBarRootActivityUpdateDialogHandler();

	/**
	 * Marks a reload, clears every pending BaseTask, restarts the engine on the current instance
	 * with its stored task tag, then mounts the home-level transaction built in startAmin. Both
	 * main and transaction must already be set by onCreate.
	 */
	static void reload(CustomProgressDialog progressD) {
		reload = true;
		reloadDialog = progressD;
		BaseTask.deleteAllTask();
		SpotLiveEngine.instance.start(main, tag);
		SpotLiveEngine.instance.mountLevelDescription(transaction, main);
	}

	/**
	 * Shared listener object through which a reload is requested, passing the progress dialog that
	 * updateList later dismisses.
	 */
	public static OnReloadListener onReloadListener = new SpotliveTabBarRootActivityReloadListener();

	public static interface OnReloadListener {
		public void onReload(CustomProgressDialog progressD);
	}

	private int tabhost_text_size;
	/**
	 * Home items shown as tabs; replaced by initItemList and cut to five items by cutMoreItems, so
	 * index N matches tab N and radio button N.
	 */
	private List myNewsList = new ArrayList();
	private List radioButtons;
	private List radioBtnList;
	private RadioGroup radioderGroup;

	boolean isUpdata = false;

	/**
	 * Index of the selected tab. InitTabHost and onResume read it to decide which button gets the
	 * selected look.
	 */
	private int key = 0;
	/**
	 * Index whose button was last painted as selected; -1 means nothing painted yet, which makes
	 * setRadioBtnTextColor take its first-time branch.
	 */
	private int lastPosition = -1;

	/**
	 * Increments the tag suffix so that tabs built by the next initUi do not reuse the tags of
	 * cleared tabs.
	 */
	static void changeSwitch() {
		switchAppState++;
	}

	public static int getScreenWidth() {
		return dm.widthPixels;
	}

	public static int getScreenHeight() {
		return dm.heightPixels;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Screen metrics and the tab text size must be read before any view is sized. The engine
		// is created only if absent and is then started with this activity's task tag.
		super.onCreate(savedInstanceState);
		setParameter();
		// checkGoogleMapClass returns 0. initHostFromLang may overwrite map_state when no stored
		// host exists.
		DalratorConfSetting.map_state = checkGoogleMapClass();
		if (SpotLiveEngine.instance == null) {
			SpotLiveEngine.instance = new SpotLiveEngine(this);
		}
		SpotLiveEngine.instance.start(this, taskTag);
		tag = taskTag;
		main = this;
		initHostFromSharedPreferences();
		startCheckUpdateFastHostTimer();

		if (SpotLiveEngine.instance == null) {
			MousekeTools.startDalrator(SpotliveTabBarRootActivity.this);
			this.finish();
		} else {
			// The resource registry is filled only when empty, so a second creation in the same
			// process does not mount the R class again.
			if (ResourceRegistry.size() == 0) {
				ResourceRegistry
						.mountRessources("com.dalrator.apps.meimeidejia.R");
			}
			CrashApplication.getInstance().addActivity(
					SpotliveTabBarRootActivity.this);
			setContentView(ResourceRegistry
					.getId("R.layout.com_bjrn_spotlive_foundation_activity_spotlivemainactivity_maintabhost"));
			// Order matters: startAmin sets the transaction and start image, findHost must run
			// before findAndSetRadioButtons and setTabHostBg, and the radio group found here is
			// used later by updateList.
			homePagePictureHasDimiss = false;
			startAmin();
			findHost();
			findAndSetRadioButtons();
			setTabHostBg();
			GetCurrentHostTask.showSwitchDialog(this);
			initCookies();
		}
	}

	private void initCookies() {
		initCookiesOnAPPstart(this);
		SpotLiveEngine.instance.mountGpsAdapter(this);
	}

	/**
	 * Cancels only when both timer and task exist, then nulls them, so repeated calls do nothing.
	 */
	final void stopCheckUpdateFastHostTimer() {
		AyLog.d(TAG, "关闭计时器");
		if (dalratorTimer != null && task != null) {
			dalratorTimer.cancel();
			dalratorTimer = null;
			task.cancel();
			task = null;
		}
	}

	/**
	 * Reads the fastest host stored by GetCurrentHostTask. An empty or null value makes
	 * initHostFromLang pick a host from the saved or device language first.
	 */
	private void initHostFromSharedPreferences() {
		String currentHost = GetCurrentHostTask
				.getCurrentFastHost(getApplicationContext());
		if (currentHost == null || "".equals(currentHost)) {
			initHostFromLang();
		}
		MousekeTools.initInterfaceWithNewHost(currentHost);
	}

	/**
	 * Constant 0; onCreate writes it into DalratorConfSetting.map_state.
	 */
	private int checkGoogleMapClass() {
		return 0;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Catches only the first ACTION_DOWN of BACK (repeat count 0), so holding the key does not
		// trigger the exit logic again; other keys pass to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			showExitDialog();
			return true;
		} else
			return super.dispatchKeyEvent(event);
	}

	boolean exit = false;
	int taskCount = 0;

	/**
	 * Two-press exit: the first press shows a toast and sets exit, and a second press while exit
	 * is still true finishes the activity. reset() also sets exit back to false.
	 */
	private void showExitDialog() {
		if (!exit) {
			Toast.makeText(this,
					getResources().getString(ResourceRegistry.getId("R.string.exit_app")),
					Toast.LENGTH_SHORT).show();
			// Posted 1500 with postDelayed, which counts in milliseconds, on a Handler bound to
			// the main looper.
			new Handler().postDelayed(new SpotliveTabBarRootActivityExitResetRunnable(this), 1500);
		}
		if (exit) {
			this.finish();
		}
		exit = true;
	}

	/**
	 * onResume sets viewOnHomePage true and onPause sets it false, so the flag follows whether
	 * this screen is in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		DalratorConfSetting.viewOnHomePage = true;

		setRadioBtnTextColor(key);
		// On the home tab the home button is rechecked and item 0 is saved again as the next
		// level, because other screens may have overwritten the "next_ui" values.
		if (key == 0) {
			radioderGroup.check(ResourceRegistry.getId("R.id.homeBtn"));
			if (myNewsList != null && myNewsList.size() > 0)
				saveNextLevelData((Item) myNewsList.get(0));
		}
		// reset() nulls the static metrics, so they are read again here before getScreenWidth or
		// getScreenHeight are used.
		if (dm == null) {
			dm = getResources().getDisplayMetrics();
			MousekeTools.setupScreenLayout(dm.widthPixels, dm.heightPixels);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		DalratorConfSetting.viewOnHomePage = false;
	}

	/**
	 * Releases what onCreate and updateList built: static icon map, display metrics, both bitmaps
	 * (recycled only if not yet recycled), view drawables and the item and button lists. It also
	 * clears the static flags other classes read.
	 */
	private void reset() {
		exit = false;
		if (tabBarDrawables != null) {
			tabBarDrawables.clear();
			tabBarDrawables = null;

		}
		DalratorConfSetting.viewOnHomePage = false;
		homePagePictureHasDimiss = false;
		if (dm != null) {
			dm = null;
		}
		if (bm_diyici != null && !bm_diyici.isRecycled()) {
			bm_diyici.recycle();
			bm_diyici = null;
		}
		ServerDataSynchroHandler.isRequesting = false;
		if (radioButtons != null) {
			radioButtons.clear();
		}
		if (bit != null && !bit.isRecycled()) {
			bit.recycle();
			bit = null;
		}
		if (radioderGroup != null) {
			MousekeTools.unbindDrawables(radioderGroup);
		}
		if (siv_donghuatupian != null) {
			MousekeTools.unbindDrawables(siv_donghuatupian);
		}
		if (isFullLayout != null) {
			MousekeTools.unbindDrawables(isFullLayout);
		}
		if (myNewsList != null) {
			myNewsList.clear();
		}
		if (radioBtnList != null) {
			radioBtnList.clear();
		}
	}

	/**
	 * Cleanup runs after the superclass: resources are released, a running switch task is
	 * cancelled with the engine told to drop it, the engine is stopped and its singleton nulled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		reset();
		if (appTask != null && !appTask.isCancelled()) {
			SpotLiveEngine.notify_DeleteTask();
			appTask.cancel(true);
			appTask = null;
		}
		if (SpotLiveEngine.instance != null) {
			SpotLiveEngine.instance.stopUpdateGps();
			SpotLiveEngine.instance.stop();
			SpotLiveEngine.instance = null;
		}
		// Ends the whole process, so static fields such as mHost, main and tabBarDrawables start
		// empty on the next launch.
		System.exit(0);
	}

	/**
	 * Callback from the engine once home-level data is ready. It loads items, hides the start
	 * image, tears down old tabs on a reload or starts the host timer otherwise, selects the home
	 * tab, builds the tabs and hides the full-screen layer.
	 */
	@Override
	public void updateList() {
		// Takes the items returned by MousekeTools.getShowItems for the home page id with
		// arguments 0 and 1; with none, the start image stays until initUi shows the restart
		// dialog.
		initItemList(DalratorConfSetting.HomePageId);
		if (myNewsList.size() > 0) {
			startAyanimBottom2Up();
		}
		// A reload with tabs already present clears them before initUi adds new ones.
		// setCurrentTab(0) runs first so clearAllTabs starts from a known tab.
		if (reload && tabWidget.getChildCount() > 0) {
			key = 0;
			mHost.setCurrentTab(0);
			mHost.clearAllTabs();
			reload = false;
			if (reloadDialog != null && reloadDialog.isShowing()) {
				reloadDialog.dismiss();
				reloadDialog = null;
			}
			if (DalratorLoginAdapter.hasLogin()) {
				DalratorLoginAdapter.tagEditUserInfo();
				DalratorLoginAdapter.saveUserInfo(this, null);
			}
		} else {
			// Normal first load: host checking starts, and for one specific app a logged-in user's
			// info is saved after a 3000 ms delay.
			GetCurrentHostTask.startDalratorTimer(this);
			if (CurrentApp.currentAppIsWuliushijie()) {
				if (DalratorLoginAdapter.hasLogin()) {
					new Handler().postDelayed(
							new SpotliveTabBarRootActivitySaveUserInfoRunnable(this), 3000);
				}
			}
		}
		isUpdata = true;
		// On first load the checked-change listener is only attached later in initUi, so this
		// check marks the home button without a tab switch; item 0 is saved directly instead.
		if (key == 0) {
			radioderGroup.check(ResourceRegistry.getId("R.id.homeBtn"));
			if (myNewsList != null && myNewsList.size() > 0)
				saveNextLevelData((Item) myNewsList.get(0));
		}
		initUi();
		// Posted 5000 ms after the tabs are built.
		new Handler().postDelayed(new SpotliveTabBarRootActivitySendErrorLogRunnable(this), 5000);
		isFullLayout.setVisibility(View.GONE);
	}

	private void initItemList(long id) {
		myNewsList = MousekeTools.getShowItems(id, 0, 1);
	}

	private void setParameter() {
		dm = getResources().getDisplayMetrics();
		MousekeTools.setupScreenLayout(dm.widthPixels, dm.heightPixels);
		// Tab label size is 7 below the window title size, for example 18 gives 11.
		tabhost_text_size = DalratorConfSetting.window_title_txtsize - 7;
	}

	private void setTabHostBg() {
		isFullLayout = (LinearLayout) findViewById(ResourceRegistry
				.getId("R.id.ifFullParent"));
		full_img = (ImageView) findViewById(ResourceRegistry
				.getId("R.id.imgFull"));
		// The transparent logo bitmap is decoded only once and kept in bit until reset() recycles
		// it.
		if (bit == null) {
			bit = DalratorConfSetting.readBitMap(getApplicationContext(),
					ResourceRegistry.getId("R.drawable.logo_touming"));
		}
		full_img.setImageBitmap(bit);
	}

	/**
	 * Buttons are fixed by layout id in tab order: home, btn1, btn2, btn3, more. radioButtons is
	 * created empty here and filled per item count by initRadioButton.
	 */
	private void findAndSetRadioButtons() {
		radioButtons = new ArrayList();
		radioButton_first = (RadioButton) findViewById(ResourceRegistry
				.getId("R.id.homeBtn"));
		radioButton_second = (RadioButton) findViewById(ResourceRegistry
				.getId("R.id.btn1"));
		radioButton_third = (RadioButton) findViewById(ResourceRegistry
				.getId("R.id.btn2"));
		radioButton_fourth = (RadioButton) findViewById(ResourceRegistry
				.getId("R.id.btn3"));
		radioButton_fifth = (RadioButton) findViewById(ResourceRegistry
				.getId("R.id.moreBtn"));

		radioBtnList = new ArrayList();
		radioBtnList.add(radioButton_first);
		radioBtnList.add(radioButton_second);
		radioBtnList.add(radioButton_third);
		radioBtnList.add(radioButton_fourth);
		radioBtnList.add(radioButton_fifth);
		initDefaultRadioButton();
	}

	/**
	 * Uses the static main, so onCreate must set main before calling this.
	 */
	private void findHost() {
		mHost = main.getTabHost();
		tabWidget = mHost.getTabWidget();
		radioderGroup = (RadioGroup) findViewById(ResourceRegistry
				.getId("R.id.tab_radiogroup"));
	}

	/**
	 * The transaction built here for the home page id is the one reload() later remounts.
	 */
	private void startAmin() {
		transaction = new AyTransaction(DalratorConfSetting.HomePageId, null, 0);
		siv_donghuatupian = (SpotliveImageView) findViewById(ResourceRegistry
				.getId("R.id.bjrnLogo"));
		siv_donghuatupian.setVisibility(View.VISIBLE);

		startAyanimUp2Bottom();
	}

	/**
	 * Runs once items exist: hides the start image, enables the tab bar and starts the
	 * GetGuodutuTask, tagged with this activity's task tag.
	 */
	private void startAyanimBottom2Up() {
		homePagePictureHasDimiss = true;
		siv_donghuatupian.setVisibility(View.GONE);
		mainLayoutEnabled(true);

		ayfo = new GetGuodutuTask(SpotliveTabBarRootActivity.this);
		ayfo.setUpdateListener(new SpotliveTabBarRootActivityAppUpdateListener(this));
		ayfo.setTag(taskTag);
		ayfo.executeFirst();
	}

	/**
	 * Builds the image state for the "transition" image of this app id; modify_time from settings
	 * becomes part of the image URL and falls back to "0" if never stored.
	 */
	private void startAyanimUp2Bottom() {
		PostImageState pis = MousekeTools.getImagePis(SpotLiveEngine.AppId
				+ "", "0", DalratorConfSetting.backGroundImageSize,
				"transition", "0_0");
		VarSetting varSetting = MousekeTools.getAppSettingHandler()
				.readSingleSettingWithKey("modify_time_Name",
						"modify_time_Domain");

		String modify_time = varSetting == null ? "0" : varSetting.getValue();
		String app_backPicUrl = MousekeTools.makeImageUrl(null, modify_time,
				pis);
		VarSetting first = MousekeTools.getAppSettingHandler()
				.readSingleSettingWithKey("first_in_Name", "first_in_Domain");
		// The first launch shows the bundled default image and stores the "first_in" setting, so
		// later launches and one specific app show the remote image instead.
		if (first != null || CurrentApp.currentAppIsGuojiaxincailiao()) {
			siv_donghuatupian.setImageUrl("true", app_backPicUrl, pis, null,
					null);
		} else {
			// 打开软件后显示的一张启动图
			bm_diyici = DalratorConfSetting.readlLocalBitMap(
					getApplicationContext(), DalratorConfSetting.homeBgDefaultImgRes);
			siv_donghuatupian.setImageBitmap(bm_diyici);
			MousekeTools.getAppSettingHandler().writeSetting(
					"first_in_Name", "diyici", "first_in_Domain");
		}

		// The best-host search starts after the start image is chosen; its listener receives the
		// result.
		GetCurrentHostTask.initBestHost(this,
				new SpotliveTabBarRootActivityBestHostListener(this));
	}

	/**
	 * Keeps only the first five items, for example seven items become items 0 to 4; lists of five
	 * or fewer are left unchanged.
	 */
	private void cutMoreItems() {
		if (myNewsList.size() > mostSize) {
			List list = new ArrayList();
			for (int i = 0; i < mostSize; i++) {
				list.add(myNewsList.get(i));
			}
			myNewsList.clear();
			myNewsList = list;
		}
	}

	/**
	 * Tabs are added only up to the item count, so a list of 3 gives tags ONEn, TWOn and THREEn.
	 * An empty list shows a restart dialog but still runs the rest with zero tabs.
	 */
	private void initUi() {
		cutMoreItems();
		final int size = myNewsList.size();

		if (size == 0) {
			AyDialog ayDialog = new AyDialog(
					SpotliveTabBarRootActivity.this);
			ayDialog.setListener(new SpotliveTabBarRootActivityNoTabsDialogListener(this));
			ayDialog.show(
					null,
					"可能是由于网络原因没能获取到数据，是否重启程序");
		}

		initRadioButton(myNewsList);
		initIntents(myNewsList);

		if (size >= 1)
			mHost.addTab(mHost.newTabSpec("ONE" + switchAppState)
					.setIndicator("ONE" + switchAppState)
					.setContent(intent_0));

		if (size >= 2)
			mHost.addTab(mHost.newTabSpec("TWO" + switchAppState)
					.setIndicator("TWO" + switchAppState)
					.setContent(intent_1));

		if (size >= 3)
			mHost.addTab(mHost.newTabSpec("THREE" + switchAppState)
					.setIndicator("THREE" + switchAppState)
					.setContent(intent_2));

		if (size >= 4)
			mHost.addTab(mHost.newTabSpec("FOUR" + switchAppState)
					.setIndicator("FOUR" + switchAppState)
					.setContent(intent_3));

		if (size >= 5)
			mHost.addTab(mHost.newTabSpec("FIVE" + switchAppState)
					.setIndicator("FIVE" + switchAppState)
					.setContent(intent_4));

		// Attached after the tabs exist, so checks made earlier in updateList do not switch tabs
		// on the first load.
		radioderGroup.setOnCheckedChangeListener(this);
		mainLayoutEnabled(false);
	}

	@Override
	public void spotliveOnResume() {
	}

	@Override
	public void spotliveOnPause() {
	}

	@Override
	public void setAyTitle(String Title) {

	}

	@Override
	public void ayRecycle() {

	}

	/**
	 * Enables or disables the radio group and TabHost together; initUi ends by disabling them.
	 */
	private void mainLayoutEnabled(boolean enable) {
		radioderGroup.setEnabled(enable);
		mHost.setEnabled(enable);
	}

	/**
	 * Gives every button the fallback icon, sized as a square of TabHostDrawableSize, the same
	 * default label and gray text until real titles and icons arrive.
	 */
	private void initDefaultRadioButton() {
		int size = radioBtnList.size();
		for (int i = 0; i < size; i++) {
			RadioButton radioButton = (RadioButton) radioBtnList.get(i);
			// 设置默认的图标
			Drawable defaultD = getResources().getDrawable(
					DalratorConfSetting.defaultFallbackResource);
			defaultD.setBounds(0, 0, DalratorConfSetting.TabHostDrawableSize,
					DalratorConfSetting.TabHostDrawableSize);
			radioButton.setCompoundDrawables(null, defaultD, null, null);

			// 设置默认的文字
			radioButton.setText(getResources().getString(ResourceRegistry.getId("R.string.tabbar_first")));

			// 设置默认的颜色
			radioButton.setTextSize(tabhost_text_size);
			radioButton.setTextColor(ThemeColors.colorGray);
		}
	}

	/**
	 * The activity class comes from the engine, keyed by the item's type parsed as an int, so a
	 * non-numeric type throws NumberFormatException.
	 */
	private Intent getIntentAtPosition(int position) {
		return new Intent(this, SpotLiveEngine.instance
				.getLevelTypeInstanceClass(Integer
						.parseInt(((Item) myNewsList.get(position)).getType())));
	}

	/**
	 * Builds an intent for each existing item and hides the unused buttons. The list is already
	 * cut to five items, so the default case is not reached by initUi.
	 */
	private void initIntents(final List myNewsList2) {
		final int size = myNewsList2.size();
		// Saves item 0 only when there are at least two items; updateList already saved it for the
		// home tab before initUi runs.
		if (size > 1)
			saveNextLevelData((Item) myNewsList2.get(0));
		AyLog.d(TAG, "size=>" + size);
		switch (size) {
		case 0:
			radioButton_first.setVisibility(View.GONE);
			radioButton_second.setVisibility(View.GONE);
			radioButton_third.setVisibility(View.GONE);
			radioButton_fourth.setVisibility(View.GONE);
			radioButton_fifth.setVisibility(View.GONE);
			break;
		case 1:
			radioButton_first.setVisibility(View.VISIBLE);
			intent_0 = getIntentAtPosition(0);

			radioButton_second.setVisibility(View.GONE);
			radioButton_third.setVisibility(View.GONE);
			radioButton_fourth.setVisibility(View.GONE);
			radioButton_fifth.setVisibility(View.GONE);
			break;
		case 2:
			radioButton_third.setVisibility(View.GONE);
			radioButton_fourth.setVisibility(View.GONE);
			radioButton_fifth.setVisibility(View.GONE);
			intent_0 = getIntentAtPosition(0);
			intent_1 = getIntentAtPosition(1);

			radioButton_first.setVisibility(View.VISIBLE);
			radioButton_second.setVisibility(View.VISIBLE);
			break;
		case 3:
			radioButton_fourth.setVisibility(View.GONE);
			radioButton_fifth.setVisibility(View.GONE);
			intent_0 = getIntentAtPosition(0);
			intent_1 = getIntentAtPosition(1);
			intent_2 = getIntentAtPosition(2);

			radioButton_first.setVisibility(View.VISIBLE);
			radioButton_second.setVisibility(View.VISIBLE);
			radioButton_third.setVisibility(View.VISIBLE);
			break;
		case 4:
			intent_0 = getIntentAtPosition(0);
			intent_1 = getIntentAtPosition(1);
			intent_2 = getIntentAtPosition(2);
			intent_3 = getIntentAtPosition(3);

			radioButton_fifth.setVisibility(View.GONE);

			radioButton_first.setVisibility(View.VISIBLE);
			radioButton_second.setVisibility(View.VISIBLE);
			radioButton_third.setVisibility(View.VISIBLE);
			radioButton_fourth.setVisibility(View.VISIBLE);
			break;
		case 5:
			intent_0 = getIntentAtPosition(0);
			intent_1 = getIntentAtPosition(1);
			intent_2 = getIntentAtPosition(2);
			intent_3 = getIntentAtPosition(3);
			intent_4 = getIntentAtPosition(4);

			radioButton_fifth.setVisibility(View.VISIBLE);
			radioButton_first.setVisibility(View.VISIBLE);
			radioButton_second.setVisibility(View.VISIBLE);
			radioButton_third.setVisibility(View.VISIBLE);
			radioButton_fourth.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Collects the first size buttons into radioButtons so index i matches item i; an empty list
	 * leaves radioButtons empty and the loop does nothing.
	 */
	private void initRadioButton(List myNewsList2) {
		int size = myNewsList2.size();
		radioButtons.clear();
		switch (size) {
		case 1:
			radioButtons.add(radioButton_first);
			break;
		case 2:
			radioButtons.add(radioButton_first);
			radioButtons.add(radioButton_second);
			break;
		case 3:
			radioButtons.add(radioButton_first);
			radioButtons.add(radioButton_second);
			radioButtons.add(radioButton_third);
			break;
		case 4:
			radioButtons.add(radioButton_first);
			radioButtons.add(radioButton_second);
			radioButtons.add(radioButton_third);
			radioButtons.add(radioButton_fourth);
			break;
		case 5:
			radioButtons.add(radioButton_first);
			radioButtons.add(radioButton_second);
			radioButtons.add(radioButton_third);
			radioButtons.add(radioButton_fourth);
			radioButtons.add(radioButton_fifth);
			break;
		default:
			break;
		}
		for (int i = 0; i < radioButtons.size(); i++) {
			setRadioButton(myNewsList2, i, (RadioButton) radioButtons.get(i));
		}
	}

	/**
	 * Sets the label from the item title right away and starts an InitTabHost task that later sets
	 * the icon.
	 */
	private void setRadioButton(List myNewList2, int position,
			RadioButton radioButton) {

		Item item = (Item) myNewList2.get(position);
		PostImageState pis = new PostImageState();
		pis.setId(item.getItemId() + "");
		pis.setAyNative("1");
		pis.setSize(DalratorConfSetting.backGroundImageSize);
		pis.setType("item");
		new InitTabHost(item.getItemId(), item.getTime(),
				radioButton, pis).execute();

		radioButton.setTextSize(tabhost_text_size);
		try {
			radioButton.setText(item.getTitle());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Downloads one tab icon in the background, builds its selected and unselected drawables on
	 * the UI thread, stores them in tabBarDrawables under the item id and puts the correct one on
	 * its button.
	 */
	class InitTabHost extends AsyncTask<String, Void, Bitmap> {

		Long itemId;
		RadioButton radioButton;
		String modifyTime;
		PostImageState pis;

		public InitTabHost(Long itemId, String time, RadioButton radioButton,
				PostImageState pis) {
			this.itemId = itemId;
			this.radioButton = radioButton;
			this.modifyTime = time;
			this.pis = pis;
			// The shared map is created lazily by the first task, so it exists before any
			// onPostExecute writes to it.
			if (tabBarDrawables == null) {
				tabBarDrawables = new HashMap();
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			BitmapDisplaySize displaySize = new BitmapDisplaySize();
			displaySize.setWidth(DalratorConfSetting.TabHostDrawableSize);
			// The width is fixed to the tab icon size; the height is passed as 0.
			displaySize.setHeight(0);

			String url = MousekeTools.makeImageUrl(null, modifyTime, pis);
			webImage = new SpotliveBitmap(url, pis, null, displaySize);
			pis.setModifyBitmap(true);
			Bitmap bitmap = webImage
					.getBitmap(SpotliveTabBarRootActivity.this);
			return bitmap;
		}

		/**
		 * A null bitmap leaves the button with its fallback icon and no map entry.
		 */
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				result = MousekeTools.getAyBitmap(result,
						DalratorConfSetting.TabHostDrawableSize, 0);
				int height = result.getHeight();
				int width = result.getWidth();
				Drawable select;
				Drawable unselect;

				HomeTabBarDrawable homeTab = new HomeTabBarDrawable();
				// A tall image holds both states: the upper half is the
				// unselected icon, the lower half the selected one
				if (height > width * 1.5) {
					// For example a 60 by 140 result: 140 is over 90, so it splits into two 60 by
					// 70 halves; 60 by 80 stays whole and gets square 60 by 60 bounds.
					Bitmap select_bit = MousekeTools.cutBitmap(result, 0, 0,
							width, height / 2);
					Bitmap unselect_bit = MousekeTools.cutBitmap(result, 0,
							height / 2, width, height / 2);
					select = new BitmapDrawable(unselect_bit);
					if (select != null)
						select.setBounds(0, 0, width, height / 2);

					unselect = new BitmapDrawable(select_bit);
					if (unselect != null)
						unselect.setBounds(0, 0, width, height / 2);

					homeTab.setSelect(select);
					homeTab.setUnselect(unselect);
					homeTab.setW(width);
					homeTab.setH(height / 2);
				} else {
					// Images not tall enough to split use one drawable for both states, bounded as
					// a width by width square.
					select = new BitmapDrawable(result);
					if (select != null) {
						select.setBounds(0, 0, width, width);
					}
					unselect = select;
					homeTab.setSelect(select);
					homeTab.setUnselect(unselect);
					homeTab.setW(width);
					homeTab.setH(width);
				}
				tabBarDrawables.put(itemId, homeTab);
				// The icon finished for the tab at key gets the selected drawable and colour; all
				// others get the unselected one, since the tasks can finish in any order.
				if (((Item) myNewsList.get(key)).getItemId().longValue() == itemId
						.longValue()) {
					this.radioButton.setTextColor(homeTab.selectColor);
					select = homeTab.getSelect();
				} else {
					select = homeTab.getUnselect();
				}
				select.setBounds(0, 0, homeTab.getW(), homeTab.getH());
				this.radioButton
						.setCompoundDrawables(null, select, null, null);
			}
		}
	}

	/**
	 * Moves the selected look from lastPosition to position. Calling with the same index does
	 * nothing.
	 */
	final void setRadioBtnTextColor(int position) {
		// A remembered index past the current button count is pulled back to 0.
		if (lastPosition >= radioButtons.size())
			lastPosition = 0; // a tab of the app before a switch (reload) to one with fewer tabs
		if (position != lastPosition) {
			int selectColor = ThemeColors.colorGray;
			int normalColor = ThemeColors.colorGray;
			// When a previous index exists, its label goes gray, the new button takes the selected
			// colour and icon, and the old button takes its unselected icon. Errors inside are
			// caught and ignored.
			if (lastPosition != -1) {
				((RadioButton) radioButtons.get(lastPosition))
						.setTextColor(normalColor);
				try {
					if (tabBarDrawables != null) {
						if (myNewsList.size() > 0) {
							long it = ((Item) myNewsList.get(position))
									.getItemId();
							HomeTabBarDrawable homeTab = (HomeTabBarDrawable) tabBarDrawables
									.get(it);
							if (homeTab != null) {
								Drawable d = homeTab.getSelect();
								selectColor = homeTab.selectColor;
								((RadioButton) radioButtons.get(position))
										.setTextColor(selectColor);
								d.setBounds(0, 0, homeTab.getW(),
										homeTab.getH());
								((RadioButton) radioButtons.get(position))
										.setCompoundDrawables(null, d, null,
												null);
							}
							it = ((Item) myNewsList.get(lastPosition))
									.getItemId();
							homeTab = (HomeTabBarDrawable) tabBarDrawables
									.get(it);
							if (homeTab != null) {
								Drawable d = homeTab.getUnselect();
								d.setBounds(0, 0, homeTab.getW(),
										homeTab.getH());
								((RadioButton) radioButtons.get(lastPosition))
										.setCompoundDrawables(null, d, null,
												null);
							}
						}
					}
				} catch (Exception e) {
				}
			} else {
				// First-time branch: button 0 gets the selected colour and the rest gray; on the
				// first onResume radioButtons is still empty, so only lastPosition is recorded.
				int hh = radioButtons.size();
				if (hh > 0) {
					for (int i = 0; i < hh; i++) {
						if (i == 0) {
							if (myNewsList.size() > 0) {
								long it = ((Item) myNewsList.get(i))
										.getItemId();
								HomeTabBarDrawable homeTab = (HomeTabBarDrawable) tabBarDrawables
										.get(it);
								selectColor = homeTab.selectColor;
								Drawable sc = homeTab.getSelect();
								sc.setBounds(0, 0, homeTab.getW(),
										homeTab.getH());
								((RadioButton) radioButtons.get(position))
										.setCompoundDrawables(null, sc, null,
												null);
							}
							((RadioButton) radioButtons.get(i))
									.setTextColor(selectColor);
						} else {
							((RadioButton) radioButtons.get(i))
									.setTextColor(normalColor);
						}
					}
				}
			}
			lastPosition = position;
		}
	}

	/**
	 * Recolouring goes through the per-instance handler as message 1 with the tab index in arg1.
	 */
	private void sendUpdateTabBarMsg(int position) {
		Message message = new Message();
		message.what = 1;
		message.arg1 = position;
		updateTabBar.sendMessage(message);
	}

	private Handler updateTabBar = new SpotliveTabBarRootActivityTabTextColorHandler(this);

	/**
	 * Each button maps to one index: home 0, btn1 1, btn2 2, btn3 3, more 4. The index is sent
	 * before the item count is checked, and a missing item shows a toast instead of switching
	 * tabs.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == ResourceRegistry.getId("R.id.homeBtn")) {
			sendUpdateTabBarMsg(0);
			if (myNewsList.size() >= 1) {
				key = 0;
				Item item = (Item) myNewsList.get(0);
				FavoriteTools.initFavoritePath();
				saveNextLevelData(item);
				mHost.setCurrentTabByTag("ONE" + switchAppState);
			} else {
				toastNoDataInfo();
			}
		} else if (checkedId == ResourceRegistry.getId("R.id.btn1")) {
			sendUpdateTabBarMsg(1);
			if (myNewsList.size() >= 2) {
				key = 1;
				Item item = (Item) myNewsList.get(1);
				FavoriteTools.initFavoritePath();
				saveNextLevelData(item);
				mHost.setCurrentTabByTag("TWO" + switchAppState);
			} else {
				toastNoDataInfo();
			}
		} else if (checkedId == ResourceRegistry.getId("R.id.btn2")) {
			sendUpdateTabBarMsg(2);
			if (myNewsList.size() >= 3) {
				key = 2;
				Item item = (Item) myNewsList.get(2);
				FavoriteTools.initFavoritePath();
				saveNextLevelData(item);
				mHost.setCurrentTabByTag("THREE" + switchAppState);
			} else {
				toastNoDataInfo();
			}
		} else if (checkedId == ResourceRegistry.getId("R.id.btn3")) {
			sendUpdateTabBarMsg(3);
			if (myNewsList.size() >= 4) {
				key = 3;
				Item item = (Item) myNewsList.get(3);
				FavoriteTools.initFavoritePath();
				saveNextLevelData(item);
				mHost.setCurrentTabByTag("FOUR" + switchAppState);
			} else {
				toastNoDataInfo();
			}
		} else if (checkedId == ResourceRegistry.getId("R.id.moreBtn")) {
			sendUpdateTabBarMsg(4);
			if (myNewsList.size() >= 5) {
				key = 4;
				Item item = (Item) myNewsList.get(4);
				FavoriteTools.initFavoritePath();
				saveNextLevelData(item);
				mHost.setCurrentTabByTag("FIVE" + switchAppState);
			} else {
				toastNoDataInfo();
			}
		}
	}

	private void toastNoDataInfo() {
		Toast.makeText(
				getApplicationContext(),
				getResources().getString(ResourceRegistry.getId("R.string.server_no_data")),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Writes the chosen item to "next_ui" preferences for the next screen, with five separate
	 * commits: parentId, itemId, type parsed as an int, option1 as "theme", and spotlayout.
	 */
	private void saveNextLevelData(Item item) {
		if (SpotLiveEngine.userInfo == null)
			SpotLiveEngine.userInfo = getSharedPreferences("next_ui", 0);
		SpotLiveEngine.userInfo.edit().putLong("parentId", item.getParentId())
				.commit();
		SpotLiveEngine.userInfo.edit().putLong("itemId", item.getItemId())
				.commit();
		SpotLiveEngine.userInfo
				.edit()
				.putInt("type", Integer.parseInt(item.getType()))
				.commit();
		SpotLiveEngine.userInfo.edit().putString("theme", item.getOption1())
				.commit();
		SpotLiveEngine.userInfo.edit()
				.putLong("spotlayout", item.getSpotLayout()).commit();
	}

	/**
	 * Cancels all existing DalratorTimer timers, shows the host progress dialog, then schedules
	 * the host check task with arguments 0 and 100.
	 */
	private void startCheckUpdateFastHostTimer() {
		AyLog.d(TAG, "启动计时器");
		DalratorTimer.cancelAllTimer();
		if (hostDialog == null) {
			hostDialog = new CustomProgressDialog(this, 0);
		}
		if (hostDialog != null && !hostDialog.isShowing()) {
			hostDialog.show();
		}
		dalratorTimer = new DalratorTimer();
		task = new SpotliveTabBarRootActivityFastHostCheckTask(this);
		dalratorTimer.aySchedule(task, 0, 100);
	}

	CustomProgressDialog hostDialog;

	@Override
	public void showProgressDialog() {
	}

	/**
	 * On the first run the device language is stored and marked as saved; later runs read the
	 * stored value, so a language change on the device is not picked up.
	 */
	private void initHostFromLang() {
		if (SpotLiveEngine.userInfo == null)
			SpotLiveEngine.userInfo = getSharedPreferences("next_ui", 0);
		String currentLang;
		if (!SpotLiveEngine.userInfo.getBoolean(DalratorConfSetting.appLangState, false)) {
			SpotLiveEngine.userInfo.edit()
					.putBoolean(DalratorConfSetting.appLangState, true)
					.commit();
			currentLang = Locale.getDefault().getLanguage();
			SpotLiveEngine.userInfo.edit()
					.putString(DalratorConfSetting.appLang, currentLang)
					.commit();
		} else
			currentLang = SpotLiveEngine.userInfo.getString(DalratorConfSetting.appLang, "");

		String host;
		// Both branches set the same host; only map_state differs, 0 for "zh" and 1 for any other
		// language.
		if (currentLang.equals("zh")) {
			host = DalratorConfSetting.ServerHost;
			DalratorConfSetting.map_state = 0;
		} else {
			host = DalratorConfSetting.ServerHost;
			DalratorConfSetting.map_state = 1;
		}
		MousekeTools.initInterfaceWithNewHost(host);
	}

	// ---------------------------------------------------------------------------------------切换软件
	final void checkSwitchApp() {
		// Reads "appkey" from the launch intent URI. A launch with no data URI throws a
		// NullPointerException, which is caught here and printed.
		try {
			String code = getIntent().getData().getQueryParameter("appkey");
			VarSetting secretkeyTmp = MousekeTools.getAppSettingHandler()
					.readSingleSettingWithKey("uni_key", "dalrator");
			if (secretkeyTmp == null)
				SpotLiveEngine.SecretKey = "YOUR_SECRET_KEY";
			else
				SpotLiveEngine.SecretKey = secretkeyTmp.getValue();
			// Only a key that differs from the stored one starts a switch.
			if (!SpotLiveEngine.SecretKey.equals(code)) {
				appTask = new StartSwitchAppTask(this, code);
				appTask.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the app key to the server, and on result code 0 with parsable data saves the new app's
	 * settings and switches to it.
	 */
	class StartSwitchAppTask extends BaseTask {
		private String url = DalratorConfSetting.GetGuodutu_URL;
		String appkey;

		public StartSwitchAppTask(Context context, final String code) {
			super(context);
			this.appkey = code;
		}

		@Override
		protected AyResponse doInBackground(String... params) {
			// The key is added to the end of the base URL, and the same url field is passed to
			// saveNewData later.
			url += appkey;
			HttpPost httpPost = new HttpPost(url);
			Req_Switch_App req = new Req_Switch_App(false, SpotLiveEngine.SecretKey);
			req.processHttpParams(httpPost, null);
			AyResponse ayResponse = MousekeTools.sendRequest(httpPost, context);
			return ayResponse;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(AyResponse result) {
			super.onPostExecute(result);
			// Any result code other than 0, or data that does not parse, leaves the current app
			// unchanged.
			if (result.getResultCode() == 0) {
				final ServerDataFromQrcode dataFromQrcode = JsonParser.getDataFromQrcode(result.getContent());
				if (dataFromQrcode != null) {
					saveNewData(dataFromQrcode, url);
					MousekeTools.switchApp(SpotliveTabBarRootActivity.this, null);
				}
			}
		}
	}

	/**
	 * Stores the old key, drops the registration flag, writes the new key, app id, modify time and
	 * server name, then deletes the local item, login, favourite and push records and empties the
	 * cart.
	 */
	private void saveNewData(ServerDataFromQrcode backData, String url) {
		MousekeTools.getAppSettingHandler().writeSetting(
				"old_secretkey_name", SpotLiveEngine.SecretKey,
				"old_secretkey_domain");
		MousekeTools.getAppSettingHandler().deleteSingleSetting(
				"isRegistered_name", "isRegistered_domain");
		MousekeTools.getAppSettingHandler().writeSetting("uni_key",
				backData.getSecretKey(), "dalrator");

		MousekeTools.getAppSettingHandler().writeSetting("appid_name",
				backData.getApp_id(), "appid_domain");
		MousekeTools.getAppSettingHandler().writeSetting(
				"modify_time_Name", backData.getModify_time(),
				"modify_time_Domain");
		MousekeTools.getAppSettingHandler().writeSetting(
				"push_title_Name", backData.getServer_name(),
				"push_title_Domain");
		// Description data is deleted before the tables, so no data from the old app remains
		// before switchApp runs.
		Item.deleteDesc();

		SpotLiveEngine.itemDao.deleteAll();// 删除所有信息的记录
		SpotLiveEngine.userMessageDao.deleteAll();// 删除所有登录信息的记录
		SpotLiveEngine.favoriteDao.deleteAll();// 删除所有收藏信息的记录
		SpotLiveEngine.pushHistoryDao.deleteAll();
		if (ShoppingPeople.shoppingPeople != null)
			ShoppingPeople.shoppingPeople.clearShoppingCat();
	}

	// ---------------------------------------------------------------------------------------切换软件结束
	private void initCookiesOnAPPstart(Context context) {
		// A cookie saved from an earlier session is given to the WebView cookie store at start-up;
		// an empty value is skipped.
		if (SpotLiveEngine.userInfo == null)
			SpotLiveEngine.userInfo = context.getSharedPreferences("next_ui", 0);
		String ayCookie = SpotLiveEngine.userInfo.getString("aycookie", "");
		if (ayCookie != null && !ayCookie.equals("")) {
			DalratorLoginAdapter.saveCookiesOnWebview(ayCookie);
		}
	}
}
