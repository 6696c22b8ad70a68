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
import com.dalrator.sdk.tools.ayshare.Items.AyEmail;
import com.dalrator.sdk.tools.ayshare.Items.AyQQ;
import com.dalrator.sdk.tools.ayshare.Items.AySMS;
import com.dalrator.sdk.tools.ayshare.Items.AyWeixin;
import com.dalrator.sdk.tools.ayshare.interfaces.AyShareItemFunctionInterface;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.SpotliveLevelTypeConstructor;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.AyModuleUpdateInterface;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoCloud;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.tencent.tauth.Tencent;

/**
 * The engine of the app: the database and its DAOs, the user preferences
 * ("next_ui"), the level synchronisation, the device and location, and the
 * table that turns an item type into its screen.
 */
public class SpotLiveEngine {
	public static SpotLiveEngine instance;

	public static SharedPreferences userInfo;
	/** The app key of the white-label app that runs now. */
	public static String SecretKey = CurrentApp.MEIMEI;
	public static String AppId = "";
	public static String deviceImei = "";
	public static String androidId = "";
	public static String registration_id = "";
	public static DeviceInformation deviceInformation = new DeviceInformation();
	public static AyfoCloud ayfoCloud;
	public static ArrayList giftCards;

	public static SQLiteDatabase db;
	public static ItemDao itemDao;
	public static FavoriteDao favoriteDao;
	public static VarSettingDao varSettingDao;
	public static UserMessageDao userMessageDao;
	public static RatingsDao ratingsDao;
	public static FollowingDao followingDao;
	public static HistoryDao historyDao;
	public static PushHistoryDao pushHistoryDao;
	public static SpotliveModelHandler spotliveModelHandler;

	private static final Set<String> pendingImageUrls = new HashSet<String>();
	private static int runningTasks = 0;
	private static Merchants choosenMerchant;

	Context context;
	private DalratorGpsAdapter gpsAdapter;

	public SpotLiveEngine(SpotliveTabBarRootActivity activity) {
		context = activity.getApplicationContext();
		db = new DaoMaster.DevOpenHelper(context, "dalrator-db", null).getWritableDatabase();
		DaoSession session = new DaoMaster(db).newSession();
		itemDao = session.getItemDao();
		favoriteDao = session.getFavoriteDao();
		varSettingDao = session.getVarSettingDao();
		userMessageDao = session.getUserMessageDao();
		ratingsDao = session.getRatingsDao();
		followingDao = session.getFollowingDao();
		historyDao = session.getHistoryDao();
		pushHistoryDao = session.getPushHistoryDao();
		userInfo = context.getSharedPreferences("next_ui", Context.MODE_PRIVATE);

		VarSetting appKey = MousekeTools.getAppSettingHandler().readSingleSettingWithKey("uni_key", "dalrator");
		if (appKey != null) {
			SecretKey = appKey.getValue();
		}
		VarSetting appId = MousekeTools.getAppSettingHandler().readSingleSettingWithKey("appid_name", "appid_domain");
		if (appId != null) {
			AppId = appId.getValue();
		}
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			deviceInformation = DalratorClientDevice.getDeviceInformation(context);
			deviceImei = deviceInformation.getImei();
		} catch (SecurityException e) {
			deviceInformation.setGmail("");
		}
		spotliveModelHandler = new SpotliveModelHandler(context);
	}

	/** Makes sure the engine runs; when Android has dropped it, the app starts again from its launcher. */
	public static void getInstance(FragmentActivity activity) {
		if (instance == null) {
			MousekeTools.startDalrator(activity);
		}
	}

	/** Starts the engine's work for the launcher: the html style is fetched in the background. */
	public void start(SpotliveTabBarRootActivity activity, String taskTag) {
		context = activity.getApplicationContext();
		new Handler().post(new SpotLiveEngineClosure(this, taskTag));
	}

	public void stop() {
		spotliveModelHandler.clearUpdaterContainer();
		pendingImageUrls.clear();
	}

	/** Shows a level: its children are read from the database, then synchronised with the server. */
	public void mountLevelDescription(AyTransaction transaction, AyModuleUpdateInterface updateInterface) {
		spotliveModelHandler.registerAndUpdate(transaction, updateInterface);
	}

	public void stopAsyncTask(AyTransaction transaction) {
		spotliveModelHandler.stopAsyncTask(transaction);
	}

	public void sendRegisterRequest() {
		DalratorClientDevice.sendDeviceInformationToServer(context, deviceInformation);
	}

	public void mountGpsAdapter(SpotliveTabBarRootActivity activity) {
		gpsAdapter = new DalratorGpsAdapter();
		gpsAdapter.mountAdapter(activity);
	}

	public void stopUpdateGps() {
		if (gpsAdapter != null) {
			gpsAdapter.stopUpdateGps();
		}
	}

	public GpsLocation readLastKnownLocation() {
		return gpsAdapter != null ? gpsAdapter.currentLocation : new GpsLocation("0", "0");
	}

	public static void setChoosenMerchant(Merchants merchants) {
		choosenMerchant = merchants;
	}

	public static synchronized void notify_AddTask() {
		runningTasks++;
	}

	public static synchronized void notify_DeleteTask() {
		if (runningTasks > 0) {
			runningTasks--;
		}
	}

	public static synchronized boolean isPendingImage(String url) {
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
		final Long item = parseId(itemId);
		final Long parent = parseId(parentId);
		final List<AyShareItemFunctionInterface> ways = new ArrayList<AyShareItemFunctionInterface>();
		Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		ways.add(new AyWeixin(context, AyWeixin.share_haoyou));
		ways.add(new AyWeixin(context, AyWeixin.share_pengyouquan));
		ways.add(new AyQQ(context, AyQQ.share_haoyou, tencent));
		ways.add(new AyQQ(context, AyQQ.share_kongjian, tencent));
		ways.add(new AySMS(context));
		ways.add(new AyEmail(context));
		String[] titles = new String[ways.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = ways.get(i).getAyTitle();
		}
		new AlertDialog.Builder(context).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ways.get(which).showSendUi(context, item, parent);
			}
		}).show();
	}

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
		return (type == 7 ? constructor.makeVideoInstance() : constructor.makeInstance()).getClass();
	}

	/** The type → screen table: server item types below 100000, the app's own screens from 100000 up. */
	public SpotliveModule makeModuleTypeInstance(int type, String theme, Long spotLayout, UIViewAcitivity activity) {
		long layout = 2;
		try {
			layout = Long.parseLong(theme);
		} catch (Exception e) {
		}
		switch (type) {
		case 1:
			return makeLevelModule(layout, activity);
		default:
			return null;
		}
	}

	/** A level of type 1 shows its children in the layout its theme chooses. */
	private SpotliveModule makeLevelModule(long layout, UIViewAcitivity activity) {
		return null;
	}
}
