/*
 * Holds the SDK's process-wide state in static fields and builds the screen for each numeric item
 * type. The constructor opens the SQLite database, caches one DAO per table from a single session,
 * opens the "next_ui" preferences, loads the app key and id from stored settings and reads the
 * device identifiers, so it must run before any of those statics are read. start then schedules
 * the style and remote-setting work. mountLevelDescription and stopAsyncTask hand levels to the
 * shared SpotliveModelHandler. makeModuleTypeInstance maps a type and its theme string to a
 * SpotliveModule, with private helpers choosing by layout number or by the running app, while
 * synchronized statics track image URLs being loaded and a task counter.
 */
package com.dalrator.sdk.engine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.dalrator.sdk.adapter.DalratorClientDevice;
import com.dalrator.sdk.adapter.DalratorGpsAdapter;
import com.dalrator.sdk.engine.broker.SpotliveModelHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.handler.DeviceInformation;
import com.dalrator.sdk.handler.GpsLocation;
import com.dalrator.sdk.ormdb.entities.CoreData.DaoMaster;
import com.dalrator.sdk.ormdb.entities.CoreData.DaoSession;
import com.dalrator.sdk.ormdb.entities.CoreData.FavoriteDao;
import com.dalrator.sdk.ormdb.entities.CoreData.FollowingDao;
import com.dalrator.sdk.ormdb.entities.CoreData.HistoryDao;
import com.dalrator.sdk.ormdb.entities.CoreData.ItemDao;
import com.dalrator.sdk.ormdb.entities.CoreData.PushHistoryDao;
import com.dalrator.sdk.ormdb.entities.CoreData.RatingsDao;
import com.dalrator.sdk.ormdb.entities.CoreData.UserMessageDao;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSettingDao;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.ayshare.Items.AyEmail;
import com.dalrator.sdk.tools.ayshare.Items.AyQQ;
import com.dalrator.sdk.tools.ayshare.Items.AySMS;
import com.dalrator.sdk.tools.ayshare.Items.AyWeixin;
import com.dalrator.sdk.tools.ayshare.interfaces.AyShareItemFunctionInterface;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.SpotliveLevelTypeConstructor;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.forum.ForumModule;
import com.dalrator.sdk.forum.ForumRatingModule;
import com.dalrator.sdk.pay.CheckOrderModule;
import com.dalrator.sdk.pay.EditOrderAddressModule;
import com.dalrator.sdk.pay.ShopDetailsModule;
import com.dalrator.sdk.pay.ShopDetailsSimpleModule;
import com.dalrator.sdk.pay.ShoppingCart;
import com.dalrator.sdk.tools.ayshare.ItemsModule.AyEmailModule;
import com.dalrator.sdk.tools.ayshare.ItemsModule.AySMSModule;
import com.dalrator.sdk.ui.module.AnotherWebViewModule;
import com.dalrator.sdk.ui.module.AyMapModule;
import com.dalrator.sdk.ui.module.AyQrcodeModule;
import com.dalrator.sdk.ui.module.BluetwinsModule;
import com.dalrator.sdk.ui.module.BrowseHistoryModule;
import com.dalrator.sdk.ui.module.CampusModule;
import com.dalrator.sdk.ui.module.ChooseCountryModule;
import com.dalrator.sdk.ui.module.CouponListModule;
import com.dalrator.sdk.ui.module.CouponsModule;
import com.dalrator.sdk.ui.module.DescHtmlPagerModule;
import com.dalrator.sdk.ui.module.EventLocationModule;
import com.dalrator.sdk.ui.module.EventModule;
import com.dalrator.sdk.ui.module.ExplorerModule;
import com.dalrator.sdk.ui.module.FlyerFavoriteModule;
import com.dalrator.sdk.ui.module.GlendoModule;
import com.dalrator.sdk.ui.module.GlendoPart2MoreModule;
import com.dalrator.sdk.ui.module.GoodsFavoriteModule;
import com.dalrator.sdk.ui.module.HistoryModule;
import com.dalrator.sdk.ui.module.MapDetailsModule;
import com.dalrator.sdk.ui.module.MerchantsCategoryProductModule;
import com.dalrator.sdk.ui.module.MosaicModule;
import com.dalrator.sdk.ui.module.MyFavoriteModule;
import com.dalrator.sdk.ui.module.PushHistoryModule;
import com.dalrator.sdk.ui.module.ReportModule;
import com.dalrator.sdk.ui.module.ScannedCodeModule;
import com.dalrator.sdk.ui.module.SearchModule;
import com.dalrator.sdk.ui.module.ShowFavoritePictureModule;
import com.dalrator.sdk.ui.module.ShowHtmlModule;
import com.dalrator.sdk.ui.module.SolarModule;
import com.dalrator.sdk.ui.module.SpotliveContactModule;
import com.dalrator.sdk.ui.module.SpotliveFlyerModule;
import com.dalrator.sdk.ui.module.SpotliveMessageModuleNew;
import com.dalrator.sdk.ui.module.SpotliveVideoModule;
import com.dalrator.sdk.ui.module.SpotliveWeatherModule;
import com.dalrator.sdk.ui.module.SpotliveWebpageModule;
import com.dalrator.sdk.ui.module.StreamWayModule;
import com.dalrator.sdk.ui.module.StreamlineModule;
import com.dalrator.sdk.ui.module.SubwayModule;
import com.dalrator.sdk.ui.module.SwitchOrDownloadAppModule;
import com.dalrator.sdk.ui.module.SwitchViewModule;
import com.dalrator.sdk.ui.module.UserOrderDetailsModule;
import com.dalrator.sdk.ui.module.UserOrderListModule;
import com.dalrator.sdk.ui.module.YaoyiyaoFavoritesModule;
import com.dalrator.sdk.ui.module.YaoyiyaoModule;
import com.dalrator.sdk.ui.module.business_sales.BusinessSaleModule;
import com.dalrator.sdk.ui.module.clean.CleanOrderModule;
import com.dalrator.sdk.ui.module.clean.ShopDetailForCleanModule;
import com.dalrator.sdk.ui.module.clean.TopUpModule;
import com.dalrator.sdk.ui.module.contacts.InvitationModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.fastorder.FastOrderModule;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.jdshop.JDShopModule;
import com.dalrator.sdk.ui.module.jdshop.LableOnTitleModule;
import com.dalrator.sdk.ui.module.login.RegistrationScreenModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsDetailsModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductDetailsModule;
import com.dalrator.sdk.ui.module.miaomu.MMProductManagerModule;
import com.dalrator.sdk.ui.module.miaomu.MMReleaseGoodsModule;
import com.dalrator.sdk.ui.module.miaomu.MMReleaseMerchantsModule;
import com.dalrator.sdk.ui.module.miaomu.MMSearchBoothModule;
import com.dalrator.sdk.ui.module.miaomu.MMSearchProductModule;
import com.dalrator.sdk.ui.module.miaomu.MM_Merchants_NearBy;
import com.dalrator.sdk.ui.module.miaomu.MM_Merchants_SearchForKeyWord;
import com.dalrator.sdk.ui.module.mmdj.MMDJAuditModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJBoothListModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJCategoryProductModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJMerchantsProductFavoriteModule;
import com.dalrator.sdk.ui.module.photoalbum.PhotoAlbumPagerModule;
import com.dalrator.sdk.ui.module.qipeibaishitong.QP_Second_ListModule;
import com.dalrator.sdk.ui.module.qipeibaishitong.QiPeiMerchantModule;
import com.dalrator.sdk.ui.module.rate.RateWithImageModule;
import com.dalrator.sdk.ui.module.showmore.ShowMoreBigtrip;
import com.dalrator.sdk.ui.module.subsidy.ChooseCarLocalModule;
import com.dalrator.sdk.ui.module.subsidy.ChooseTireKindModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsModule;
import com.dalrator.sdk.ui.module.subsidy.SearchGoodsListModule;
import com.dalrator.sdk.ui.module.subsidy.SearchGoodsWaterfallModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyOrderDetails;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyOrderListModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyOrderModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyShopsModule;
import com.dalrator.sdk.ui.module.suyun.DriverAuditModule;
import com.dalrator.sdk.ui.module.suyun.DriverUpdateStateModule;
import com.dalrator.sdk.ui.module.suyun.EditRouteModule;
import com.dalrator.sdk.ui.module.suyun.OrderAllocationModule;
import com.dalrator.sdk.ui.module.suyun.SuyunMapModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep2Module;
import com.dalrator.sdk.ui.module.suyun.SuyunRouteDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunServiceOrderDetailsModule;
import com.dalrator.sdk.ui.module.takephoto.UploadInfoModule;
import com.dalrator.sdk.ui.module.userinfo.UserInfoCouponListModule;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_YixinBaby;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_shunfengche_siji;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_toubiao;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_weidao;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_yangche;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_yuanfang;
import com.dalrator.sdk.ui.module.userinfo.edit.EditAuditUserInfo;
import com.dalrator.sdk.ui.module.userinfo.edit.EditDriverInfoModule;
import com.dalrator.sdk.ui.module.userinfo.edit.EditUserInfoModule;
import com.dalrator.sdk.ui.module.userinfo.edit.EditYXBBUserInfo;
import com.dalrator.sdk.ui.module.userinfo.functions.audit.AuditModule;
import com.dalrator.sdk.ui.module.wallet.WLSJCashRecord;
import com.dalrator.sdk.ui.module.wallet.WLSJCashToAlipayModule;
import com.dalrator.sdk.ui.module.wallet.WLSJPaymentDetailsModule;
import com.dalrator.sdk.ui.module.wallet.WuliushijieWalletModule;
import com.dalrator.sdk.ui.module.waterfall.WaterfallModule;
import com.dalrator.sdk.ui.module.wuliushijie.WLSJ_DriversNearByModule;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieAudit_huozhu;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieAudit_siji;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieBidding;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieBuyerBids;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieChooseBid;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieGoodsNearBy;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieGoodsOfSijiModule;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieOrderDetails;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieOrderList;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijiePostGoods;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieTixianModule;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieUserAssetListModule;
import com.dalrator.sdk.ui.module.yxbb.YXBBExchangeModule;
import com.dalrator.sdk.ui.module.yxbb.YXBBGoodsDetailsModule;
import com.dalrator.sdk.ui.module.yxbb.YXBBGrowingUpModule;
import com.dalrator.sdk.ui.module.yxbb.YXBBMallModule;
import com.dalrator.sdk.ui.module.protocole.AyModuleUpdateInterface;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoCloud;
import com.dalrator.sdk.ui.module.task.DalratorRemoteSettingRequestProcessor;
import com.dalrator.sdk.ui.module.task.GetCurrentHostTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.tencent.tauth.Tencent;

