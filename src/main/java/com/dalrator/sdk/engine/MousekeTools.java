package com.dalrator.sdk.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.broker.requestprocessor.SSLSocketFactoryEx;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.DownloadImageSize;
import com.dalrator.sdk.helpers.HomeTabBarDrawable;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.ItemDao;
import com.dalrator.sdk.ormdb.entities.CoreData.UserMessage;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.module.protocole.RatingListener;
import com.dalrator.sdk.ui.module.showmore.ShowMoreBigtrip;
import com.dalrator.sdk.ui.stage.ShowBigPicture;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The engine's toolbox: navigation to the next screen, queries of the stored
 * item tree, the HTTP client (session cookies, gzip, multipart), the queue of
 * messages for the server, storing synced items, image URLs, web views,
 * bitmaps, sizes, dates and numbers.
 */
public class MousekeTools {
	private static final String TAG = "MousekeTools";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	/** Screen width the design sizes of getRightSize are meant for. */
	private static final float DESIGN_WIDTH = 480f;

	private static int screenWidth;
	private static long lastMessageId;
	private static AppSettingHandler appSettingHandler;
	private static HistoryHandler historyHandler;

	static {
		// Runs once when the class loads. It sets the defaults for every HttpsURLConnection in the
		// process.
		initHttpsURLConnection();
	}

	// ------------------------------------------------------------ navigation