/**
 * The engine of the app: the database and its DAOs, the user preferences
 * ("next_ui"), the level synchronisation, the device and location, and the
 * table that turns an item type into its screen.
 */
public class SpotLiveEngine {
	/**
	 * getInstance checks this field; while it is null, the app is started again from the given
	 * activity instead of handing anything back.
	 */
	public static SpotLiveEngine instance;

	/**
	 * Opened in the constructor as the private preferences file "next_ui"; it is null until an
	 * engine has been built.
	 */
	public static SharedPreferences userInfo;
	/** The app key of the white-label app that runs now. */
	public static String SecretKey = CurrentApp.MEIMEI;
	/**
	 * Stays empty unless the constructor finds an "appid_name" setting.
	 */
	public static String AppId = "";
	/**
	 * Filled from deviceInformation in the constructor; it keeps its previous value when reading
	 * the device details throws SecurityException.
	 */
	public static String deviceImei = "";
	public static String androidId = "";
	public static String registration_id = "";
	/**
	 * Starts as an empty object so the SecurityException branch can still set a field on it, and
	 * so sendRegisterRequest always has an object to send.
	 */
	public static DeviceInformation deviceInformation = new DeviceInformation();
	public static AyfoCloud ayfoCloud;
	public static ArrayList giftCards;

	/**
	 * The database and the eight DAOs below are set together in the constructor from one
	 * DaoSession, and are null until then.
	 */
	public static SQLiteDatabase db;
	public static ItemDao itemDao;
	public static FavoriteDao favoriteDao;
	public static VarSettingDao varSettingDao;
	public static UserMessageDao userMessageDao;
	public static RatingsDao ratingsDao;
	public static FollowingDao followingDao;
	public static HistoryDao historyDao;
	public static PushHistoryDao pushHistoryDao;
	/**
	 * Owns level synchronisation; stop clears its updater container, and the level methods below
	 * delegate to it.
	 */
	public static SpotliveModelHandler spotliveModelHandler;

	/**
	 * URLs whose image is being loaded. All access goes through the synchronized static methods
	 * below, so they share the class lock. As a set, it keeps a URL only once: registering it
	 * twice and unregistering it once leaves it absent.
	 */
	private static final Set<String> pendingImageUrls = new HashSet<String>();
	/**
	 * Guarded by the class lock through notify_AddTask and notify_DeleteTask; it never drops below
	 * zero.
	 */
	private static int runningTasks = 0;
	/**
	 * Used by type 101390 when its theme has no "storeId:" prefix; set through setChoosenMerchant.
	 */
	private static Merchants choosenMerchant;