	/**
	 * Opens the screen of an item type: writes the level (type, itemId,
	 * parentId, theme, spotlayout) into the "next_ui" preferences read by
	 * UIViewAcitivity, then starts the activity class of that type. A null id
	 * keeps the one written before (the app's own screens get their data
	 * through static fields).
	 */
	public static void displayNextUi(Long itemId, Long parentId, int type, String theme,
			Number spotLayout, SharedPreferences prefs, Context context) {
		// While the engine is not running, nothing is written and the app is started afresh.
		if (SpotLiveEngine.instance == null) {
			startDalrator(context);
			return;
		}
		if (prefs == null) {
			// The fallback preferences also become SpotLiveEngine.userInfo, where
			// keepSessionCookies writes "aycookie".
			prefs = context.getSharedPreferences("next_ui", 0);
			SpotLiveEngine.userInfo = prefs;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("type", type);
		if (itemId != null)
			editor.putLong("itemId", itemId);
		if (parentId != null)
			editor.putLong("parentId", parentId);
		editor.putString("theme", theme == null ? "" : theme);
		editor.putLong("spotlayout", spotLayout == null ? 0L : spotLayout.longValue());
		// commit writes synchronously, so the level is on disk before the next screen reads it.
		editor.commit();
		if (type == 20 && itemId != null) {
			// a "show more" level: ShowMoreBigtrip shows the stored children of the item it is handed
			Item item = getItemFromItemId(itemId, parentId);
			ShowMoreBigtrip.moreId = itemId.longValue();
			ShowMoreBigtrip.showCount = 0;
			ShowMoreBigtrip.moreTitle = item == null ? "" : item.getTitle();
		}
		Class screen = SpotLiveEngine.instance.getLevelTypeInstanceClass(type);
		// For an unknown type the level is already written, but no screen opens.
		if (screen == null) {
			AyLog.d(TAG, "no screen for type " + type);
			return;
		}
		startActivity(context, new Intent(context, screen));
	}

	/** Starts the app again from its launcher screen. */
	public static void startDalrator(Context context) {
		Intent intent = new Intent(context, SpotliveTabBarRootActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/** Switches to the app whose key was stored as "uni_key", showing a progress dialog meanwhile. */
	public static void switchApp(Context context) {
		switchApp(context, null, true);
	}

	/** Switches app; the given dialog (may be null) is closed when the new home tabs are shown. */
	public static void switchApp(Context context, CustomProgressDialog dialog) {
		switchApp(context, dialog, false);
	}

	/**
	 * Switches to the app whose key was stored as "uni_key": wipes the old
	 * app's data, closes the screens opened over the home screen and reloads it.
	 */
	private static void switchApp(Context context, CustomProgressDialog dialog, boolean showProgress) {
		// Settings are not among the wiped tables, so "uni_key" and "appid_name" can still be read
		// after this.
		clearAllData();
		VarSetting key = getAppSettingHandler().readSingleSettingWithKey("uni_key", "dalrator");
		if (key != null)
			SpotLiveEngine.SecretKey = key.getValue();
		VarSetting appId = getAppSettingHandler().readSingleSettingWithKey("appid_name", "appid_domain");
		if (appId != null)
			SpotLiveEngine.AppId = appId.getValue();
		// tab screens live inside the home screen: finishing them would finish it too
		Activity top = ActivityStack.peek().get();
		// Screens are popped until the home screen or a tab screen is on top. Tab screens are
		// children of the home screen, and finishing one would finish the home screen too.
		while (top != null && !top.isChild() && !(top instanceof SpotliveTabBarRootActivity)) {
			ActivityStack.removeLast();
			top = ActivityStack.peek().get();
		}
		Context root = ActivityStack.getRoot();
		if (showProgress && root instanceof Activity) {
			dialog = new CustomProgressDialog(root, 0);
			dialog.show();
		}
		try {
			SpotliveTabBarRootActivity.onReloadListener.onReload(dialog);
		} catch (Exception e) {
			AyLog.d(TAG, "no home screen to reload: " + e);
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			startDalrator(context);
		}
	}

	/** Deletes the data of the current app: items, queued messages, favorites, pushed messages. */
	public static void clearAllData() {
		Item.deleteDesc();
		SpotLiveEngine.itemDao.deleteAll();
		SpotLiveEngine.userMessageDao.deleteAll();
		SpotLiveEngine.favoriteDao.deleteAll();
		SpotLiveEngine.pushHistoryDao.deleteAll();
	}

	/** Offers a new version: "update" opens the link inside the app (AnotherLink screen). */
	public static void showUpdateDialog(Context context, String url) {
		new AlertDialog.Builder(context)
				.setTitle(getTextFromResId(context, ResourceRegistry.getResourceId("R.string.mouseke_update_title")))
				.setMessage(getTextFromResId(context, ResourceRegistry.getResourceId("R.string.mouseke_update_message")))
				.setPositiveButton(getTextFromResId(context, ResourceRegistry.getResourceId("R.string.mouseke_update_ok")),
						new MousekeToolsUpdateOpenListener(url, context))
				.setNegativeButton(getTextFromResId(context, ResourceRegistry.getResourceId("R.string.mouseke_update_cancel")),
						new MousekeToolsUpdateCancelListener())
				.show();
	}

	/** Shows merchant/product pictures full screen, starting at the given one. */
	public static void showBigPicture(List images, int position) {
		Context context = (Context) ActivityStack.peek().get();
		if (context == null || images == null || images.size() == 0)
			return;
		List imgs = new ArrayList();
		for (int i = 0; i < images.size(); i++) {
			MerchantsImage image = (MerchantsImage) images.get(i);
			ShowBigPicture.DalratorImg img = new ShowBigPicture.DalratorImg();
			img.id = image.id;
			img.time = image.ts;
			img.type = "pimg";
			img.isPimg = true;
			img.isChoose = i == position;
			imgs.add(img);
		}
		Intent intent = new Intent(context, ShowBigPicture.class);
		intent.putExtra(ShowBigPicture.allPictureInfo, ShowBigPicture.getPictureJsonStr(imgs));
		context.startActivity(intent);
	}

	/** Opens the app store page of a package. */
	public static void searchAppFromMarket(String packageName, Context context) {
		try {
			startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			showToast(getTextFromResId(context, ResourceRegistry.getResourceId("R.string.mouseke_no_market")), context);
		}
	}

	private static void startActivity(Context context, Intent intent) {
		// Starting an activity from a context that is not an activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// ------------------------------------------------------------ stored items

	/**
	 * The children of a level shown on screen (without the background items),
	 * in their order, from page `page` (from 1) of `limit` items on (limit 0:
	 * from the first): the stored pages, the first one synced with the level
	 * and each further one that "load more" (LoadMoreDataTask) stored.
	 */
	public static List<Item> getShowItems(Long parentId, int limit, int page) {
		if (parentId == null)
			return new ArrayList<Item>();
		QueryBuilder<Item> qb = SpotLiveEngine.itemDao.queryBuilder()
				.where(ItemDao.Properties.ParentId.eq(parentId),
						ItemDao.Properties.Type.notEq(DalratorConfSetting.type_background))
				.orderAsc(ItemDao.Properties.MyOrder, ItemDao.Properties.Id);
		List<Item> items = qb.list();
		// This is the number of items to skip. With limit 20 and page 3 it skips 40. Page 0 or 1,
		// or limit 0, skips none. When fewer items are stored, the result is empty.
		int from = Math.min(items.size(), limit * Math.max(0, page - 1));
		// The slice is copied so the caller does not get a view backed by the whole query result.
		return from == 0 ? items : new ArrayList<Item>(items.subList(from, items.size()));
	}

	/** All children of a level, background items included, in their order. */
	public static List<Item> getAllItems(Long parentId) {
		if (parentId == null)
			return new ArrayList<Item>();
		return SpotLiveEngine.itemDao.queryBuilder()
				.where(ItemDao.Properties.ParentId.eq(parentId))
				.orderAsc(ItemDao.Properties.MyOrder, ItemDao.Properties.Id).list();
	}

	/** The children of a level of one type, in their order; limit 0 means all. */
	public static List<Item> getItemsFromType(Long parentId, String type, int limit) {
		if (parentId == null || type == null)
			return new ArrayList<Item>();
		QueryBuilder<Item> qb = SpotLiveEngine.itemDao.queryBuilder()
				.where(ItemDao.Properties.ParentId.eq(parentId), ItemDao.Properties.Type.eq(type))
				.orderAsc(ItemDao.Properties.MyOrder, ItemDao.Properties.Id);
		if (limit > 0)
			qb.limit(limit);
		return qb.list();
	}

	/** The stored item with that id under that parent (any parent when parentId is null), or null. */
	public static Item getItemFromItemId(Long itemId, Long parentId) {
		if (itemId == null)
			return null;
		QueryBuilder<Item> qb = SpotLiveEngine.itemDao.queryBuilder();
		if (parentId == null)
			qb.where(ItemDao.Properties.ItemId.eq(itemId));
		else
			qb.where(ItemDao.Properties.ItemId.eq(itemId), ItemDao.Properties.ParentId.eq(parentId));
		// When parentId is null and several parents hold the itemId, any one of those rows is
		// returned.
		List<Item> items = qb.limit(1).list();
		return items.isEmpty() ? null : items.get(0);
	}

	/** The item of a screen's level. */
	public static Item getItemWithTransaction(AyTransaction transaction) {
		return getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
	}

	/** The items the user has looked at (marked when their level was opened). */
	public static List<Item> getHasBrowseItems() {
		return SpotLiveEngine.itemDao.queryBuilder()
				.where(ItemDao.Properties.Browse.eq(1L))
				.orderAsc(ItemDao.Properties.Id).list();
	}

	/** The icons of a home tab item, once the home screen has loaded them. */
	public static HomeTabBarDrawable getHomeTabBarDrawable(Long itemId) {
		if (SpotliveTabBarRootActivity.tabBarDrawables == null)
			return null;
		return (HomeTabBarDrawable) SpotliveTabBarRootActivity.tabBarDrawables.get(itemId);
	}

	// ------------------------------------------------------------ server

	/** Points every endpoint at a host; an empty host changes nothing. */
	public static void initInterfaceWithNewHost(String host) {
		if (host == null || host.trim().length() == 0)
			return;
		DalratorConfSetting.initInterface(host.trim());
	}

	/** Sends a prepared request with the session cookies; HTTP 2xx gives result code 0 and the body. */
	public static AyResponse sendRequest(HttpPost request, Context context) {
		return execute(request);
	}

	/**
	 * Sends a multipart/form-data request: one text part per map entry and one
	 * file part per UploadFile, named by its fileName.
	 */
	public static AyResponse sendUploadFileRequest(HttpPost request, List files, Map params) {
		// The boundary must not appear inside any part. The timestamp makes that unlikely for text
		// and file content.
		String boundary = "----DalratorBoundary" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			if (params != null) {
				Iterator entries = params.entrySet().iterator();
				while (entries.hasNext()) {
					Map.Entry entry = (Map.Entry) entries.next();
					// Entries with null values are left out rather than sent as "null".
					if (entry.getValue() == null)
						continue;
					writeAscii(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ entry.getKey() + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
					body.write(String.valueOf(entry.getValue()).getBytes("UTF-8"));
					writeAscii(body, "\r\n");
				}
			}
			if (files != null) {
				for (int i = 0; i < files.size(); i++) {
					UploadFile file = (UploadFile) files.get(i);
					File f = new File(file.filePath);
					writeAscii(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ file.fileName + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: "
							+ mimeType(f.getName()) + "\r\n\r\n");
					// The whole file is read into memory, so the body's size is the sum of the
					// files plus headers.
					body.write(readBytes(f));
					writeAscii(body, "\r\n");
				}
			}
			// The closing delimiter has two trailing dashes. The server needs it to know the last
			// part ended.
			writeAscii(body, "--" + boundary + "--\r\n");
		} catch (IOException e) {
			return new AyResponse(-1, String.valueOf(e.getMessage()));
		}
		ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		request.setEntity(entity);
		return execute(request);
	}

	private static AyResponse execute(HttpPost request) {
		// The https scheme is only set up when the request needs it.
		DefaultHttpClient client = newHttpClient("https".equals(request.getURI().getScheme()));
		DalratorLoginAdapter.setHttpCookies(client, request.getURI().getHost());
		// This snapshot is taken before the request, while it still matches the cookies placed
		// into the client.
		Map<String, String> before = sessionCookies(DalratorLoginAdapter.getCookies());
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			String content = readBody(response.getEntity());
			keepSessionCookies(client, before);
			AyLog.d(TAG, request.getURI() + " -> " + status);
			// Every 2xx status maps to 0, and any other status is passed on, so 404 stays 404.
			// Exceptions and timeouts give -1.
			return new AyResponse(status >= 200 && status < 300 ? 0 : status, content);
		} catch (Exception e) {
			AyLog.d(TAG, request.getURI() + " failed: " + e);
			return new AyResponse(-1, e.getMessage() == null ? e.toString() : e.getMessage());
		} finally {
			// Each request gets its own client with a single connection, which is closed here
			// whether the request succeeds or fails.
			client.getConnectionManager().shutdown();
		}
	}

	private static DefaultHttpClient newHttpClient(boolean https) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		if (https) {
			try {
				// If this factory cannot be made, https stays unregistered. The request then fails
				// inside execute and returns -1.
				registry.register(new Scheme("https", new SSLSocketFactoryEx(null), 443));
			} catch (Exception e) {
				AyLog.d(TAG, "no TLS: " + e);
			}
		}
		return new DefaultHttpClient(new SingleClientConnManager(params, registry), params);
	}

	/** TLS for the HttpURLConnection requests (images): system trust store, standard host name check. */
	private static void initHttpsURLConnection() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new MousekeToolsDefaultTrustManager() }, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(new MousekeToolsDefaultHostnameVerifier());
		} catch (Exception e) {
			AyLog.d(TAG, "TLS setup failed: " + e);
		}
	}

	/**
	 * Takes over the session cookies (PHPSESSID, AYSSID, AYCNX) the server set
	 * or removed: the login adapter uses them from now on, and they are kept
	 * in the "aycookie" preference for the next start.
	 */
	private static void keepSessionCookies(DefaultHttpClient client, Map<String, String> before) {
		// Cookies the server expired are dropped first, so a deletion shows up as a missing name.
		client.getCookieStore().clearExpired(new Date());
		Map<String, String> after = new HashMap<String, String>();
		for (Cookie cookie : client.getCookieStore().getCookies()) {
			if (isSessionCookie(cookie.getName()) && cookie.getValue() != null
					&& cookie.getValue().length() > 0 && !"null".equals(cookie.getValue()))
				after.put(cookie.getName(), cookie.getValue());
		}
		// Preferences and the web view are only written when the set of session cookies changed.
		// Empty values and "null" count as absent on both sides, so a cookie the server cleared
		// also counts as a change.
		if (after.equals(before))
			return;
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : after.entrySet()) {
			if (sb.length() > 0)
				sb.append(";");
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		String cookies = sb.toString();
		DalratorLoginAdapter.saveCookiesOnWebview(cookies);
		if (SpotLiveEngine.userInfo != null)
			SpotLiveEngine.userInfo.edit().putString("aycookie", cookies).commit();
	}

	private static Map<String, String> sessionCookies(String cookies) {
		Map<String, String> map = new HashMap<String, String>();
		if (cookies == null)
			return map;
		for (String part : cookies.split(";")) {
			// The split is limited to 2 so that an "=" inside a value stays part of the value.
			String[] nameValue = part.trim().split("=", 2);
			if (nameValue.length == 2 && isSessionCookie(nameValue[0])
					&& nameValue[1].length() > 0 && !"null".equals(nameValue[1]))
				map.put(nameValue[0], nameValue[1]);
		}
		return map;
	}

	private static boolean isSessionCookie(String name) {
		return DalratorLoginAdapter.PHPSESSID_key.equals(name)
				|| DalratorLoginAdapter.dalrator_credential_key.equals(name)
				|| DalratorLoginAdapter.dalrator_isConnected_key.equals(name);
	}

	private static String readBody(HttpEntity entity) throws IOException {
		if (entity == null)
			return "";
		InputStream in = entity.getContent();
		Header encoding = entity.getContentEncoding();
		// The gzip stream must wrap the raw stream before anything is read. Bodies without that
		// Content-Encoding are read as they are.
		if (encoding != null && encoding.getValue().toLowerCase().contains("gzip"))
			in = new GZIPInputStream(in);
		// Uses the charset of the Content-Type, or UTF-8 when it names none.
		String charset = EntityUtils.getContentCharSet(entity);
		try {
			return new String(readAll(in), charset == null ? "UTF-8" : charset);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static byte[] readBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private static void writeAscii(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	private static String mimeType(String fileName) {
		String name = fileName.toLowerCase();
		if (name.endsWith(".png"))
			return "image/png";
		if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
			return "image/jpeg";
		if (name.endsWith(".gif"))
			return "image/gif";
		return "application/octet-stream";
	}

	/** Stops a running background task. */
	public static void stopAsyncTask(AsyncTask task) {
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
			task.cancel(true);
	}

	// ------------------------------------------------------------ messages for the server

	/**
	 * Stores a JSON message for the server and returns its transaction, which
	 * sendToServer queues. operation: 1 message form (CR_MESSAGE_URL), 2 device
	 * registration, 3 e-mail check, 8 share.
	 */
	public static AyTransaction saveJson(String json, int operation) {
		// The transaction's id is the stored message row's id. readJson and RequestProcessor find
		// the message by it.
		return new AyTransaction(storeMessage(json, operation), null, operation);
	}

	/** Stores a favorite add/delete message; the transaction carries what the answer updates. */
	public static AyTransaction saveFavoriteJson(String json, int operation, Long itemId,
			String favoriteOperation, int showType, FavoriteListener listener, String save2DbType) {
		return new AyTransaction(storeMessage(json, operation), operation, itemId,
				favoriteOperation, showType, listener, save2DbType);
	}

	/** Stores a rating send/delete message. */
	public static AyTransaction saveRatingJson(String json, int operation, Long itemId,
			String ratingOperation, RatingListener listener) {
		return new AyTransaction(storeMessage(json, operation), operation, itemId,
				ratingOperation, listener);
	}

	/** Queues a stored message; RequestProcessor posts it and deletes it once answered. */
	public static void sendToServer(AyTransaction transaction) {
		if (SpotLiveEngine.spotliveModelHandler != null)
			SpotLiveEngine.spotliveModelHandler.postDataToServer(transaction);
	}

	/** The JSON of a queued message, or null when it is gone. */
	public static String readJson(AyTransaction transaction) {
		UserMessage message = SpotLiveEngine.userMessageDao.load(transaction.getTransactionId());
		return message == null ? null : message.getJson();
	}

	private static synchronized long storeMessage(String json, int operation) {
		// Ids must rise strictly even when two messages are stored in the same millisecond. With
		// last 1000 and a clock of 1000, the new id is 1001. The method is synchronized so two
		// threads never get the same id. The counter lives only in memory, so after a restart ids
		// start again from the clock.
		lastMessageId = Math.max(System.currentTimeMillis(), lastMessageId + 1);
		SpotLiveEngine.userMessageDao.insert(new UserMessage(lastMessageId, operation, json));
		return lastMessageId;
	}

	// ------------------------------------------------------------ storing synced items

	/**
	 * Stores the server's item array (see JsonParser.getItemFromJson): each
	 * item is inserted or updated, matched by itemId and parentId; the level's
	 * own row updates its childChangedDate. With deleteUnUseless the level's
	 * children of that type (all types when type is empty) that are not in the
	 * array are deleted, from the first one the array holds on: a page ("load
	 * more") replaces what was stored from its place on and leaves the pages
	 * before it.
	 */
	public static void saveDateToDB(AyTransaction transaction, String json, String type, boolean deleteUnUseless) {
		JSONArray array;
		try {
			// A text that is not a JSON array, such as an error object, stores nothing and deletes
			// nothing.
			array = new JSONArray(json);
		} catch (Exception e) {
			AyLog.d(TAG, "not an item array, nothing stored");
			return;
		}
		Long levelId = transaction.getTransactionId();
		Set<Long> received = new HashSet<Long>();
		// This is the smallest myOrder among received direct children of the level. It marks where
		// the page begins. If the array holds no child of the level, it stays at MAX_VALUE and
		// nothing is deleted.
		int firstOrder = Integer.MAX_VALUE;
		// All inserts, updates and deletes form one SQLite transaction. An exception skips
		// setTransactionSuccessful, so endTransaction rolls everything back.
		SpotLiveEngine.db.beginTransaction();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				if (object == null)
					continue;
				Item item = JsonParser.getItemFromJson(object);
				Item old = getItemFromItemId(item.getItemId(), item.getParentId());
				if (old == null) {
					SpotLiveEngine.itemDao.insert(item);
				} else {
					// The update must hit the existing row, so it keeps that row's id. It also
					// keeps the browse mark, so a sync does not forget what the user has looked
					// at.
					item.setId(old.getId());
					item.setBrowse(old.getBrowse());
					SpotLiveEngine.itemDao.update(item);
				}
				// Only direct children of the level decide what is deleted. Deeper descendants, as
				// a macro level sends them, are stored but never deleted here.
				if (item.getParentId().equals(levelId)) {
					received.add(item.getItemId());
					firstOrder = Math.min(firstOrder, item.getMyOrder());
				}
			}
			if (deleteUnUseless && levelId != null) {
				List<Item> children = type == null || type.length() == 0 ? getAllItems(levelId)
						: getItemsFromType(levelId, type, 0);
				for (Item child : children) {
					// Only stored children at or after the page's first order are deleted, and
					// only if they are missing from the array. If page 2 brings orders 20 to 39,
					// rows with order below 20 stay. Rows from 20 on that the array lacks are
					// removed, later pages included.
					if (!received.contains(child.getItemId()) && child.getMyOrder() >= firstOrder)
						SpotLiveEngine.itemDao.delete(child);
				}
			}
			SpotLiveEngine.db.setTransactionSuccessful();
		} finally {
			SpotLiveEngine.db.endTransaction();
		}
	}

	/** Stores the answer of a macro level (useAsMacro 1/3): the level's descendants as one flat item array. */
	public static void saveToDb(AyTransaction transaction, String json, String type, boolean deleteUnUseless) {
		saveDateToDB(transaction, json, type, deleteUnUseless);
	}

	// ------------------------------------------------------------ settings

	public static AppSettingHandler getAppSettingHandler() {
		if (appSettingHandler == null)
			appSettingHandler = new AppSettingHandler();
		return appSettingHandler;
	}

	public static HistoryHandler getHistoryHandler() {
		if (historyHandler == null)
			historyHandler = new HistoryHandler();
		return historyHandler;
	}

	// ------------------------------------------------------------ images

	/** What the image loader posts for an image: kind (type), id, native flag, size and exact "W_H". */
	public static PostImageState getImagePis(String id, String ayNative, int size, String type, String exact) {
		return getImagePis(id, ayNative, String.valueOf(size), type, exact);
	}

	public static PostImageState getImagePis(String id, String ayNative, String size, String type, String exact) {
		PostImageState pis = new PostImageState();
		pis.setId(id);
		pis.setAyNative(ayNative);
		pis.setSize(size);
		pis.setType(type);
		pis.setExact(exact);
		return pis;
	}

	/**
	 * The URL of an image, also its cache key:
	 * CurrentHost/zapp/image?type=T&id=I&native=N&t=TIME&size=S&exact=E.
	 * The first argument (the parent item, unused) is kept for the callers' form.
	 */
	public static String makeImageUrl(Object parentItem, String time, PostImageState pis) {
		if (pis == null)
			return null;
		// Each parameter is URL-encoded, and a missing exact becomes "0_0". The same inputs always
		// give the same URL, which is what lets it serve as the cache key.
		return DalratorConfSetting.CurrentHost + "/zapp/image?type=" + encode(pis.getType())
				+ "&id=" + encode(pis.getId()) + "&native=" + encode(pis.getAyNative())
				+ "&t=" + encode(time) + "&size=" + encode(pis.getSize())
				+ "&exact=" + encode(pis.getExact() == null ? "0_0" : pis.getExact());
	}

	/** The URL of a merchant/product image, its timestamp as cache-buster. */
	public static String makeMerchantsImageUrl(MerchantsImage image, PostImageState pis) {
		return makeImageUrl(null, image == null ? "0" : image.ts, pis);
	}

	public static String makeMerchantsImageUrl(String time, PostImageState pis) {
		return makeImageUrl(null, time, pis);
	}

	/** The URL of an item's description page, or "" when the item has none. */
	public static String makeDescWebViewUrl(Item item, int width) {
		if (item == null)
			return "";
		// A description URL takes precedence. The CMS page is only used when there is description
		// text.
		if (!isEmpty(item.getDesc_url()))
			return item.getDesc_url();
		if (isEmpty(item.getDescription()))
			return "";
		return DalratorConfSetting.CurrentHost + "/zapp/cms/h5?uid=" + item.getItemId() + "&width=" + width;
	}

	/** The pixel size of an item's image, from its screen_dpi "W_H" (0 x 0 when unknown). */
	public static DownloadImageSize getDownloadImageSizeFromItem(Item item) {
		DownloadImageSize size = new DownloadImageSize();
		String dpi = item == null ? null : item.getScreen_dpi();
		if (dpi != null) {
			// Any run of non-digits separates the numbers, so "640_480" and "640x480" both give
			// 640 and 480. A leading non-digit makes the first part empty, and the size stays 0 x
			// 0.
			String[] parts = dpi.trim().split("[^0-9]+");
			if (parts.length >= 2 && parts[0].length() > 0) {
				size.w = Integer.parseInt(parts[0]);
				size.h = Integer.parseInt(parts[1]);
			}
		}
		return size;
	}

	/** The display size of an item's image at a given width (4:3 when its size is unknown). */
	public static BitmapDisplaySize getBitmapDisplaySizeFromItemAndWidth(int width, Item item) {
		DownloadImageSize image = getDownloadImageSizeFromItem(item);
		// Integer division truncates. Width 300 with a 640x480 image gives 300 * 480 / 640 = 225,
		// and an unknown size also gives 225.
		return displaySize(width, image.w > 0 && image.h > 0 ? width * image.h / image.w : width * 3 / 4);
	}

	/** The display size of an item's image at a given height (4:3 when its size is unknown). */
	public static BitmapDisplaySize getBitmapDisplaySizeFromItemAndHeight(int height, Item item) {
		DownloadImageSize image = getDownloadImageSizeFromItem(item);
		// Height 225 with a 640x480 image gives 225 * 640 / 480 = 300.
		return displaySize(image.w > 0 && image.h > 0 ? height * image.w / image.h : height * 4 / 3, height);
	}

	public static BitmapDisplaySize getBitmapDisplaySizeFromMerchantsImageAndWidth(int width, MerchantsImage image) {
		boolean known = image != null && image.width > 0 && image.height > 0;
		return displaySize(width, known ? width * image.height / image.width : width * 3 / 4);
	}

	private static BitmapDisplaySize displaySize(int width, int height) {
		BitmapDisplaySize size = new BitmapDisplaySize();
		size.setWidth(width);
		size.setHeight(height);
		return size;
	}

	// ------------------------------------------------------------ web views

	/** Sets up a web view for the app's HTML; fullPage allows zooming, embedded ones do not scroll by themselves. */
	public static void initWebView(WebView webView, Context context, boolean fullPage) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setSupportZoom(fullPage);
		settings.setBuiltInZoomControls(fullPage);
		webView.setVerticalScrollBarEnabled(fullPage);
		webView.setHorizontalScrollBarEnabled(false);
		// 0 is a fully transparent colour, so the layout behind the web view shows through.
		webView.setBackgroundColor(0);
		webView.setOnLongClickListener(new MousekeToolsIgnoreLongClickListener());
	}

	public static void loadDataWithBaseURL(WebView webView, String html) {
		// Relative links in the HTML resolve against the current host.
		webView.loadDataWithBaseURL(DalratorConfSetting.CurrentHost, html == null ? "" : html,
				"text/html", "utf-8", null);
	}

	/** Takes a web view out of its layout and frees it. */
	public static void clearWebView(WebView webView, ViewGroup layout) {
		if (webView == null)
			return;
		if (layout != null)
			layout.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
	}

	public static void clearWebViewCache(Context context) {
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
		deleteFile(new File(context.getCacheDir(), "webviewCache"));
	}

	/**
	 * Hands the web view core of old Android versions the window manager (or
	 * null when the screen goes) so that it does not keep the activity alive.
	 */
	public static void setConfigCallback(WindowManager windowManager) {
		try {
			// Walks WebView to its core, then to its browser frame, then to the static config
			// callback. Each field's declared type names the class to look in next. Any missing
			// field ends the walk silently.
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			Object configCallback = field.get(null);
			if (configCallback == null)
				return;
			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);
		} catch (Exception e) {
			// newer web views have no such callback
		}
	}

	// ------------------------------------------------------------ screen and views

	public static void showToast(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void hideSoftInputWindow(Context context) {
		if (!(context instanceof Activity))
			return;
		View focus = ((Activity) context).getCurrentFocus();
		if (focus == null)
			return;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	public static String getTextFromResId(Context context, int resId) {
		try {
			return context.getString(resId);
		} catch (Exception e) {
			return "";
		}
	}

	/** Makes a list inside a scroll view as tall as all its rows. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			// Rows are measured without limits in either direction, so each reports its natural
			// height.
			row.measure(0, 0);
			height += row.getMeasuredHeight();
		}
		// n rows have n - 1 dividers between them, and an empty list has none.
		height += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null)
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		params.height = height;
		listView.setLayoutParams(params);
	}

	/** Releases the drawables of a view tree when its screen goes. */
	public static void unbindDrawables(View view) {
		if (view == null)
			return;
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		// AdapterView does not support removeAllViews, so its children are left attached.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}

	/** Remembers the screen width (pixels) for getRightSize. */
	public static void setupScreenLayout(int width, int height) {
		screenWidth = width;
	}

	/**
	 * Scales a size designed for a 480 pixel wide screen to this screen,
	 * kept between min and max (0: no bound).
	 */
	public static float getRightSize(float size, float min, float max) {
		// On a 720 pixel screen, 20 becomes 20 * 720 / 480 = 30. Before setupScreenLayout, sizes
		// pass through unscaled.
		float result = screenWidth > 0 ? size * screenWidth / DESIGN_WIDTH : size;
		if (min > 0 && result < min)
			result = min;
		if (max > 0 && result > max)
			result = max;
		return result;
	}

	/** The star picture of a rating from 0 to 5. */
	public static int getRightRating(String rating) {
		// "3.6" gives 4 stars. Unparsable text gives 0, and values outside 0 to 5 are clamped, so
		// only rating_star_0 to rating_star_5 are looked up.
		int stars = (int) Math.round(atod(rating));
		stars = Math.max(0, Math.min(5, stars));
		return ResourceRegistry.getResourceId("R.drawable.rating_star_" + stars);
	}

	// ------------------------------------------------------------ bitmaps and files

	/** Scales a bitmap to the width and height; a size of 0 follows the other one keeping the proportions. */
	public static Bitmap getAyBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || (width <= 0 && height <= 0))
			return bitmap;
		if (height <= 0)
			height = Math.max(1, width * bitmap.getHeight() / bitmap.getWidth());
		if (width <= 0)
			width = Math.max(1, height * bitmap.getWidth() / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap cutBitmap(Bitmap bitmap, int x, int y, int width, int height) {
		return Bitmap.createBitmap(bitmap, x, y, width, height);
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}

	/** Saves a picture as PNG into a folder of the device. */
	public static void savePhotoToSDCard(Context context, String dirPath, String fileName, Bitmap bitmap) {
		boolean saved = false;
		if (bitmap != null) {
			File dir = new File(dirPath);
			dir.mkdirs();
			OutputStream out = null;
			try {
				out = new FileOutputStream(new File(dir, fileName));
				// PNG is lossless, so the quality of 100 has no effect.
				saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null)
						out.close();
				} catch (IOException e) {
				}
			}
		}
		// A toast is shown in every case. A null bitmap gives the not-saved message.
		showToast(getTextFromResId(context, ResourceRegistry.getResourceId(
				saved ? "R.string.mouseke_photo_saved" : "R.string.mouseke_photo_not_saved")), context);
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void deleteFile(File file) {
		if (file == null || !file.exists())
			return;
		// A folder can only be deleted once it is empty, so its children go first. A plain file
		// has no listing.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	// ------------------------------------------------------------ item fields

	/** True when an item has no title to show. */
	public static boolean hideTitle(Item item) {
		String title = item.getTitle();
		// A title that is the text "null" is also treated as no title.
		return title == null || title.trim().length() == 0 || "null".equals(title.trim());
	}

	public static String getPhone(Item item) {
		return option(item, "phone");
	}

	public static String getAddress(Item item) {
		return option(item, "address");
	}

	/** Start of an offer (item options "startTime", unix seconds), "" when none. */
	public static String getStartTime(Item item) {
		return option(item, "startTime");
	}

	public static String getEndTime(Item item) {
		return option(item, "endTime");
	}

	/** Shipping fee of a goods item (options "shippingFee"), "0" when none. */
	public static String getThePostage(Item item) {
		String fee = option(item, "shippingFee");
		// An empty fee is shown as "0".
		return fee.length() == 0 ? "0" : fee;
	}

	private static String option(Item item, String key) {
		try {
			// A missing key, empty options or options that are not valid JSON all give "".
			return new JSONObject(item.getOptions()).optString(key, "");
		} catch (Exception e) {
			return "";
		}
	}

	// ------------------------------------------------------------ text and numbers

	public static String dealNullString(String text, String defaultText) {
		// The literal text "null" counts as missing, the same as a null reference.
		return text == null || "null".equals(text) ? defaultText : text;
	}

	/** The digits (and +) of a text, e.g. a phone number or "12km". */
	public static String getNumFromString(String text) {
		// "12km" gives "12".
		return text == null ? "" : text.replaceAll("[^0-9+]", "");
	}

	public static double atod(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Rounds to the given number of decimals. */
	public static double checkDouble(double value, int decimals) {
		// Rounds half up, so 3.14159 with 2 decimals gives 3.14, and 2.5 with 0 decimals gives 3.
		return new BigDecimal(value).setScale(decimals, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static double checkDouble(double value) {
		return checkDouble(value, 2);
	}

	/** A number text with two decimals. */
	public static String roundString(String number) {
		// "3.456" gives "3.46", and unparsable text gives "0.00". toPlainString avoids exponent
		// notation.
		return new BigDecimal(atod(number)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** A rating score with one decimal. */
	public static String getRatingKey(float score) {
		// 3.76 gives "3.8".
		return new DecimalFormat("0.0").format(score);
	}

	/** A unix time (seconds or milliseconds) as "yyyy-MM-dd HH:mm"; other texts unchanged. */
	public static String getDateFromTime(String time) {
		try {
			long value = Long.parseLong(time.trim());
			// Values below 100000000000 are taken as seconds. So 1400000000 is multiplied by 1000,
			// while 1400000000000 is used as milliseconds.
			if (value < 100000000000L)
				value *= 1000;
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(value));
		} catch (Exception e) {
			// Non-numeric text is returned unchanged, and null becomes "".
			return time == null ? "" : time;
		}
	}

	/** True for a web address (a scanned code that may name an app). */
	public static boolean checkUrl(String text) {
		return text != null && (text.startsWith("http://") || text.startsWith("https://"));
	}

	/** Priority of what the user publishes: the normal one, the server orders. */
	public static int getCustomPriority() {
		return 0;
	}

	/** True when a social id and provider are the logged-in user's. */
	public static boolean isCurrentUser(String socialId, String provider) {
		UserInfo me = DalratorLoginAdapter.getUserInfoFromLocal();
		// A null provider is compared as "".
		return me != null && !isEmpty(socialId) && socialId.equals(me.getSocialId())
				&& (provider == null ? "" : provider).equals(me.getProvider());
	}

	private static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