	/**
	 * Always an application context, taken from the activity in the constructor and again in
	 * start, so the engine does not keep a finished activity alive.
	 */
	Context context;
	/**
	 * Null until mountGpsAdapter runs; stopUpdateGps and readLastKnownLocation both check for
	 * that.
	 */
	private DalratorGpsAdapter gpsAdapter;

	public SpotLiveEngine(SpotliveTabBarRootActivity activity) {
		context = activity.getApplicationContext();
		// Resources are mounted only while the registry is empty, so building a second engine does
		// not mount them again.
		if (ResourceRegistry.size() == 0)
			ResourceRegistry.mountRessources("com.dalrator.apps.meimeidejia.R");
		// Opens the "dalrator-db" database for writing, creating it on first use; every DAO below
		// works on this one connection.
		db = new DaoMaster.DevOpenHelper(context, "dalrator-db", null).getWritableDatabase();
		// All eight DAOs are taken from this single session.
		DaoSession session = new DaoMaster(db).newSession();
		itemDao = session.getItemDao();
		favoriteDao = session.getFavoriteDao();
		varSettingDao = session.getVarSettingDao();
		userMessageDao = session.getUserMessageDao();
		ratingsDao = session.getRatingsDao();
		followingDao = session.getFollowingDao();
		historyDao = session.getHistoryDao();
		pushHistoryDao = session.getPushHistoryDao();
		// Must be opened here, because other code reads userInfo only through this static.
		userInfo = context.getSharedPreferences("next_ui", Context.MODE_PRIVATE);

		// A missing setting comes back as null and leaves the default SecretKey in place. The same
		// holds for AppId below.
		VarSetting appKey = MousekeTools.getAppSettingHandler().readSingleSettingWithKey("uni_key", "dalrator");
		if (appKey != null) {
			SecretKey = appKey.getValue();
		}
		VarSetting appId = MousekeTools.getAppSettingHandler().readSingleSettingWithKey("appid_name", "appid_domain");
		if (appId != null) {
			AppId = appId.getValue();
		}
		// ANDROID_ID is read through the content resolver each time an engine is built.
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// If reading the device details throws SecurityException, the default DeviceInformation is
		// kept with its gmail set to "". deviceImei is then left unchanged.
		try {
			deviceInformation = DalratorClientDevice.getDeviceInformation(context);
			deviceImei = deviceInformation.getImei();
		} catch (SecurityException e) {
			deviceInformation.setGmail("");
		}
		// Built last, after the context and the DAOs exist.
		spotliveModelHandler = new SpotliveModelHandler(context);
	}

	/** Makes sure the engine runs; when Android has dropped it, the app starts again from its launcher. */
	public static void getInstance(FragmentActivity activity) {
		if (instance == null) {
			MousekeTools.startDalrator(activity);
		}
	}

	/** Starts the engine's work for the launcher: the html style and the remote settings (CDN, company id) are fetched in the background. */
	public void start(final SpotliveTabBarRootActivity activity, String taskTag) {
		// Refreshes the context from the activity passed now, in case the engine outlived an
		// earlier one.
		context = activity.getApplicationContext();
		// A Handler made with no arguments uses the calling thread's looper. The style updater
		// therefore runs on that thread after the current message finishes, not during start.
		new Handler().post(new SpotLiveEngineHtmlStyleUpdater(this, taskTag));
		// Fetches the remote settings from the configured URL, independently of the style update
		// posted above.
		new DalratorRemoteSettingRequestProcessor(context).execute(DalratorConfSetting.CR_Remote_Setting_URL);
		if (GetCurrentHostTask.hasUpdated(context)) {
			// host discovery is asked only every few minutes: a start within them syncs the home level at once
			new Handler().post(new Runnable() {
				public void run() {
					// The home level is requested with a null second argument and 0. The tab-bar
					// activity is passed as the AyModuleUpdateInterface that receives the result.
					mountLevelDescription(new AyTransaction(DalratorConfSetting.HomePageId, null, 0), activity);
				}
			});
		}
	}

	public void stop() {
		// Clearing both the updater container and the pending URLs means a later start begins with
		// no updaters and no image marked as loading.
		spotliveModelHandler.clearUpdaterContainer();
		pendingImageUrls.clear();
	}

	/** Shows a level: its children are read from the database, then synchronised with the server. */
	public void mountLevelDescription(AyTransaction transaction, AyModuleUpdateInterface updateInterface) {
		// The handler registers updateInterface for this transaction and starts the update;
		// stopAsyncTask with the same transaction cancels it.
		spotliveModelHandler.registerAndUpdate(transaction, updateInterface);
	}

	public void stopAsyncTask(AyTransaction transaction) {
		spotliveModelHandler.stopAsyncTask(transaction);
	}

	public void sendRegisterRequest() {
		// Sends the information read in the constructor. After a SecurityException, that is the
		// default object with an empty gmail.
		DalratorClientDevice.sendDeviceInformationToServer(context, deviceInformation);
	}

	public void mountGpsAdapter(SpotliveTabBarRootActivity activity) {
		// Each call creates a new adapter and replaces any earlier one held in gpsAdapter.
		gpsAdapter = new DalratorGpsAdapter();
		gpsAdapter.mountAdapter(activity);
	}

	public void stopUpdateGps() {
		// Calling this before mountGpsAdapter does nothing.
		if (gpsAdapter != null) {
			gpsAdapter.stopUpdateGps();
		}
	}

	public GpsLocation readLastKnownLocation() {
		// Before any adapter is mounted, this returns GpsLocation("0", "0") rather than null.
		return gpsAdapter != null ? gpsAdapter.currentLocation : new GpsLocation("0", "0");
	}

	public static void setChoosenMerchant(Merchants merchants) {
		// Remembered only for the shop-home screen of type 101390.
		choosenMerchant = merchants;
	}

	public static synchronized void notify_AddTask() {
		runningTasks++;
	}

	public static synchronized void notify_DeleteTask() {
		// A delete with no matching add leaves the counter at 0 rather than going negative.
		if (runningTasks > 0) {
			runningTasks--;
		}
	}

	public static synchronized boolean isPendingImage(String url) {
		// Checking here and then registering are two separate locked calls, so the pair does not
		// happen as one step.
		return pendingImageUrls.contains(url);
	}

	public static synchronized void registerPendingImageLoadingUrl(String url) {
		pendingImageUrls.add(url);
	}

	public static synchronized void unRegisterPendingImageLoadingUrl(String url) {
		pendingImageUrls.remove(url);
	}

	/** Lets the user choose how to share the item: WeChat, QQ, Qzone, SMS or e-mail. */
	public static void startShareActivity(final Context context, String itemId, String parentId) {
		// Either id becomes null when it is not a decimal number, and that null is passed on to
		// showSendUi.
		final Long item = parseId(itemId);
		final Long parent = parseId(parentId);
		final List<AyShareItemFunctionInterface> ways = new ArrayList<AyShareItemFunctionInterface>();
		// One Tencent instance is shared by both QQ entries below.
		Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		// The order of the entries in ways is the order of the rows in the dialog.
		ways.add(new AyWeixin(context, AyWeixin.share_haoyou));
		ways.add(new AyWeixin(context, AyWeixin.share_pengyouquan));
		ways.add(new AyQQ(context, AyQQ.share_haoyou, tencent));
		ways.add(new AyQQ(context, AyQQ.share_kongjian, tencent));
		ways.add(new AySMS(context));
		ways.add(new AyEmail(context));
		// The titles are built from the same list in the same order, so the index `which` in
		// onClick picks the way whose title was tapped. For example, row 4 is the SMS entry.
		String[] titles = new String[ways.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = ways.get(i).getAyTitle();
		}
		// An AlertDialog needs a context that can show windows, such as an activity; an
		// application context is not enough.
		new AlertDialog.Builder(context).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ways.get(which).showSendUi(context, item, parent);
			}
		}).show();
	}

	/**
	 * Long.valueOf("42") gives 42. Both "abc" and null throw NumberFormatException, which is
	 * caught here, so either gives null.
	 */
	private static Long parseId(String id) {
		try {
			return Long.valueOf(id);
		} catch (Exception e) {
			return null;
		}
	}

	/** The activity that hosts a screen of this type: videos may turn with the device. */
	public Class getLevelTypeInstanceClass(int type) {
		SpotliveLevelTypeConstructor constructor = new SpotliveLevelTypeConstructor();
		// Builds a throwaway instance only to read its class. Type 7, which is also the video
		// screen in the type table, picks the video host; every other type, such as 1, gets the
		// default host.
		return (type == 7 ? constructor.makeVideoInstance() : constructor.makeInstance()).getClass();
	}

	/** The type → screen table: server item types below 100000, the app's own screens from 100000 up. */
	public SpotliveModule makeModuleTypeInstance(int type, String theme, Long spotLayout, UIViewAcitivity activity) {
		// Used when the theme is not a number. For example, a theme of "abc" or null leaves 2,
		// which is not a case in makeLevelModule and so falls through to StreamlineModule, and
		// which makeGoodsDetails turns into ShopDetailsSimpleModule.
		long layout = 2;
		try {
			layout = Long.parseLong(theme);
		} catch (Exception e) {
		}
		// An unknown type returns null, so callers must handle a missing screen.
		switch (type) {
		case 1: return makeLevelModule(layout, activity);
		case 2: return new SpotliveWebpageModule(activity);
		case 3: return new ChooseCountryModule(activity);
		case 4: return new SpotliveContactModule(activity);
		case 5: return new SpotliveWeatherModule(activity);
		case 6: return new PhotoAlbumPagerModule(activity);
		case 7: return new SpotliveVideoModule(activity);
		case 8: return new AyQrcodeModule(activity);
		case 9: return new AyMapModule(activity);
		case 10: return new SpotliveMessageModuleNew(activity);
		case 12: return new SpotliveFlyerModule(activity);
		case 16: return new YaoyiyaoModule(activity);
		// Three type numbers open the same screen.
		case 18: case 24: case 100018: return new DazibaoModule(activity);
		case 20: return new ShowMoreBigtrip(activity);
		case 22: return new SearchModule(activity);
		case 23: return new EventModule(activity);
		case 25: return makeUserCentre(activity);
		case 27: return makeGoodsDetails(layout, activity);
		case 28: return new ForumModule(activity);
		case 29: return new SwitchOrDownloadAppModule(activity);
		case 31: return new CouponsModule(activity);
		// Opens the same screen as type 6.
		case 100007: return new PhotoAlbumPagerModule(activity);
		case 100010: return new MyFavoriteModule(activity);
		case 100011: return new AnotherWebViewModule(activity);
		case 100013: return new SwitchViewModule(activity);
		case 100014: return new FlyerFavoriteModule(activity);
		case 100015: return new YaoyiyaoFavoritesModule(activity);
		case 100016: return new HistoryModule(activity);
		case 100019: case 100072: return new RateWithImageModule(activity);
		case 100020: return new AyEmailModule(activity);
		case 100021: return new AySMSModule(activity);
		case 100023: return new ReportModule(activity);
		case 100024: return new MapDetailsModule(activity);
		case 100025: return new ScannedCodeModule(activity);
		case 100026: return new EventLocationModule(activity);
		case 100028: return new GlendoPart2MoreModule(activity);
		case 100029: return new EditUserInfoModule(activity);
		case 100030: return new UserOrderListModule(activity);
		case 100031: return new UserOrderDetailsModule(activity);
		case 100032: return new ShoppingCart(activity);
		// The laundry check runs first, so laundry goods get the laundry order in every app.
		// Otherwise the two apps checked on the next line get the subsidy order, and any other app
		// gets the generic order check.
		case 100033:
			if (buyingLaundryGoods())
				return new CleanOrderModule(activity);
			return CurrentApp.currentAppIsYangche() || CurrentApp.currentAppIsMeimei() ? new SubsidyOrderModule(activity) : new CheckOrderModule(activity);
		case 100034: return new EditOrderAddressModule(activity);
		case 100036: return new GoodsFavoriteModule(activity);
		case 100037: return new CouponListModule(activity);
		case 100042: return new EditAuditUserInfo(activity);
		case 100044: return new DescHtmlPagerModule(activity);
		case 100047: return new ShowHtmlModule(activity);
		case 100051: return new BusinessSaleModule(activity);
		case 100052: return new SuyunOrderStep1Module(activity);
		case 100055: return new SuyunOrderStep2Module(activity);
		case 100056: return new SuyunOrderDetailsModule(activity);
		case 100058: return new SuyunServiceOrderDetailsModule(activity);
		case 100060: return new OrderAllocationModule(activity);
		case 100061: return new SuyunMapModule(activity);
		case 100062: return new SubsidyShopsModule(activity);
		case 100063: return new CampusModule(activity);
		case 100064: return new ChooseTireKindModule(activity);
		case 100065: return new MerchantsGoodsDetailsModule(activity);
		case 100068: return new SubsidyOrderDetails(activity);
		case 100069: return new UserInfoCouponListModule(activity);
		case 100071: return new HtmlDescModule(activity);
		case 100073: return new EditDriverInfoModule(activity);
		case 100076: return new WuliushijieBuyerBids(activity);
		case 100077: return new WuliushijieBidding(activity);
		case 100078: return new WuliushijieChooseBid(activity);
		case 100079: return new WuliushijieOrderDetails(activity);
		case 100083: return new WLSJCashToAlipayModule(activity);
		case 100084: return new WuliushijieTixianModule(activity);
		case 100086: return new MM_Merchants_SearchForKeyWord(activity);
		case 100087: return new MMMerchantsDetailsModule(activity);
		case 100088: return new MMMerchantsProductDetailsModule(activity);
		case 100092: return new MMSearchBoothModule(activity);
		case 100093: return new MMSearchProductModule(activity);
		case 100094: return new ForumRatingModule(activity);
		case 100095: return new EditYXBBUserInfo(activity);
		case 100096: return new YXBBExchangeModule(activity);
		case 100097: return new YXBBGrowingUpModule(activity);
		case 100100: return new BrowseHistoryModule(activity);
		case 100101: return new SubsidyOrderListModule(activity);
		case 100102: return new TopUpModule(activity);
		case 100103: return new InvitationModule(activity);
		case 100104: return new WLSJPaymentDetailsModule(activity);
		case 100105: return new WLSJCashRecord(activity);
		case 100106: return new PushHistoryModule(activity);
		case 100107: return new RegistrationScreenModule(activity);
		case 100108: return new MerchantsModule(activity);
		case 100109: return new MerchantsCategoryProductModule(activity);
		case 100110: return new MMDJBoothListModule(activity);
		case 100111: return new MMDJCategoryProductModule(activity);
		case 100112: return new MMDJAuditModule(activity);
		case 100113: return new MMDJMerchantsProductFavoriteModule(activity);
		case 100114: return new QiPeiMerchantModule(activity);
		case 100115: return new ChooseCarLocalModule(activity);
		case 100116: return new SearchGoodsListModule(activity);
		case 100117: return new SearchGoodsWaterfallModule(activity);
		case 100118: return new UploadInfoModule(activity);
		case 100119: return new SuyunOrderListModule(activity);
		case 100120: return new DriverAuditModule(activity);
		case 100121: return new DriverUpdateStateModule(activity);
		case 100122: return new EditRouteModule(activity);
		case 100123: return new SuyunRouteDetailsModule(activity);
		case 100124: return new WLSJ_DriversNearByModule(activity);
		case 100125: return new WuliushijieWalletModule(activity);
		case 100126: return new MMReleaseMerchantsModule(activity);
		case 100127: return new MMReleaseGoodsModule(activity);
		case 100128: return new MMProductManagerModule(activity);
		case 100129: return new MM_Merchants_NearBy(activity);
		case 100130: return new AuditModule(activity);
		case 100131: return new ShowFavoritePictureModule(activity);
		case 100132: return new WuliushijieAudit_huozhu(activity);
		case 100133: return new WuliushijieAudit_siji(activity);
		case 100134: return new WuliushijieGoodsNearBy(activity);
		case 100135: return new WuliushijieGoodsOfSijiModule(activity);
		case 100136: return new WuliushijieOrderList(activity);
		case 100137: return new WuliushijiePostGoods(activity);
		case 100138: return new WuliushijieUserAssetListModule(activity);
		case 100139: return new CleanOrderModule(activity);
		// The id is written to BusinessSaleModule's static merchantsId before the module is built.
		// "storeId:" is eight characters, so a theme of "storeId:123" gives "123".
		case 101390:
			// a shop's home: the shop of the theme "storeId:<id>", else the merchant chosen last
			BusinessSaleModule.merchantsId = theme.startsWith("storeId:") ? theme.substring(8) : choosenMerchant.getId();
			return new BusinessSaleModule(activity);
		// This is the null result for unknown types mentioned above.
		default: return null;
		}
	}

	/** A level of type 1 shows its children in the layout its theme chooses. */
	private SpotliveModule makeLevelModule(long layout, UIViewAcitivity activity) {
		// The long layout is cast to int, so a value outside the int range wraps; for example,
		// 4294967299 becomes 3. Any number that is not listed, including the default 2 and 1, gets
		// StreamlineModule.
		switch ((int) layout) {
		case 3: return new BluetwinsModule(activity);
		case 4: return new MosaicModule(activity);
		case 5: return new SubwayModule(activity);
		case 6: return new ExplorerModule(activity);
		case 7: return new GlendoModule(activity);
		case 8: return new SolarModule(activity);
		case 9: return new YXBBMallModule(activity);
		case 11: return new WaterfallModule(activity);
		case 13: return new LableOnTitleModule(activity);
		case 15: return new StreamWayModule(activity);
		case 16: return new JDShopModule(activity);
		case 48: return new FastOrderModule(activity);
		// Large layout numbers share the numbering of the app's own screens; 100115 opens the same
		// screen as type 100115 in the main table.
		case 100000: return new QP_Second_ListModule(activity);
		case 100115: return new ChooseCarLocalModule(activity);
		default: return new StreamlineModule(activity);
		}
	}

	/** Goods of a laundry page (type 27, theme 3) are being bought: the laundry order (pickup time) confirms them. */
	private static boolean buyingLaundryGoods() {
		// Reads the goods to be bought from the shared ShoppingPeople instance.
		List<Goods> goods = ShoppingPeople.shoppingPeople.getBuyShops();
		// An empty list, or a first item with no parent id, gives false. Only the first item of
		// the list is examined.
		if (goods.size() == 0 || goods.get(0).getParentId() == null)
			return false;
		Item page = MousekeTools.getItemFromItemId(goods.get(0).getParentId(), null);
		// The type and option are compared as strings with the literal first, so a null field on
		// the page gives false rather than an exception.
		return page != null && "27".equals(page.getType()) && "3".equals(page.getOption1());
	}

	/** The user centre of the app that runs now. */
	private SpotliveModule makeUserCentre(UIViewAcitivity activity) {
		// The apps are checked in this order and the first match wins. Any app matched by none of
		// them gets UserInfoModule.
		if (CurrentApp.currentAppIsYixinbaobei())
			return new UserInfo_YixinBaby(activity);
		if (CurrentApp.currentAppIsWuliushijie() || CurrentApp.currentAppIsShunfengche())
			return new UserInfo_shunfengche_siji(activity);
		if (CurrentApp.currentAppIsToubiaobao())
			return new UserInfo_toubiao(activity);
		if (CurrentApp.currentAppIsYangche())
			return new UserInfo_yangche(activity);
		if (CurrentApp.currentAppIsYuanfang() || CurrentApp.currentAppIsXinshijie())
			return new UserInfo_yuanfang(activity);
		if (CurrentApp.currentAppIsMeimei() || CurrentApp.currentAppIsQipei()
				|| CurrentApp.currentAppIsXinlongjiashengxian() || CurrentApp.currentAppIsYinshuangjie())
			return new UserInfo_weidao(activity);
		return new UserInfoModule(activity);
	}

	/** A goods item: the baby mall's own page, else the page its theme chooses. */
	private SpotliveModule makeGoodsDetails(long layout, UIViewAcitivity activity) {
		// For this app the theme is ignored entirely. For the others, layout 1 gives the full
		// details page, 3 gives the laundry shop page, and anything else, including the default 2,
		// gives the simple page.
		if (CurrentApp.currentAppIsYixinbaobei())
			return new YXBBGoodsDetailsModule(activity);
		if (layout == 1)
			return new ShopDetailsModule(activity);
		if (layout == 3)
			return new ShopDetailForCleanModule(activity);
		return new ShopDetailsSimpleModule(activity);
	}
}
